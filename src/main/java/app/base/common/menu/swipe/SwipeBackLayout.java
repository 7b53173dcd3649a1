/*
 * Wraps a fragment's content view and lets a rightward drag that begins near the left edge pull it
 * aside. onInterceptTouchEvent records the down point and whether it lies in the edge strip, and
 * claims the gesture once the finger has moved right by more than the touch slop; onTouchEvent
 * then follows the finger and, on release, either goes back through the activity or animates the
 * content home. attach must run before touches arrive, since the drag moves content.
 */
package app.base.common.menu.swipe;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.netcache.asset.ScreenUtils;

/**
 * Holds a fragment's view; a swipe to the right that starts at the left edge drags the view
 * along, and one past a third of the width goes back.
 */
public class SwipeBackLayout extends FrameLayout {
    public Fragment fragment;
    public View content;
    public float downX;
    public boolean fromEdge;
    public boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void attach(Fragment fragment, View content) {
        this.fragment = fragment;
        this.content = content;
        addView(content);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // The edge strip is as wide as ScreenUtils.dp2px(24) gives; a down outside it turns
            // off dragging for the whole gesture.
            fromEdge = downX < ScreenUtils.dp2px(24);
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge) {
            // Only rightward motion counts: a move of 30px right with a slop of 24px starts the
            // drag, while leftward motion never does. Once this is true, returning it takes the
            // gesture away from the child.
            dragging = event.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // This is reached when no child consumed the down event, so the intercept path never
            // ran the slop check for the later moves.
            if (fromEdge && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                dragging = event.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            }
            if (!dragging) {
                // Keeping the gesture when it began at the edge lets the later moves arrive here;
                // otherwise returning false lets it go.
                return fromEdge;
            }
        }
        // Clamped at zero so that dragging back past the start point leaves the content in place
        // instead of moving it left.
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                Activity activity = fragment == null ? null : fragment.getActivity();
                // Past a third of the width, for example more than 360px on a 1080px-wide layout,
                // the translation is reset before the back press so the content is not left
                // offset. Without a fragment or an activity, the content springs back instead.
                if (dx > getWidth() / 3f && activity != null) {
                    content.setTranslationX(0);
                    activity.onBackPressed();
                } else {
                    content.animate().translationX(0).start();
                }
                break;
        }
        return true;
    }
}
