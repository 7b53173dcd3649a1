/*
 * Builds a feed card with a rounded, light-blue framed thumbnail area and a cover image laid out
 * as a coverSize square, centered horizontally at the top. The frame's top margin is half the
 * cover size, so the cover overlaps the frame by half its height, and that margin is also passed
 * to the cover's setRadius. bind loads the panel's cover and title into the cover view. The
 * thumbnail is filled only through setThumb.
 */
package app.pagecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.feed.Panel;
import app.feed.item.BaseView;
import app.fitview.FillImageView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;

import org.json.JSONObject;

public class PageCardView extends BaseView {

    public AspectRatioImageView coverView;

    /**
     * 显示底下背景
     */
    public FillImageView thumbView;

    public PageCardView(Context context, final ViewItem viewItem) {
        super(context, viewItem);

        ViewAttrs.applyViewStyle(this, viewItem);

        // small defaults to true, which picks a 36dp cover; false gives 48dp and a 24dp frame
        // offset.
        boolean small = viewItem.getBoolean("small", true);
        // radius 5dp
        final int cornerRadius = ScreenUtils.dp2px(5f);

        // The 3dp value serves as the frame's padding, leaving a band of frame color around the
        // thumbnail. It is also the cover's elevation, which raises the cover above the frame.
        int borderSize      = ScreenUtils.dp2px(3f);
        int coverSize       = ScreenUtils.dp2px(small ? 36f : 48f);

        FrameLayout webViewContainer = new FrameLayout(context);
        webViewContainer.setPadding(borderSize, borderSize, borderSize, borderSize);

        // -1 is MATCH_PARENT for both width and height.
        ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(-1, -1);
        lp1.topMargin = coverSize/2;
        webViewContainer.setBackgroundColor(0xFFE1F5FE);
        // Clipping to the rounded outline keeps the padding band and thumbnail inside 5dp corners.
        // The provider reads the view's current size each time the outline is rebuilt.
        webViewContainer.setClipToOutline(true);
        webViewContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        webViewContainer.setLayoutParams(lp1);
        this.addView(webViewContainer);

        thumbView = new FillImageView(context);
        // The thumbnail gets its own rounded outline, so its image corners are rounded inside the
        // padding band too.
        thumbView.setClipToOutline(true);
        thumbView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        webViewContainer.addView(thumbView, lp);


        coverView = new AspectRatioImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setElevation(borderSize);
        coverView.setRadius(lp1.topMargin);
        coverView.setDrawTextFirst(true);
        coverView.setBackgroundColor(0xFFE1F5FE);
        // lp is reused for the cover with a fixed square size and no top margin, which keeps the
        // cover at the top edge where it overlaps the frame.
        lp = new FrameLayout.LayoutParams(coverSize, coverSize);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(lp);
        this.addView(coverView);
    }


    @Override
    public void bind(Panel panel, int channelIndex, JSONObject dataEnvelope) {
        super.bind(panel, channelIndex, dataEnvelope);
        // Only the cover is loaded here; the thumbnail keeps whatever setThumb last gave it.
        coverView.loadImage(panel.cover, panel.title, 0);
    }

    public void setThumb(Bitmap bitmap) {
        // Wrapping the bitmap with the context's resources lets the drawable use the display
        // density for its intrinsic size.
        Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
        this.thumbView.setImageDrawable(drawable);
    }
}
