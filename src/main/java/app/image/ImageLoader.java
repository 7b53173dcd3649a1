/*
 * Lazily created singleton that forwards display calls to the engine from setEngine, which
 * AppContext.setImageEngine sets. Until an engine is set, each call does nothing. The placeholder
 * and params forms always pass a null callback.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;

public class ImageLoader {

    public interface ImageCallback {
        public void onSuccess();
        public void onError(Exception e);
    }

    public static ImageLoader getInstance() {
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    public void setEngine(ImageEngine engine) {
        this.engine = engine;
    }

    public void displayTagged(Object tag, ImageView imgView, ImageCallback callback) {
        // Any other engine, or none, drops the request without invoking the callback.
        if (engine instanceof TaggedImageEngine) {
            ((TaggedImageEngine)engine).displayTagged(tag, imgView, callback);
        }
    }

    public void displayWithPlaceholder(String url, Drawable placeholder, ImageView imgView) {
        if (null != engine) {
            engine.displayWithPlaceholder(url, placeholder, imgView, null);
        }
    }

    public void displayUrl(String url, ImageView imgView) {
        if (null != engine) {
            engine.displayUrl(url, imgView);
        }
    }

    public void displayWithParams(String url, HashMap<String, String> params, Drawable placeholder, ImageView imgView) {
        if (null != engine) {
            engine.displayWithParams(url, params, placeholder, imgView, null);
        }
    }

    public static ImageLoader instance;
    public ImageEngine engine;
}
