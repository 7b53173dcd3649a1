/*
 * Shrinks ViewPager pages around their midpoint as they move off centre, more strongly in height
 * than in width. Pages more than one page away are not touched and keep whatever scale they last
 * received.
 */
package app.widget;

import android.support.v4.view.ViewPager;

import android.view.View;

import app.netcache.asset.ScreenUtils;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    public ScalePageTransformer() {
        ScreenUtils.dp2px(25);
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
        } else if (position <= 1) { // [-1,1]
            // At position 0.5, ws is 0.95 and hs is 0.9; at 1, ws is 0.9 and hs clamps from 0.8 up
            // to 0.85, so the width never reaches its floor.
            float ws = Math.max(0.85f, 1 - Math.abs(position) / 10);
            float hs = Math.max(0.85f, 1 - Math.abs(position) / 5);
            if (position < 0 || position > 0) {
                view.setPivotX(pageWidth / 2);
                view.setPivotY(pageHeight / 2);
                view.setScaleX(ws);
                view.setScaleY(hs);
            } else {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
        }
    }
}
