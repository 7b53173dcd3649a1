package app.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom-out paging: a page shrinks to 85% and fades to half as it moves one page away.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - 0.15f * offset;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1f - 0.5f * offset);
    }
}
