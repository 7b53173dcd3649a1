/*
 * Builds an icon drawable for a name only when the animated icon registry knows it, and tints it
 * with the given color unless that color is 0; unknown names give null.
 */
package app.ui.drawable;

import android.graphics.drawable.Drawable;

import app.core.AppContext;
import com.joanzapata.iconify.Icon;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;

public class DrawableFactory {

    public static Drawable create(String icon, int color) {
        Icon animatedIcon = AnimatedIconRegistry.find(icon);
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
