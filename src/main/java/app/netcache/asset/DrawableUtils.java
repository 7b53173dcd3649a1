/*
 * Builds GradientDrawables filled with one colour: a rounded rectangle, a bordered one built on
 * top of it, a stroked rectangle with uniform or per-corner radii, and an oval.
 */
package app.netcache.asset;

import android.graphics.drawable.GradientDrawable;

/**
 * Shape drawables of one colour, with rounded corners or a border.
 */
public class DrawableUtils {

    public static GradientDrawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createBorderRect(int color, int borderColor, float radius) {
        GradientDrawable drawable = createRoundRect(color, radius);
        // setStroke takes pixels, so the border is 1 pixel wide at any density.
        drawable.setStroke(1, borderColor);
        return drawable;
    }

    /**
     * corners holds one radius for all corners, or the eight radii of setCornerRadii.
     */
    public static GradientDrawable createStrokeRect(int color, int strokeColor, float[] corners, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A one-element array gives a uniform radius. Any other non-null array goes to
        // setCornerRadii as x/y pairs for top-left, top-right, bottom-right and bottom-left. A
        // null array leaves square corners.
        if (corners != null && corners.length == 1) {
            drawable.setCornerRadius(corners[0]);
        } else if (corners != null) {
            drawable.setCornerRadii(corners);
        }
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable createOval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
