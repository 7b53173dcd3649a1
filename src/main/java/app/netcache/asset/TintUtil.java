/*
 * Loads a drawable resource and tints it by multiplying it with a color, returning null when there
 * is no context. mutate() gives this drawable its own state, so the color filter does not change
 * other drawables loaded from the same resource.
 */
package app.netcache.asset;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class TintUtil {
    public static Drawable getTintedDrawable(Context context, int res, int color) {
        if (context == null) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(res).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        return drawable;
    }
}
