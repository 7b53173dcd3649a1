package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import app.core.AppContext;
import app.resource.loader.ImageLoader;
import app.resource.loader.model.ImageDrawable;
import app.resource.loader.target.ImageTarget;
import app.resource.loader.transition.Transition;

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
        ImageLoader loader = ImageLoader.with(AppContext.getContext());

        ImageTarget<ImageDrawable> imageTarget = new ImageTarget<ImageDrawable>() {
            @Override
            public void onResourceReady(ImageDrawable resource, Transition<? super ImageDrawable> transition) {
                String message = "onResourceReady:" + getDrawable(UrlImageDrawable.this);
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
            this.drawable.setBounds(getBounds());
            this.drawable.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return -2;
    }
}
