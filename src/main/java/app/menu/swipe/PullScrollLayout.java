/*
 * A LinearLayout that lets one content view be dragged vertically, then animates it back to rest
 * or off the top or bottom of the screen. onInterceptTouchEvent claims a gesture only once its
 * first movement past a slop is mostly vertical. onTouchEvent then feeds events to a
 * GestureDetector: its scroll callback moves the content view, and a fling or a finger lift starts
 * a SettleAnimation. Position changes during drags and animations are reported to registered
 * ScrollListeners. Nothing moves until setContentView has supplied a view.
 */
package app.menu.swipe;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;

import java.util.ArrayList;

public class PullScrollLayout extends LinearLayout {

    private View contentView;
    private ArrayList<ScrollListener> listeners = new ArrayList<>();
    private PartialTouchListener partialTouchListener;
    private PointF downPoint = new PointF();
    private int touchSlop;
    /**
     * Set when a settle animation starts and cleared on its last frame; while true, further settle
     * requests are ignored.
     */
    private boolean animating;
    // 0 = idle, 1 = direction undecided, 2 = vertical drag, 3 = horizontal drag
    private int touchState = 0;
    private boolean scrollable = true;//when false, onTouchEvent does not handle gestures

    public PullScrollLayout(Context context) {
        super(context);
    }

    private GestureDetector gestureDetector = new GestureDetector(getContext(), new
            GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Uses the total drag since the down event, not the incremental distanceY, so
                    // the top follows the finger: a finger moving from y=300 to y=420 puts the top
                    // at 120.
                    layoutOnScroll((int) ((e2.getY() - e1.getY())));
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
                    String flingMessage = "onFling: " + velocityY + "," + velocityX + "" +
                            " " + e1 + "," + e2;
                    // The value from splineFlingDistance is given the sign of velocityY, so an
                    // upward fling projects upward travel.
                    int distance = (int) FlingMath.splineFlingDistance((int) velocityY);
                    if (velocityY < 0) {
                        distance = -distance;
                    }
                    String distanceMessage = "distance=" + (distance);
                    // On ACTION_UP the fling fires inside gestureDetector.onTouchEvent before
                    // onTouchEvent calls onScrollEnd(0), and that second call is dropped because
                    // animating is already true.
                    onScrollEnd(distance);
                    return true;
                }
            });

    class SettleAnimation extends Animation {
        private float startTop;
        private float targetTop;
        private boolean overshoot;

        SettleAnimation(float distance, float startTop) {
            this.startTop = startTop;
            float targetTranX = distance + startTop;
            // The content exits if its projected top passes a fifth of the screen height: with
            // height 2000, start 300 and distance 150 the target is 450, 5*450=2250 > 2000, so it
            // slides to 2000; a target of 350 returns to 0.
            overshoot = Math.abs(5 * targetTranX) > ScreenUtils.getScreenHeight();
            if (overshoot) {
                targetTop = (targetTranX > 0) ? ScreenUtils.getScreenHeight() : -ScreenUtils.getScreenHeight();
            } else {
                targetTop = 0;
            }
            // A full screen height takes 200 ms; from 300 to 2000 on a 2000 screen that is
            // 1700*200/2000 = 170 ms.
            long time = (long) (Math.abs(targetTop - startTop) * 200 / ScreenUtils.getScreenHeight());
            String message = "time=" + time + ",from=" + startTop
                    + ",to=" + targetTop + ",dis=" + distance + ",exit=" + overshoot;
            setDuration(time);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float scrollTo = targetTop * interpolatedTime + startTop * (1 - interpolatedTime);
            // The last frame snaps exactly to the target and clears animating; onSettled is sent
            // only when the view left the screen.
            if (interpolatedTime >= 1f) {
                animating = false;
                layoutOnScroll((int) targetTop);
                if (!ToastUtil.isEmpty(listeners)) {
                    for (ScrollListener listener : listeners) {
                        listener.onScrolled(targetTop);
                        if (overshoot) {
                            listener.onSettled();
                        }
                    }
                }
                this.cancel();
            } else {
                layoutOnScroll((int) scrollTo);
                if (!ToastUtil.isEmpty(listeners)) {
                    for (ScrollListener listener : listeners) {
                        listener.onScrolled(scrollTo);
                    }
                }

            }
        }
    }

    public interface ScrollListener {
        void onScrolled(float dis);

        void onSettled();
    }

    public void addScrollListener(ScrollListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Keeps the content's height equal to this layout's. Listeners receive the absolute offset, so
     * direction is lost here, unlike the signed values sent during animation.
     */
    private void layoutOnScroll(int top) {
        if (contentView == null) {
            return;
        }
        contentView.layout(0, top, getWidth(), getHeight() + top);
        if (!ToastUtil.isEmpty(listeners)) {
            for (ScrollListener listener : listeners) {
                listener.onScrolled(Math.abs(top));
            }
        }
    }

    private void onScrollEnd(int offset) {
        if (contentView == null || animating) {
            return;
        }
        animating = true;
        SettleAnimation animation = new SettleAnimation(offset, contentView.getTop());
        this.startAnimation(animation);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The detector gets the down event here because, once a vertical drag is claimed
            // mid-gesture, onTouchEvent only sees the later events.
            downPoint.set(ev.getX(), ev.getY());
            touchState = 1;//direction not decided yet
            gestureDetector.onTouchEvent(ev);
            if (partialTouchListener != null) {
                partialTouchListener.onPartialTouch(ev);
            }
            // The slop is fetched lazily on the first down and doubled, making direction detection
            // less eager.
            if(touchSlop<=0){
                touchSlop = ViewConfiguration.getTouchSlop() * 2;
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE && touchState == 1) {
            float dy = Math.abs(ev.getY() - downPoint.y);
            float dx = Math.abs(ev.getX() - downPoint.x);
            if ((dx > touchSlop || dy > touchSlop)) {
                // Vertical wins only if dy exceeds 1.5 times dx: with dx=20, dy=40 is vertical and
                // dy=25 horizontal. The decision holds until the next down.
                if (dy > dx * 1.5f) {
                    touchState = 2;
                } else {
                    touchState = 3;
                }
            }
        }
        // Only a vertical drag is taken from the children; horizontal drags stay with them.
        return touchState == 2;
    }

    public void setPartialScrollListener(PartialTouchListener listener) {
        partialTouchListener = listener;
    }

    public interface PartialTouchListener {
        void onPartialTouch(MotionEvent event);

        boolean shouldIntercept();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The partial listener sees every non-down event before the scrollable check, and when it
        // asks to intercept, the event is consumed without moving the content.
        if (partialTouchListener != null && event.getAction() != MotionEvent.ACTION_DOWN) {
            partialTouchListener.onPartialTouch(event);
            if (partialTouchListener.shouldIntercept()) {
                touchState = 2;
                return true;
            }
        }
        if (!scrollable) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A lift without a fling settles from the current top with no added distance.
            onScrollEnd(0);
        }
        return true;
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public void setScrollAble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
