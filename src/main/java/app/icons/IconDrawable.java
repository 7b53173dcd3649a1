/*
 * Renders one icon-font glyph as a Drawable. The constructor finds which registered font holds the
 * icon and puts that typeface on the paint. draw then writes the icon's key, centred in the
 * bounds, at a text size equal to the bounds' height. The colour comes either from setColor, which
 * drops any tint list, or from setTintList, whose colour is picked again on each state change. The
 * intrinsic size starts at 24dp and setSize changes both that size and the bounds.
 */
package app.icons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.internal.IconFontDescriptorWrapper;

import app.netcache.asset.ScreenUtils;

/**
 * Draws an icon of a registered icon font. The font's icons are ligatures, so the icon's name is
 * drawn in the font's typeface.
 */
public class IconDrawable extends Drawable {
    public final Icon icon;
    public final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    public ColorStateList tint;
    /**
     * Computed per instance when it is built, so it uses whatever metrics ScreenUtils holds at
     * that moment (the system metrics if updateMetrics has not run).
     */
    public int size = ScreenUtils.dp2px(24);

    public IconDrawable(Context context, Icon icon) {
        this.icon = icon;
        // With a null icon the paint keeps its default typeface and draw returns early; with an
        // icon that no registered font lists, the key is drawn in the default typeface.
        IconFontDescriptorWrapper font = icon == null ? null : AnimatedIconRegistry.fontOf(icon);
        if (font != null) {
            paint.setTypeface(font.getTypeface(context));
        }
        // Centre alignment makes the x passed to drawText the glyph's horizontal middle, which is
        // why draw passes exactCenterX.
        paint.setTextAlign(TextPaint.Align.CENTER);
        paint.setColor(0xff000000);
    }

    public void setColor(int color) {
        // Clearing the tint list makes isStateful false and onStateChange a no-op, so a later
        // state change cannot overwrite this fixed colour.
        tint = null;
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Width and height in pixels.
     */
    public void setSize(int px) {
        size = px;
        setBounds(0, 0, px, px);
        invalidateSelf();
    }

    @Override
    public void setTintList(ColorStateList list) {
        tint = list;
        if (list != null) {
            // Applies the colour for the current state right away; a null list keeps the paint's
            // last colour.
            paint.setColor(list.getColorForState(getState(), list.getDefaultColor()));
        }
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return tint != null && tint.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // False tells the framework that nothing changed, so no redraw follows.
        if (tint == null) {
            return false;
        }
        paint.setColor(tint.getColorForState(state, tint.getDefaultColor()));
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) {
            return;
        }
        Rect bounds = getBounds();
        paint.setTextSize(bounds.height());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the glyph vertically: ascent is negative and descent positive. With bounds top 0
        // and height 48, centreY is 24; if ascent is -44 and descent 12, then y = 24 - (-32)/2 =
        // 40, so the glyph spans -4 to 52 around a middle of 24.
        float y = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(icon.key(), bounds.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The glyph covers only part of the bounds, so the result is always reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
