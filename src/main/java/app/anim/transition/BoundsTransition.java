/*
 * Animates a view's layout bounds from the start view's size to the end view's size while the
 * top-left corner stays fixed. setViews must run before createState because it fills both
 * rectangles that the tween reads. When the two rectangles match, the shared IDLE state is
 * returned instead of a tween.
 */
package app.anim.transition;

import android.animation.RectEvaluator;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import app.anim.state.AnimState;
import app.anim.state.PropertyTween;
import app.anim.transition.util.ViewUtils;

public class BoundsTransition extends Transition {

    public Rect startBounds;
    public Rect endBounds;

    @Override
    public void setViews(View startView, View endView, View animationView) {
        super.setViews(startView, endView, animationView);
        int widthStart = startView.getWidth();
        int heightStart = startView.getHeight();
        int widthEnd = endView.getWidth();
        int heightEnd = endView.getHeight();

        // the start view is animated itself: both bounds sit at its position
        if(startView == animationView) {
            // Example: a 100x50 start and a 200x50 end at left 10, top 20 give (10, 20, 110, 70)
            // and (10, 20, 210, 70).
            startBounds = new Rect(startView.getLeft(), startView.getTop(), startView.getLeft() + widthStart,startView.getTop() + heightStart);
            endBounds = new Rect(startView.getLeft(), startView.getTop(), startView.getLeft() + widthEnd,startView.getTop() + heightEnd);
        } else {
            // otherwise both bounds sit at the end view's position
            startBounds = new Rect(endView.getLeft(), endView.getTop(), endView.getLeft() + widthStart,endView.getTop() + heightStart);
            endBounds = new Rect(endView.getLeft(), endView.getTop(), endView.getLeft() + widthEnd,endView.getTop() + heightEnd);
        }


    }



    /**
     * The view is left at its last animated bounds.
     */
    @Override
    public void finish(boolean isEnter) {

    }

    @Override
    public AnimState createState(boolean isEnter) {
        // Rect.equals compares all four edges, and both rectangles share their left and top, so
        // only a change in size produces a tween.
        if(startBounds.equals(endBounds)) {
            return AnimState.IDLE;
        }

        PropertyTween<View, Rect> tween = new PropertyTween<>(animationView, BOUNDS, new RectEvaluator(), startBounds, endBounds, null);
        return tween.createState();
    }

    /**
     * get reads the view's current layout edges. set passes each evaluated rectangle to
     * ViewUtils.setBounds.
     */
    public static final Property<View, Rect> BOUNDS = new Property<View, Rect>(Rect.class, "center_bounds") {

        @Override
        public Rect get(View object) {
            return new Rect(object.getLeft(), object.getTop(), object.getRight(), object.getBottom());
        }

        @Override
        public void set(View object, Rect value) {
            ViewUtils.setBounds(object, value.left, value.top, value.right, value.bottom);
        }
    };
}
