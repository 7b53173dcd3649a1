/*
 * Turns a compact, space-separated style string into an Android background Drawable, and builds
 * matching pressed and selected state lists. parseBackground splits the string into tokens and
 * collects colors, corner radii, an optional image url and an optional two-color gradient. It then
 * returns one result: the gradient if one was parsed, null if only a url was given, and otherwise
 * a stroked rectangle from DrawableUtils. Corner values pass through parseRadii and parseDimen, so
 * every positive size is converted with ScreenUtils.dp2px before use.
 */
package app.netcache.asset;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class BackgroundStyleParser {
    /**
     * Positive numbers are converted through ScreenUtils.dp2px. Zero or negative values come back
     * unchanged, and text that is not a float, such as an empty string, yields 0.
     */
    public static float parseDimen(String value) {
        try {
            float dimen = Float.parseFloat(value);
            if (dimen > 0.0f) {
                return ScreenUtils.dp2px(dimen);
            }
            return dimen;
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    public static ColorStateList createColorStateList(int colorNormal, int colorPress) {
        // Colors line up index by index with the state sets below: both single-state sets get
        // colorPress and the empty set gets colorNormal. The empty set matches any state and
        // ColorStateList uses the first match, so it must stay last.
        int[] colors =  new int[]{colorPress, colorPress, colorNormal};
        return new ColorStateList( new int[][]{new int[]{16842913}, new int[]{16842919}, new int[0]}, colors);
    }

    public static Drawable parseBackground(String style, int defStrokeColor) {
        if (style.length() == 0) {
            return null;
        }
        // Tokens are split on single spaces, so a token such as linear-gradient(...) must contain
        // no spaces, and a later token of the same kind overwrites an earlier one. Example:
        // "#ffffff border(#cccccc) radius(4)" sets bgColor, strokeColor and a one-element radii
        // array, and ends in createStrokeRect.
        String[] items = style.split(" ");

        // 背景图片 url
        String bgUrl = null;

        /**
         *  背景色
         */
        int bgColor = 0;

        /**
         * 线框色
         */
        int strokeColor = 0;

        GradientDrawable gradientDrawable = null;

        // 圆角
        float[] radii = null;

        // Any parse failure, such as a bad color or too few gradient arguments, stops the loop at
        // that token; values set by earlier tokens are still used below.
        try {
            for (String item : items) {
                // url
                if (item.startsWith("url(")) {
                    bgUrl = item.substring(4, item.length() - 1);
                }

                // 背景色
                if (item.startsWith("#")) {
                    bgColor = Color.parseColor(item);
                }

                // border(
                if (item.startsWith("border(")) {
                    strokeColor = Color.parseColor(item.substring(7, item.length() - 1));
                }

                //radius(
                if (item.startsWith("radius(")) {
                    radii = parseRadii(item.substring(7, item.length() - 1));
                }

                // linear-gradient(
                if (item.startsWith("linear-gradient(")) {
                    // The 16-character prefix and the trailing parenthesis are stripped, leaving
                    // direction,color1,color2. A direction other than top_bottom or left_right
                    // leaves gradientDrawable as it was.
                    String[] items2 = item.substring(16, item.length() - 1).split(",");
                    int color1 = Color.parseColor(items2[1]);
                    int color2 = Color.parseColor(items2[2]);
                    if ("top_bottom".equals(items2[0])) {
                        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color2});
                    } else if ("left_right".equals(items2[0])) {
                        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color1, color2});
                    }
                }
            }
        } catch (Exception e) {
        }

        // gradientDrawable 不为空
        if (gradientDrawable != null) {
            if (radii != null) {
                // A single radius from parseRadii is applied to all corners; otherwise the 8-value
                // per-corner array is used.
                if (radii.length == 1) {
                    gradientDrawable.setCornerRadius(radii[0]);
                } else {
                    gradientDrawable.setCornerRadii(radii);
                }
            }
            return gradientDrawable;
            // 背景图片 url 不为空
        } else if (bgUrl != null) {
            // A url with no gradient yields no drawable here, even if colors were also given.
            return null;
            // 正常处理
        } else {
            return DrawableUtils.createStrokeRect(bgColor, strokeColor, radii, defStrokeColor);
        }
    }

    /**
     * Uses the same state sets and order as createColorStateList: drawableSelected for both single
     * states, and drawableNormal as the catch-all added last, because StateListDrawable uses the
     * first matching entry.
     */
    public static StateListDrawable createStateDrawable(Drawable drawableNormal, Drawable drawableSelected) {
        StateListDrawable stateDrawable = new StateListDrawable();
        int[] state = new int[]{16842913};
        stateDrawable.addState(state, drawableSelected);
        stateDrawable.addState(new int[]{16842919}, drawableSelected);
        stateDrawable.addState(new int[0], drawableNormal);
        return stateDrawable;
    }

    /**
     * Builds either a one-element array for one value or the 8-value x/y pair array that
     * GradientDrawable.setCornerRadii takes, ordered top-left, top-right, bottom-right,
     * bottom-left. Two values "4,8" give corners 4,8,4,8 after parseDimen, so the first value
     * applies to top-left and bottom-right; three values a,b,c give a,b,c,b. An empty string
     * splits into one empty item and yields [0]; five or more items match no branch and return
     * eight zeros.
     */
    public static float[] parseRadii(String radii) {
        String[] items = radii.split(",");
        float topLeftRadius = 0.0f;
        float topRightRadius = 0.0f;
        float bottomRightRadius = 0.0f;
        float bottomLeftRadius = 0.0f;
        float[] radii2 = items.length == 1 ? new float[1] : new float[8];
        if (items.length == 1) {
            radii2[0] = parseDimen(items[0]);
        } else if (items.length == 2) {
            topLeftRadius = parseDimen(items[0]);
            bottomRightRadius = parseDimen(items[1]);
            radii2[0] = topLeftRadius;
            radii2[1] = topLeftRadius;
            radii2[2] = bottomRightRadius;
            radii2[3] = bottomRightRadius;
            radii2[4] = topLeftRadius;
            radii2[5] = topLeftRadius;
            radii2[6] = bottomRightRadius;
            radii2[7] = bottomRightRadius;
        } else if (items.length == 3) {
            topLeftRadius = parseDimen(items[0]);
            topRightRadius = parseDimen(items[1]);
            bottomRightRadius = parseDimen(items[2]);

            radii2[0] = topLeftRadius;
            radii2[1] = topLeftRadius;
            radii2[2] = topRightRadius;
            radii2[3] = topRightRadius;
            radii2[4] = bottomRightRadius;
            radii2[5] = bottomRightRadius;
            radii2[6] = topRightRadius;
            radii2[7] = topRightRadius;
        } else if (items.length == 4) {
            topLeftRadius = parseDimen(items[0]);
            topRightRadius = parseDimen(items[1]);
            bottomRightRadius = parseDimen(items[2]);
            bottomLeftRadius = parseDimen(items[3]);

            radii2[0] = topLeftRadius;
            radii2[1] = topLeftRadius;
            radii2[2] = topRightRadius;
            radii2[3] = topRightRadius;
            radii2[4] = bottomRightRadius;
            radii2[5] = bottomRightRadius;
            radii2[6] = bottomLeftRadius;
            radii2[7] = bottomLeftRadius;
        }
        return radii2;
    }
}
