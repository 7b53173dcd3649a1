package com.bytedance.scene.utlity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Stand-in of the scene library (not served here): the window background of a context's theme.
 */
public class SceneUtility {

    public static Drawable getWindowBackground(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();
        return background;
    }
}
