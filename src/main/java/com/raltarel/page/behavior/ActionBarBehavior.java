/*
 * Fades a top bar in as a sibling RecyclerView scrolls. The list's vertical scroll offset, divided
 * by the bar's height, gives an opacity from 0 to 1 that drives both the title and a background
 * tint, so the bar is clear at the top and opaque after one bar height.
 */
package com.raltarel.page.behavior;

import android.support.v7.widget.RecyclerView;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import app.cell.helper.ItemListView;
import app.feed.item.TopBarView;

public class ActionBarBehavior extends CoordinatorLayout.Behavior<TopBarView> {

    /**
     * Fade distance; it is read from the child's height on the first change while still zero, then
     * kept.
     */
    public float headerHeight;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, TopBarView child, View dependency) {
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, TopBarView child, View dependency) {
        if (dependency instanceof RecyclerView) {
            float alpha;
            int scrollY = ((RecyclerView) dependency).computeVerticalScrollOffset();
            if (headerHeight == 0) {
                headerHeight = child.getHeight();
            }
            if (scrollY > 0) {
                // e.g. a 120 px bar scrolled 60 px gives 0.5; offsets past 120 are clamped to 1
                // below.
                alpha = (float) scrollY / headerHeight;
            } else {
                alpha = 0f;
            }
            if (alpha > 1) {
                alpha = 1f;
            } else if (alpha < 0) {
                alpha = 0f;
            }
            child.getTitleView().setAlpha(alpha);
            int color;

            // Maps 0..1 onto drawable alpha 0..255, so 0.5 becomes 127.
            int valueAlpha = (int) (alpha * 255);
            if (alpha > 0) {
                if (dependency instanceof ItemListView) {
                    color = ((ItemListView) dependency).getBackgroundColor();
                } else {
                    color = Color.WHITE;
                }
                ColorDrawable colorDrawable = new ColorDrawable(color);
                colorDrawable.setAlpha(valueAlpha);
                child.setBackground(colorDrawable);
            } else {
                // At zero offset the bar gets a plain transparent background instead of a
                // zero-alpha tint.
                child.setBackgroundResource(android.R.color.transparent);
            }
            return true;
        }
        return false;
    }
}
