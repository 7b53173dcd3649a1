/*
 * Text view that draws glyphs from a bundled icon font and offers image-view-like setters that map
 * onto text: resource ids become text, colour filters become the text colour, and sizes are in sp.
 * The typeface is loaded once into a static field shared by every instance, and both setTypeface
 * overrides ignore any other typeface.
 */
package com.raltarel.core.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class IconFontTextView extends TextView {
    public static Typeface iconTypeface;

    public IconFontTextView(Context context) {
        this(context, (AttributeSet)null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        this.loadIconFont(context);
    }

    public final void loadIconFont(Context context) {
        this.setGravity(Gravity.CENTER);

        try {
            // A failed load is swallowed and leaves the static null, so every later instance
            // retries, and setTypeface(null) still passes the equality check.
            if (iconTypeface == null) {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
            }

            this.setTypeface(iconTypeface);
        } catch (Exception e) {
        }

    }

    public void setColorFilter(int color) {
        this.setTextColor(color);
    }

    public void setIconSize(float size) {
        this.setTextSize(1, size);
    }

    /**
     * The drawable is sized to its intrinsic bounds and shown to the left of the text; a null
     * drawable throws.
     */
    public void setImageDrawable(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.setCompoundDrawables(drawable, (Drawable)null, (Drawable)null, (Drawable)null);
    }

    public void setImageResource(int resId) {
        this.setText(resId);
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf == iconTypeface) {
            super.setTypeface(tf);
        }

    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (tf == iconTypeface) {
            super.setTypeface(tf, style);
        }

    }
}
