/*
 * A list row laid out left to right: a square cover image, a column holding a title and an
 * optional description, and, when selection styling is on, a mark image. The constructor reads
 * everything from the ViewItem style, including the minimum height, the selector colours and
 * whether to draw a bottom divider. bind fills in the texts and sets shared transition names. When
 * the panel has an o_id and the selector is on, bind drives the look through setEnabled and then
 * setSelected, which reload the cover with a tint and recolour the title. Tapping the row opens it
 * through CellHelper.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.feature.FeatureSwitches;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.ui.list.TextLabel;
import app.theme.ThemeColors;

public class ListItemView extends StyledLinearView {

    public TextView titleView;
    public TextView descView;
    public AspectRatioImageView coverView;
    public AspectRatioImageView markView;

    public ViewItem markStyle;

    public int normalColor;
    public int disabledColor;
    public int selectedColor;

    public boolean selectorEnabled;

    public boolean dividerEnabled;

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CellHelper.openCellItem(v);
        }
    };

    public ListItemView(Context context, ViewItem style) {
        super(context, style);
        // minHeight is in dp and defaults to 50; zero or a negative value leaves no minimum.
        int minHeight = style.getIntOrDefault("minHeight", 50);
        if (minHeight > 0) {
            setMinimumHeight(ScreenUtils.dp2px((float) minHeight));
        }
        setGravity(Gravity.CENTER_VERTICAL);
        // Full width and the list background are written into the style before applyLinearLayout
        // reads it. This changes the ViewItem the caller passed in.
        style.putNestedExtra(null, "width", -1);
        style.putNestedExtra(null, "background-image", "@drawable/araapp_framework_list_view_item_bg");
        ViewAttrs.applyLinearLayout(this, style);
        selectorEnabled = style.getBoolean(null, "selector", false);
        if (selectorEnabled) {
            normalColor = style.getColor(null, "normal", 0xFF333333);
            disabledColor = style.getColor(null, "disabled", 0xFFC8C8C8);
            selectedColor = style.getColor(null, "selected", 0xFF0285F0);
        }

        coverView = new AspectRatioImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setRatio(1.0f);
        ViewAttrs.applyImageAttrs(coverView, style.parseNested("cover"));
        addView(coverView);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.leftMargin = ScreenUtils.dp2px(10.0f);
        lp.weight = 1.0f;
        // Weight 1 with full width makes the text column take the space left between the cover and
        // the mark.
        addView(contentView, lp);

        titleView = TextLabel.create(context, "", 16.0f, 0xFF333333);
        ViewAttrs.applyTextView(titleView, style.parseNested("title"));
        contentView.addView(titleView);

        descView = TextLabel.create(context, "", 12.0f, 0xFFA3A3A3);
        descView.setVisibility(GONE);
        ViewAttrs.applyTextView(descView, style.parseNested("desc"));
        contentView.addView(descView);

        markStyle = style.parseNested("mark");
        if (selectorEnabled && markStyle != null) {
            markView = new AspectRatioImageView(context);
            markView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            markView.setRatio(1.0f);
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // when the mark appears.
            markView.setVisibility(INVISIBLE);
            ViewAttrs.applyImageAttrs(markView, markStyle);
            addView(markView);
        }

        dividerEnabled = style.getBoolean("divider", true);
        // A LinearLayout skips onDraw while willNotDraw is set, so drawing is turned on only when
        // a divider is wanted.
        setWillNotDraw(!dividerEnabled);

        setOnClickListener(itemClickListener);
    }

    @Override
    public void bind(Panel data, int index, JSONObject pageInfo) {
        super.bind(data, index, pageInfo);
        titleView.setText(data.getTitle());
        if (data.getDesc() != null) {
            descView.setVisibility(VISIBLE);
            descView.setText(data.getDesc());
        } else {
            descView.setVisibility(GONE);
        }
        if (data.getCover() != null) {
            // Cover and title share the cover's hash behind different prefixes. Without a cover
            // the names are cleared, so no stale name remains from an earlier bind.
            coverView.setTransitionName("image-" + data.getCover().hashCode());
            titleView.setTransitionName("title-" + data.getCover().hashCode());
            coverView.getId();
        } else {
            coverView.setTransitionName(null);
            titleView.setTransitionName(null);
        }
        // setEnabled must come before setSelected. A disabled row keeps its disabled colours
        // because setSelected acts only on enabled rows, and an enabled row gets its title colour
        // from setSelected. Outside this path the cover loads with tint 0.
        if (data.o_id != null && selectorEnabled) {
            setEnabled(data.isEnabled());
            setSelected(data.isSelected());
        } else {
            coverView.loadImage(data.cover, data.title, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (dividerEnabled) {
            // The 20 dp inset moves from the start to the end when the switch is on. At a density
            // of 3 on a 1080 px row, the line spans 60 to 1080 px, or 0 to 1020 px with the switch
            // on, and it is drawn on the bottom pixel row.
            int marginStart = FeatureSwitches.enabled ? 0 : ScreenUtils.dp2px(20.0f);
            int marginEnd = FeatureSwitches.enabled ? ScreenUtils.dp2px(20.0f) : 0;
            canvas.drawLine(marginStart, getMeasuredHeight() - 1, getMeasuredWidth() - marginEnd, getMeasuredHeight() - 1, ThemeColors.dividerPaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling only reloads the cover with the normal tint; the title colour is left for
        // setSelected.
        if (enabled) {
            coverView.loadImage(data.cover, data.title, normalColor);
        } else {
            coverView.loadImage(data.cover, data.title, disabledColor);
            if (selectorEnabled) {
                titleView.setTextColor(disabledColor);
                if (markView != null) {
                    markView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection changes nothing on a disabled row. The mark shows its src with the style's
        // tint, which is 0 when unset.
        if (isEnabled()) {
                if (selected) {
                    coverView.loadImage(data.cover, data.title, selectedColor);
                    titleView.setTextColor(selectedColor);
                    if (markStyle != null && markView != null) {
                        markView.setVisibility(VISIBLE);
                        markView.loadImage(markStyle.getStringValue("src", null), null, markStyle.getInt("tint", 0));
                    }
                } else {
                    coverView.loadImage(data.cover, data.title, normalColor);
                    titleView.setTextColor(normalColor);
                    if (markStyle != null && markView != null) {
                        markView.setVisibility(INVISIBLE);
                    }
                }
        }
    }
}
