/*
 * Couples any scrolling child View to a header found by id in a CoordinatorLayout and moves the
 * header through its translationY. Upward nested scrolls move the header up first, and downward
 * leftovers at the list top bring it back. Releases and flings run a Scroller, stepped by a posted
 * Runnable, to either 0 (shown) or minus the header height (hidden). On every header change the
 * child follows directly below it, and the header grows and fades as it leaves; layoutDependsOn
 * has to capture the header before the scroll callbacks run.
 */
package com.raltarel.page.behavior;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import app.res2.ResourceIds;

import java.lang.ref.WeakReference;

public class HeaderScrollingBehavior2 extends CoordinatorLayout.Behavior<View> {

    /**
     * Weak reference to the header, refreshed each time layoutDependsOn matches the id.
     */
    public WeakReference<View> headerViewRef;
    public Scroller scroller;
    public Handler handler;
    public boolean headerHidden;
    /**
     * Set while the posted runnable animates the header; it blocks the release snap in
     * onStopNestedScroll.
     */
    public boolean animating = false;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child,
            View directTargetChild, View target, int nestedScrollAxes) {
        return 0 != (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // 向下滑消费HeaderView位移距离
        if (dyUnconsumed > 0) return;
        View headerView = getHeaderView();
        // A negative leftover dy means a pull-down past the content top; subtracting it moves the
        // header toward 0.
        float newHeaderY = headerView.getTranslationY() - dyUnconsumed;

        // Only a result below zero is applied, so a step reaching or crossing 0 leaves the header
        // unchanged.
        if (newHeaderY < 0) {
            headerView.setTranslationY(newHeaderY);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target,
            int dx, int dy, int[] consumed) {
        // 向下的y为负数
        if (dy < 0) return;
        View headerView = getHeaderView();
        float newHeaderY = headerView.getTranslationY() - dy;

        // All of dy is consumed, so the child does not scroll, only while the header stays above
        // its hidden offset. With a 150 px header at -145 and dy 10, -155 fails this test and the
        // child scrolls instead.
        if (newHeaderY > -(headerView.getHeight() - getTopInset())) {
            headerView.setTranslationY(newHeaderY);
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout,
                  View child, View directTargetChild, View target, int axes) {
        // 停止滑动
        scroller.abortAnimation();
        // Touch-down cancels an animation in progress; the pending runnable then finishes by
        // recording headerHidden.
        animating = false;
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child,
            View target, float velocityX, float velocityY) {
        // velocityY > 0 向上快速滑动
        // velocityY < 0 跟顶部对齐
        return fling(velocityY);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (((CoordinatorLayout.LayoutParams) child.getLayoutParams()).height == ViewGroup.LayoutParams.MATCH_PARENT) {
            // A match-parent child fills the parent from the top and is moved below the header by
            // translation.
            child.layout(0, 0, parent.getWidth(), (int) (parent.getHeight() - getTopInset()));
            return true;
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public HeaderScrollingBehavior2(Context context) {
        scroller = new Scroller(context);
        handler = new Handler();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency == null) {
            return false;
        }
        // Any other dependency is ignored.
        if (dependency.getId() != ResourceIds.appara_list_header) {
            return false;
        }

        headerViewRef = new WeakReference<>(dependency);
        return true;
    }

    /**
     * 根据Header当前的位置自动隐藏或者显示
     */
    public final boolean fling(float velocityY) {
        View headerView = getHeaderView();
        float currentTranslationY = headerView.getTranslationY();
        float hiddenTranslationY = -(headerView.getHeight() - getTopInset());
        // Nothing to animate at either end, so false lets the child fling normally.
        if (currentTranslationY == 0f || currentTranslationY == hiddenTranslationY) {
            return false;
        }

        boolean show;
        // At or below 800 the header snaps to whichever end is closer. Above that, a negative
        // (downward) velocity shows it and a positive one hides it.
        if (Math.abs(velocityY) <= 800f) {
            velocityY = 800f;
            show = Math.abs(currentTranslationY) < Math.abs(currentTranslationY - hiddenTranslationY);
        } else {
            show = velocityY <= 0f;
        }
        float targetTranslationY = show ? 0 : hiddenTranslationY;

        if (velocityY < 0f) {
            velocityY = -velocityY;
        }

        // A duration of 1,000,000 / |velocity| ms gives 1250 ms at 800 and 500 ms at 2000.
        scroller.startScroll(0, (int) currentTranslationY, 0,
                (int) (targetTranslationY - currentTranslationY),
                (int) (1000000f / velocityY));
        handler.post(scrollRunnable);
        animating = true;
        return true;
    }

    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                getHeaderView().setTranslationY(scroller.getCurrY());
                // Keeps posting itself each frame until the scroller is done.
                handler.post(this);
            } else {
                headerHidden = getHeaderView().getTranslationY() != 0;
                animating = false;
            }
        }
    };

    /**
     * 获取HeaderView
     */
    public final View getHeaderView() {
        return headerViewRef.get();
    }

    public final float getTopInset() {
        return 0;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // With a 150 px header at -75, progress is 0.5, scale 1.2 and alpha 0.5, and the child
        // sits at y 75.
        float progress = 1.0f - Math.abs(dependency.getTranslationY() / dependency.getHeight());

        child.setTranslationY(dependency.getHeight() + dependency.getTranslationY());
        float scale = 1.0f + (1.0f - progress) * 0.4f;
        dependency.setScaleX(scale);
        dependency.setScaleY(scale);

        dependency.setAlpha(progress);
        return true;
    }

    /**
     * Lifting the finger snaps the header with the floor velocity, unless an animation already
     * runs or the header is at an end.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        // 手指抬起,惯性滑动
        if (!animating) {
            // 根据Header当前的位置自动隐藏或者显示
            fling(800f);
        }
    }
}
