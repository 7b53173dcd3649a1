/*
 * ViewPager that changes paging behavior in four ways. canScroll reports every SeekBar as
 * scrollable, so ViewPager leaves drags on a seek bar to the bar instead of turning them into page
 * swipes. setScrollDuration uses reflection to swap in a DurationScroller, so page animations run
 * for a chosen length. getChildDrawingOrder and onInterceptTouchEvent log and return a default
 * instead of calling the superclass with zero children or letting its exception escape.
 */
package app.cell.helper;

import android.support.v4.view.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.SeekBar;

import app.common.log.Logger;

import java.lang.reflect.Field;

/**
 * Scroll container whose SeekBar children always get true from canScroll() instead of the superclass
 * result.
 */
public class SafeScrollLayout extends ViewPager {
    /**
     * Null until setScrollDuration first runs; after that the same instance is reused and only its
     * duration changes.
     */
    public DurationScroller scroller;

    public SafeScrollLayout(Context context) {
        this(context, null);
    }

    public SafeScrollLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.support.v4.view.ViewPager
    public boolean canScroll(View view, boolean z, int i, int i2, int i3) {
        if (view instanceof SeekBar) {
            return true;
        }
        return super.canScroll(view, z, i, i2, i3);
    }

    public void setScrollDuration(int i) {
        if (this.scroller == null) {
            this.scroller = new DurationScroller(getContext());
            // Swap the superclass's private scroller for one with a fixed duration
            try {
                Field declaredField = ViewPager.class.getDeclaredField("mScroller");
                declaredField.setAccessible(true);
                // If the field lookup or write throws, the error is ignored and the pager keeps
                // its original scroller.
                declaredField.set(this, this.scroller);
            } catch (Throwable th) {
            }
        }
        this.scroller.setDuration(i);
    }

    @Override // android.view.ViewGroup
    public int getChildDrawingOrder(int i, int i2) {
        // i is the child count; with no children this returns 0 without asking the superclass.
        if (i == 0) {
            Logger.log("ERROR", "IndexOutOfBoundsException");
            return 0;
        }
        return super.getChildDrawingOrder(i, i2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
            Logger.log("ERROR", "IllegalArgumentException");
            // Returning false means the pager does not intercept, so the event goes on to its
            // children.
            return false;
        }
    }

    public class DurationScroller extends Scroller {
        public int duration = 700;

        public DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        public void setDuration(int i) {
            this.duration = i;
        }

        @Override // android.widget.Scroller
        public void startScroll(int i, int i2, int i3, int i4, int i5) {
            // The requested duration i5 is discarded: a ViewPager request of 250 ms still runs for
            // 700 ms unless setDuration changed it.
            super.startScroll(i, i2, i3, i4, this.duration);
        }
    }
}
