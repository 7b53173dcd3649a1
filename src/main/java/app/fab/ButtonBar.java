/*
 * A floating action menu that can be dragged around the screen when setDraggable(true) is called.
 * onInterceptTouchEvent records where the finger sits relative to the menu's translation and takes
 * the gesture from the buttons once it moves beyond the touch slop; onTouchEvent then moves the
 * menu by translation until the finger lifts. When it is not draggable, or before the slop is
 * passed, touches go to the menu as usual.
 */
package app.fab;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * A floating action menu of buttons; when draggable, a drag moves it about the screen.
 */
public class ButtonBar extends FloatingActionMenu {
    public boolean draggable;
    public boolean dragging;
    public float downX;
    public float downY;

    public ButtonBar(Context context) {
        super(context);
    }

    public void addButton(FloatingActionButton button) {
        addMenuButton(button);
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            open(true);
        } else {
            close(true);
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (draggable) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The down point is stored minus the current translation, so the menu keeps its
                // offset under the finger: with translation 100 and a down at raw 300, downX is
                // 200, and a move to 350 sets translation 150.
                downX = event.getRawX() - getTranslationX();
                downY = event.getRawY() - getTranslationY();
                dragging = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Because the translation has not changed since the down, these differences are
                // the finger's raw travel on each axis, in screen coordinates so the menu's own
                // movement does not skew them.
                dragging = Math.abs(event.getRawX() - downX - getTranslationX()) > slop
                        || Math.abs(event.getRawY() - downY - getTranslationY()) > slop;
            }
            if (dragging) {
                // Intercepting here sends the buttons a cancel, so a drag does not also click one.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging) {
            // Raw coordinates are used because the view moves under the finger, which would make
            // its local coordinates shift on each step.
            setTranslationX(event.getRawX() - downX);
            setTranslationY(event.getRawY() - downY);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragging = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
