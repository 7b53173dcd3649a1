package app.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.support.v7.app.AppCompatDelegate;

import java.util.HashMap;

/**
 * The app's named theme colours, in a light and a dark set, and the paints drawn with them.
 */
public class ThemeColors {

    public static final HashMap<String, Integer> colors = new HashMap<String, Integer>();
    public static final Paint dividerPaint = new Paint();
    public static final Paint accentColor = new Paint();

    /**
     * Picks the colour set for the context's current day or night mode.
     */
    public static void init(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean dark = night == Configuration.UI_MODE_NIGHT_YES;
        synchronized (colors) {
            colors.put("windowBackgroundWhiteBlackText", dark ? 0xffe6e6e6 : 0xff222222);
            colors.put("windowBackgroundWhiteGrayText2", dark ? 0xff8a8a8a : 0xff8a8a8a);
            colors.put("windowBackgroundGray", dark ? 0xff101010 : 0xfff0f0f0);
            colors.put("windowBackgroundGrayShadow", dark ? 0xff000000 : 0xffd0d0d0);
            colors.put("PrimaryColor", 0xff1e88e5);
            colors.put("LightPrimaryColor", 0xff90caf9);
            colors.put("TextIconColor", 0xffffffff);
            colors.put("disabledColor", dark ? 0xff555555 : 0xffbdbdbd);
            colors.put("switchTrack", dark ? 0xff555555 : 0xffc8c8c8);
            colors.put("switchTrackChecked", 0xff90caf9);
            colors.put("windowBackgroundWhite", dark ? 0xff1f1f1f : 0xffffffff);
        }
        dividerPaint.setColor(dark ? 0xff2a2a2a : 0xffe6e6e6);
        accentColor.setColor(get("PrimaryColor"));
    }

    /**
     * The colour of that name, or black for a name without one.
     */
    public static int get(String key) {
        synchronized (colors) {
            Integer color = colors.get(key);
            return color == null ? 0xff000000 : color;
        }
    }

    /**
     * "dark" or "light" fixes the app's night mode, "system" follows the system; other values
     * leave it as it is.
     */
    public static void setDarkMode(String mode) {
        if ("dark".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if ("light".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("system".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
