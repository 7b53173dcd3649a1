/*
 * Draws its own selected-tab indicator over the tabs after the children are drawn. The setters
 * store size, margin and style, then invalidate. setSelectedTabIndicatorColor also colours this
 * indicator's paint, so the colour has to be set through it. Each draw looks up the selected tab
 * view and centres the bar under it.
 */
package com.raltarel.core.ui.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.netcache.asset.ScreenUtils;

/**
 * Tab strip whose indicator under the selected tab can be given its own width, height, bottom
 * margin and shape ("round" gives rounded ends). A width of 0 spans the whole tab.
 */
public class DachshundTabLayout extends TabLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int indicatorWidth;
    /**
     * Stays 2dp until setIndicatorHeight changes it.
     */
    private int indicatorHeight = ScreenUtils.dp2px(2);
    private int indicatorMarginBottom;
    private String indicatorStyle;

    public DachshundTabLayout(Context context) {
        this(context, null);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This view draws the indicator; the base one is hidden.
        setSelectedTabIndicatorHeight(0);
        setWillNotDraw(false);
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorMarginBottom(int margin) {
        indicatorMarginBottom = margin;
        invalidate();
    }

    public void setIndicatorStyle(String style) {
        indicatorStyle = style;
        invalidate();
    }

    @Override
    public void setSelectedTabIndicatorColor(int color) {
        super.setSelectedTabIndicatorColor(color);
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The first child of a TabLayout holds the tab views in order, so the selected position
        // indexes into it. With no tabs, or no selection (position -1), the result is null and
        // nothing is drawn.
        View tab = getChildCount() > 0 ? ((ViewGroup) getChildAt(0)).getChildAt(getSelectedTabPosition()) : null;
        if (tab == null) {
            return;
        }
        // Example: a tab 200px wide at left 100, with indicator width 40, gives a bar from 180 to
        // 220. The bar's bottom sits indicatorMarginBottom above the layout's bottom edge.
        float width = indicatorWidth > 0 ? indicatorWidth : tab.getWidth();
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float bottom = getHeight() - indicatorMarginBottom;
        rect.set(center - width / 2f, bottom - indicatorHeight, center + width / 2f, bottom);
        // Round ends use a corner radius of half the height, so a 4px bar gets 2px radii. Any
        // other style, null included, draws square corners.
        float radius = "round".equals(indicatorStyle) ? indicatorHeight / 2f : 0;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
