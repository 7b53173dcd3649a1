package app.fab;

import android.content.Context;

import com.github.clans.fab.FloatingActionButton;

import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;
import app.image.ImageLoader;

/**
 * A button of the floating action menu that carries the url it opens.
 */
public class FloatingButton extends FloatingActionButton {
    public String url;

    public FloatingButton(Context context) {
        super(context);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Shows the image at url; a tint of -1 keeps the image's own colours.
     */
    public void setCover(String url, int tint) {
        if (tint != -1) {
            setColorFilter(tint);
        }
        ImageLoader.getInstance().displayUrl(url, this);
    }

    /**
     * Shows an icon of the icon font, named "@icon/<name>", in the given colour.
     */
    public void setIcon(String icon, int color) {
        IconDrawable drawable = new IconDrawable(getContext(), AnimatedIconRegistry.find(icon.substring(icon.indexOf('/') + 1)));
        drawable.setColor(color);
        setImageDrawable(drawable);
    }
}
