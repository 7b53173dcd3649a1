/*
 * Produces a spacer row with a fixed height taken from the item's "size" (default 12, converted
 * from dp). Its background is the greydivider drawable tinted with the shadow colour, layered over
 * a solid background colour unless that colour is 0. onMeasure forces that exact height and takes
 * the full width offered by the parent.
 */
package app.ui.card.row;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.res2.DrawableRes;
import app.feed.item.CellView;
import app.model.template.ViewItem;
import app.ui.drawable.LayeredDrawable;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.TintUtil;
import app.theme.ThemeColors;

public class DividerView extends CellView {
    public int height;

    public DividerView(Context context, ViewItem item) {
        super(context, item);
        // Values of zero or below are left unconverted; 12 at density 2 becomes 24 pixels.
        height = item.getIntOrDefault("size", 12);
        if (height > 0) {
            height = ScreenUtils.dp2px((float) height);
        }
        int color = ThemeColors.get("windowBackgroundGrayShadow");
        // Defaults to the theme's gray; a value of 0 drops the solid colour layer and uses the
        // tinted drawable alone.
        int bgColor = item.getIntOrDefault("background-color", ThemeColors.get("windowBackgroundGray"));
        Drawable d = TintUtil.getTintedDrawable(context, DrawableRes.greydivider, color);
        if (bgColor != 0) {
            ColorDrawable colorDrawable = new ColorDrawable(bgColor);
            LayeredDrawable layeredDrawable = new LayeredDrawable(colorDrawable, d, 0, 0);
            layeredDrawable.setInsetForeground(true);
            setBackground(layeredDrawable);
        } else {
            setBackground(d);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width keeps the parent's size with its mode forced to EXACTLY, and height is always the
        // stored height, whatever the parent asks for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
