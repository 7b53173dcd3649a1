/*
 * Display back end that ImageLoader forwards to. ImageLoader passes a null callback for the
 * placeholder and params forms, so implementations must accept null.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;

public interface ImageEngine {
    public void displayWithPlaceholder(String url, Drawable placeholder, ImageView imgView, ImageLoader.ImageCallback callback);
    public void displayUrl(String url, ImageView imgView);
    public void displayWithParams(String url, HashMap<String, String> params, Drawable placeholder, ImageView imgView, ImageLoader.ImageCallback callback);
}
