package app.ui.drawable;

import android.graphics.drawable.Drawable;

import app.core.AppContext;
import icons.anim.core.AnimatedIcon;
import icons.anim.core.AnimatedIconRegistry;
import icons.anim.core.IconDrawable;

public class DrawableFactory {

    /**
     * Returns null when no animated icon is registered under the name; color 0 keeps the icon's
     * own color.
     */
    public static Drawable create(String icon, int color) {
        AnimatedIcon animatedIcon = AnimatedIconRegistry.find(icon);
        if (animatedIcon != null) {
            IconDrawable iconDrawable = new IconDrawable(AppContext.getContext(), animatedIcon);
            if (color != 0) {
                iconDrawable.setColor(color);
            }
            return iconDrawable;
        }

        return null;
    }
}
