/*
 * Reads and writes reader options (font size and theme) kept as a "reader" object inside a
 * per-channel site config file, and turns short style strings into Drawables. Setters read the
 * current reader object, change one field and store the whole object back through putObject.
 * loadDrawable resolves "@" references by prefix, while createDrawable parses space-separated
 * style tokens into either such a reference or a bordered rectangle. ThemeStyle pairs a background
 * style string with text and accent colors for the built-in themes.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.common.Preferences;
import app.core.AppContext;
import com.joanzapata.iconify.Icon;
import app.icons.AnimatedIconRegistry;
import app.icons.IconDrawable;
import app.menu.AppDrawables;
import app.netcache.asset.ConfigManager;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ScreenUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderSettings {

    /**
     * Returns defaultVal when there is no reader object; optInt also falls back to it when
     * fontSize is missing or not numeric.
     */
    public static int getFontSize(Context context, int defaultVal) {
        JSONObject config = getReaderConfig();
        if(config == null) {
            return defaultVal;
        } else {
            return config.optInt("fontSize", defaultVal);
        }
    }

    public static int getTheme(Context context, int defaultVal) {
        JSONObject config = getReaderConfig();
        if(config == null) {
            return defaultVal;
        } else {
            return config.optInt("theme", defaultVal);
        }
    }

    /**
     * null when the site config has no "reader" key or it holds something other than an object.
     */
    public static JSONObject getReaderConfig() {
        Preferences config = getSiteConfig();
        return config.getObject("reader");
    }

    public static Preferences getSiteConfig() {
        // The file sits at <cache dir>/sites/<channel>/config.json; the channel directory is
        // created on first use.
        File root = new File(AppContext.getInstance().getCacheDirectory(), "sites");
        File siteDir = new File(root, AppContext.getChannel());
        if(!siteDir.exists()) {
            siteDir.mkdirs();
        }

        File configFile = new File(siteDir, "config.json");
        return ConfigManager.getConfig(configFile);
    }

    /**
     * Read-modify-write: the other reader fields are kept, and putObject stores the whole object
     * back.
     */
    public static void setFontSize(Context context, int fontSize) {
        JSONObject config = getReaderConfig();
        if(config == null) {
            config = new JSONObject();
        }
        try {
            config.put("fontSize", fontSize);
            getSiteConfig().putObject("reader", config);
        } catch (JSONException ignore) {
        }
    }

    public static void setTheme(Context context, int theme) {
        JSONObject config = getReaderConfig();
        if(config == null) {
            config = new JSONObject();
        }
        try {
            config.put("theme", theme);
            getSiteConfig().putObject("reader", config);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Returns null for an empty ref, an unknown prefix or a failed lookup. A colorFilter equal to
     * T_color (0) means no tint, so a fully transparent color cannot be applied.
     */
    public static Drawable loadDrawable(String drawableRef, int colorFilter) {
        if (drawableRef == null || drawableRef.length() == 0) {
            return null;
        }
        if (drawableRef.startsWith("@drawable/")) { // 从AppDrawables中获取
            // Strips the 10-character prefix, so "@drawable/yellow" gives "yellow".
            String drawableName = drawableRef.substring(10);
            Drawable drawable = AppDrawables.getDrawable(drawableName);
            if (drawable != null) {
                if (colorFilter != T_color) {
                    drawable.setTint(colorFilter);
                }
                return drawable;
            }
        } else if (drawableRef.startsWith("@mipmap/")) { // 从AppDrawables中获取
            String drawableName = drawableRef.substring(8);
            Drawable drawable = AppDrawables.getMipmap(drawableName);
            if (drawable != null) {
                if (colorFilter != T_color) {
                    drawable.setTint(colorFilter);
                }
                return drawable;
            }
        } else if (drawableRef.startsWith("@icon/")) { // 从AnimatedIconRegistry中获取
            String drawableName = drawableRef.substring(6);
            Icon icon = AnimatedIconRegistry.find(drawableName);
            if (icon != null) {
                IconDrawable iconDrawable = new IconDrawable(AppContext.getContext(), icon);
                if (colorFilter != T_color) {
                    iconDrawable.setColor(colorFilter);
                }
                return iconDrawable;
            }
        } else if (drawableRef.startsWith("@id/")) { // 从android.content.res.Resources.getDrawable获取
            Resources res = AppContext.getContext().getResources();
            try {
                // The rest must be a decimal resource id; anything else throws and the method
                // returns null.
                int resId = Integer.parseInt(drawableRef.substring(4));
                return res.getDrawable(resId);
            } catch (Exception e) {
            }
        } else if (drawableRef.startsWith("@raw/")) {
            String drawableName = drawableRef.substring(5);
            Context context = AppContext.getContext();
            Resources res = context.getResources();
            try {
                res.getIdentifier(drawableName, "raw", context.getPackageName());
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Zero marks an unset color or radius in createDrawable and means no tint in loadDrawable.
     */
    private static final int T_color = 0;
    private static final float T_radius = 0;

    /**
     * Tokens are split on single spaces and checked independently, and the last token of each kind
     * wins. For "#fff5f5f5 border(#ff000000) radius(4)" it builds a rectangle filled with
     * #fff5f5f5, bordered in black, with a 4 dp corner radius converted to pixels.
     */
    public static Drawable createDrawable(String style) {
        if (style == null || style.length() == 0) {
            return null;
        }
        String[] properties = style.split(" ");

        int solidColor = T_color;
        int borderColor = T_color;
        String drawableRef = null;
        String drawableUrl = null;
        float radius = T_radius;

        // A token that fails to parse ends the loop, and only values read before it are used.
        try {
            for (String prop : properties) {
                if (prop.startsWith("url(")) {
                    drawableUrl = prop.substring(4, prop.length() - 1);
                }
                if (prop.startsWith("#")) {
                    solidColor = Color.parseColor(prop);
                }
                if (prop.startsWith("@")) {
                    drawableRef = prop;
                }
                if (prop.startsWith("border(")) {
                    borderColor = Color.parseColor(prop.substring(7, prop.length() - 1));
                }
                if (prop.startsWith("radius(")) {
                    radius = Float.parseFloat(prop.substring(7, prop.length() - 1));
                    // Zero or negative radii are passed on without conversion.
                    if (radius > 0) {
                        radius = ScreenUtils.dp2px(radius);
                    }
                }
            }
        } catch (Exception ignore) {
        }

        // Any url(...) token makes the result null, and an @ reference takes precedence over
        // colors, which are then ignored.
        if (drawableUrl != null) {
            return null;
        }

        if (drawableRef != null) {
            return loadDrawable(drawableRef, T_color);
        }

        return DrawableUtils.createBorderRect(solidColor, borderColor, radius);
    }

    public static class ThemeStyle {
        public String background;
        public int textColor;
        public int accentColor;

        public ThemeStyle(String background, int textColor, int accentColor) {
            this.background = background;
            this.textColor = textColor;
            this.accentColor = accentColor;
        }

        /**
         * Built anew on each call from the background string.
         */
        public Drawable getDrawable() {
            return createDrawable(background);
        }

        public String getColorHex() {
            // Formats the accent color as eight lowercase hex digits including alpha: 0xffefddb5
            // gives "#ffefddb5".
            return String.format("#%08x", 0xFFFFFFFF & accentColor);
        }
    }

    /**
     * The light theme's background is a color token, so it becomes a plain rectangle; the others
     * load drawables by name.
     */
    public static final ThemeStyle lightTheme = new ThemeStyle("#fff5f5f5", 0xff2c2c2e, 0xfffcfcfc);
    public static final ThemeStyle yellowTheme = new ThemeStyle("@drawable/yellow", 0xff6a391f, 0xffefddb5);
    public static final ThemeStyle greenTheme = new ThemeStyle("@drawable/green", 0xff415932, 0xffcde6c7);
    public static final ThemeStyle pinkTheme = new ThemeStyle("@drawable/pink", 0xff822f3e, 0xfffbe8ea);

    public static final ThemeStyle[] themes = new ThemeStyle[] {lightTheme, yellowTheme, greenTheme, pinkTheme};


}
