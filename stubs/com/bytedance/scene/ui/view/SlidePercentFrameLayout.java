/*
 * Claims a touch starting in the left tenth of the width once it moves right past touch slop and
 * the callback agrees; later events report clamped progress until up or cancel calls onFinish.
 */
package com.bytedance.scene.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in of the scene library (not served here): a swipe to the right that starts at the left
 * edge reports its progress, 0 to 1 of the width, to the callback.
 */
public class SlidePercentFrameLayout extends FrameLayout {

    public interface Callback {
        boolean isSupport();

        void onStart();

        void onProgress(float progress);

        void onFinish();
    }

    public Callback callback;
    public boolean swipeEnabled;
    public float downX;
    public boolean fromEdge;
    public boolean sliding;

    public SlidePercentFrameLayout(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || callback == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            fromEdge = downX < getWidth() / 10f;
            sliding = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge && !sliding
                && event.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && callback.isSupport()) {
            sliding = true;
            callback.onStart();
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) {
            return fromEdge;
        }
        float progress = getWidth() == 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - downX) / getWidth()));
        callback.onProgress(progress);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            sliding = false;
            callback.onFinish();
        }
        return true;
    }
}
