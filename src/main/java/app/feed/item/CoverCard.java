/*
 * Builds a feed card with a full-size overlay image behind a cover image, a title and an optional
 * description, each sized and placed from the nested "cover", "title" and "desc" template entries.
 * setDefaultStyle fills any template keys that are absent. bind sets the text and transition
 * names, then loads the cover in one of two ways. When palette is on, a background task downloads
 * and decodes the image and computes a Palette, then posts the bitmap and a dominant tint back to
 * the main thread. That posted task compares the panel it loaded for with boundPanel, the field
 * bind writes, and drops results for a panel the card no longer shows.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import android.support.v7.graphics.Palette;

import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;
import app.common.PerfTimer;
import app.core.AppContext;
import app.ui.list.TextLabel;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import com.bumptech.glide.Glide;

import java.io.File;

import org.json.JSONObject;

public class CoverCard extends BaseItemView {

    public AspectRatioImageView coverImage;
    public TextView titleView;
    public TextView descView;
    public ImageView coverOverlay;
    public boolean paletteEnabled;
    /**
     * Last panel passed to bind; the posted main-thread callback compares against it by identity
     * to discard results that arrive after the card was rebound.
     */
    private Panel boundPanel;

    public CoverCard(Context context, ViewItem view) {
        super(context, view);

        ViewAttrs.applyViewStyle(this, view);
        setId(Math.abs(-995424086));

        // Defaults to true when the template has no "palette" key, and is fixed for the card's
        // life; bind uses it to choose between the background palette load and a plain loadImage.
        paletteEnabled = view.getBoolean("palette", true);

        // cover overlay
        coverOverlay = new ImageView(context);
        coverOverlay.setId(Math.abs(3141));
        coverOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added as the first child, so under the default drawing order it sits beneath the cover,
        // title and description added after it.
        addView(coverOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The nested sub-template carries the cover defaults from setDefaultStyle, such as 100 by
        // 133 with left, top and bottom tied to the parent, unless the template overrides them.
        ViewItem coverView = view.parseNested("cover");

        coverImage = new AspectRatioImageView(context);
        coverImage.setId(Math.abs(94852023));
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewAttrs.applyImageBase(coverImage, coverView);
        addView(coverImage);
        ViewAttrs.applyConstraints(this, coverImage, coverView);

        ViewItem titleView1 = view.parseNested("title");

        // The size and colour given here are only starting values; applyTextView then replaces
        // them with the "title" sub-template, which defaults to textSize 20, bold, one line.
        titleView = TextLabel.create(context, "", 14, -13421773);
        titleView.setId(Math.abs(110371416));
        ViewAttrs.applyTextView(titleView, titleView1);
        addView(titleView);

        ViewGroup.LayoutParams titleViewLayoutParams = titleView.getLayoutParams();
        if(titleViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            int topMargin = ((ViewGroup.MarginLayoutParams) titleViewLayoutParams).topMargin;
        }

        // With the defaults, left_right cover and top_top cover put the title to the right of the
        // cover, aligned with its top edge.
        ViewAttrs.applyConstraints(this, titleView, titleView1);

        ViewItem descView1 = view.parseNested("desc");

        descView = TextLabel.create(context, "", 12, -6052957);
        descView.setId(Math.abs(3079825));
        // Starts hidden; bind shows it only for a panel with a non-null description.
        descView.setVisibility(GONE);
        ViewAttrs.applyTextView(descView, descView1);
        addView(descView);

        ViewAttrs.applyConstraints(this, descView, descView1);
    }

    @Override
    public void setDefaultStyle(ViewItem view) {
        // Each call writes a value only when that key is absent, so template values always win; a
        // null first argument targets the card itself. For example, a template giving the cover
        // width 120 keeps 120, while its height still defaults to 133.
        view.putNestedExtraIfAbsent(null, "width", -1);
        view.putNestedExtraIfAbsent(null, "height", 260);
        view.putNestedExtraIfAbsent("cover", "width", 100);
        view.putNestedExtraIfAbsent("cover", "height", 133);
        view.putNestedExtraIfAbsent("cover", "margin-left", 10);
        view.putNestedExtraIfAbsent("cover", "margin-top", 30);
        view.putNestedExtraIfAbsent("cover", "left_left", "parent");
        view.putNestedExtraIfAbsent("cover", "top_top", "parent");
        view.putNestedExtraIfAbsent("cover", "bottom_bottom", "parent");
        view.putNestedExtraIfAbsent("title", "width", 0);
        view.putNestedExtraIfAbsent("title", "height", -2);
        view.putNestedExtraIfAbsent("title", "margin-left", 10);
        view.putNestedExtraIfAbsent("title", "left_right", "cover");
        view.putNestedExtraIfAbsent("title", "top_top", "cover");
        view.putNestedExtraIfAbsent("title", "textColor", -1);
        view.putNestedExtraIfAbsent("title", "textSize", 20);
        view.putNestedExtraIfAbsent("title", "textStyle", "bold");
        view.putNestedExtraIfAbsent("title", "maxLines", 1);
        view.putNestedExtraIfAbsent("desc", "width", 0);
        view.putNestedExtraIfAbsent("desc", "height", -2);
        view.putNestedExtraIfAbsent("desc", "margin-top", 5);
        view.putNestedExtraIfAbsent("desc", "margin-left", 10);
        // Stacks the description under the title (top_bottom) and beside the cover, stretching to
        // the parent's right edge.
        view.putNestedExtraIfAbsent("desc", "top_bottom", "title");
        view.putNestedExtraIfAbsent("desc", "left_right", "cover");
        view.putNestedExtraIfAbsent("desc", "right_right", "parent");
        view.putNestedExtraIfAbsent("desc", "textColor", -1);
        view.putNestedExtraIfAbsent("desc", "textSize", 12);
        view.putNestedExtraIfAbsent("desc", "maxLines", 6);
    }

    @Override
    public void bind(final Panel data, int section, JSONObject args) {
        super.bind(data, section, args);
        // Stored before any async work starts, so a later bind replaces it and makes older posted
        // callbacks return early.
        boundPanel = data;
        titleView.setText(data.getTitle());
        // Only null hides the description; an empty string still makes it visible with no text.
        if(data.getDesc() != null) {
            descView.setVisibility(VISIBLE);
            descView.setText(data.getDesc());
        } else {
            descView.setVisibility(GONE);
        }

        if(data.getCover() != null) {
            if(!("image-" + data.getCover().hashCode()).equals(coverImage.getTransitionName())) {
                // Names come from the cover's hashCode, so cards with the same cover get matching
                // names. They are set whenever they differ from the current names.
                coverImage.setTransitionName("image-" + data.getCover().hashCode());
                titleView.setTransitionName("title-" + data.getCover().hashCode());
            }
            coverImage.getId();
        }

        // With no cover, neither image nor overlay is touched in this bind.
        if(data.cover != null) {
            if(paletteEnabled) {
                // Clearing first stops the previous panel's cover from showing while loading, and
                // lets the callback's getDrawable() == null test install the new bitmap.
                coverImage.setImageDrawable(null);
                // The blocking download and palette work run off the main thread; all view changes
                // are posted back through the main handler.
                AppContext.getSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PerfTimer timer = new PerfTimer("glide load img");
                            timer.start();
                            // get() blocks this worker until the load finishes or throws. A failed
                            // load throws, and the catch below
                            // swallows, leaving the card untinted.
                            final File image = Glide.with(AppContext.getContext()).load(data.cover).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            timer.stop();
                            // Decoding and palette generation run on this worker, so only the
                            // finished bitmap and palette reach the main thread.
                            if (image != null && image.exists()) {
                                final Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                                Palette palette = Palette.from(bitmap).generate();
                                final Palette finalPalette = palette;
                                AppContext.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The card may have been rebound to another panel while
                                        // this load ran; in that case nothing is applied.
                                        if (boundPanel != data) {
                                            return;
                                        }
                                        if (coverImage.getDrawable() == null) {
                                            coverImage.setImageBitmap(bitmap);
                                        }
                                        if (coverOverlay != null) {
                                            coverOverlay.setImageBitmap(bitmap);
                                        }

                                        // Falls back to the given default colour when the palette
                                        // finds no dominant swatch.
                                        int color = finalPalette.getDominantColor(-13289652);
                                        ColorDrawable colorDrawable = new ColorDrawable(color);
                                        // 178 out of 255 is about 70% opacity, so the overlay
                                        // image stays partly visible through the tint.
                                        colorDrawable.setAlpha(178);

                                        if (coverOverlay != null) {
                                            // View.setForeground is available from API 23; on
                                            // older versions the overlay image is only dimmed to
                                            // alpha 178, with no colour tint.
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                coverOverlay.setForeground(colorDrawable);
                                            } else {
                                                coverOverlay.setImageAlpha(178);
                                            }
                                        }

                                        // The nearest ItemListView ancestor takes the same colour
                                        // at full opacity; when the card is not inside one, the
                                        // lookup returns null and is skipped.
                                        app.cell.helper.ItemListView listView = CellHelper.findContainerAncestor(CoverCard.this);
                                        if (listView != null) {
                                            listView.setBackgroundColor(color);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            } else {
                // Without palette, the cover loads directly and the overlay is hidden; because
                // paletteEnabled never changes, it stays hidden on later binds.
                coverImage.loadImage(
                        data.getCover(),
                        null, 0);
                if(coverOverlay != null) {
                    coverOverlay.setVisibility(GONE);
                }
            }
        }
    }

}
