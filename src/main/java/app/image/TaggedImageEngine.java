/*
 * Engine extension that displays an image chosen by an arbitrary tag object rather than a URL.
 */
package app.image;

import android.widget.ImageView;

public interface TaggedImageEngine extends ImageEngine {
    void displayTagged(Object tag, ImageView imgView, ImageLoader.ImageCallback callback);
}
