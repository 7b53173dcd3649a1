/*
 * Shows a cover image cropped to a fixed aspect ratio, with a round play button centred over it;
 * setImageUrl loads the image through ImageLoader into the RatioImageView.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.image.ImageLoader;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.widget2.RatioImageView;

public class VideoCoverView extends FrameLayout {

    public RatioImageView image;

    public VideoCoverView(Context context, int width, int height) {
        super(context);
        image = new RatioImageView(getContext());
        // The ratio is width over height in float, e.g. 16 and 9 give about 1.78; a height of 0
        // gives infinity rather than an exception.
        image.setRatio((float) width / height);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image);

        ImageView play = new ImageView(context);
        // A 50 dp translucent black oval sits behind a 34 dp white play icon, and the 50 dp frame
        // params centre both.
        GradientDrawable background = DrawableUtils.createOval(0x66000000);
        background.setSize(ScreenUtils.dp2px(50), ScreenUtils.dp2px(50));
        play.setBackground(background);
        play.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        IconDrawable drawable = new IconDrawable(context, AnimatedIconRegistry.find("f7_play_fill"));
        drawable.setSize(ScreenUtils.dp2px(34));
        drawable.setColor(0xFFFFFFFF);
        play.setImageDrawable(drawable);
        LayoutBuilder layoutBuilder = new LayoutBuilder(ScreenUtils.dp2px(50), ScreenUtils.dp2px(50));
        layoutBuilder.setGravity(Gravity.CENTER);
        addView(play, layoutBuilder.buildFrameParams());
    }

    public void setImageUrl(String url) {
        // A null url leaves the current image in place.
        if (url != null) {
            ImageLoader.getInstance().displayUrl(url, image);
        }
    }
}
