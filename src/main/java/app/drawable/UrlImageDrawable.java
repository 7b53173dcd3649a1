/*
 * Android Drawable that draws an image fetched by URL through Glide, filling its own bounds. Set
 * url, then call load(); until the image arrives, draw paints nothing.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import app.core.AppContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class UrlImageDrawable extends Drawable {
    public String url;
    public Drawable drawable;

    public UrlImageDrawable() {
    }

    public UrlImageDrawable(String url) {
        this.url = url;
    }

    public static Drawable getDrawable(UrlImageDrawable drawable) {
        return drawable.drawable;
    }

    public void load() {
        RequestManager loader = Glide.with(AppContext.getContext());

        SimpleTarget<GlideDrawable> imageTarget = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                String message = "onResourceReady:" + getDrawable(UrlImageDrawable.this);
                // setDrawable calls invalidateSelf so the host view redraws once the image is
                // ready.
                setDrawable(resource);
            }
        };

        loader.load(url).into(imageTarget);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        if (this.drawable != null) {
            // The inner drawable is resized to these bounds on each draw, so later bounds changes
            // take effect.
            this.drawable.setBounds(getBounds());
            this.drawable.draw(canvas);
        }
    }

    /**
     * Alpha and color filter are ignored and not passed on to the loaded image.
     */
    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // -2 is PixelFormat.TRANSPARENT.
        return -2;
    }
}
