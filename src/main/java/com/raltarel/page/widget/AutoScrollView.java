/*
 * A ScrollView whose onTouchEvent returns false without calling super, which skips ScrollView's
 * own drag and fling handling for touches delivered to it.
 */
package com.raltarel.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class AutoScrollView extends ScrollView {

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet set) {
        super(context, set);
    }

    public AutoScrollView(Context context, AttributeSet set, int value) {
        super(context, set, value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
