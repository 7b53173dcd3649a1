/*
 * Tweens a TextView's text size, in pixels, from the start TextView's size to the end TextView's
 * size.
 */
package app.anim.transition;

import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.anim.evaluator.FloatEvaluator;
import app.anim.state.AnimState;
import app.anim.state.PropertyTween;

public class TextSizeTransition extends Transition {

    public float startSize;
    public float endSize;

    @Override
    public void setViews(View startView, View endView, View animationView) {
        super.setViews(startView, endView, animationView);
        // Sizes are read only when both views are TextViews. Otherwise the fields keep their
        // previous values, which are 0 on a new instance.
        if(startView instanceof TextView && endView instanceof TextView) {
            startSize = ((TextView) startView).getTextSize();
            endSize = ((TextView) endView).getTextSize();
        }
    }

    @Override
    public void finish(boolean isEnter) {
    }

    @Override
    public AnimState createState(boolean isEnter) {
        if(!(animationView instanceof TextView)) {
            return AnimState.IDLE;
        }

        // Equal sizes, including both at 0, give the shared IDLE state.
        if(startSize == endSize) {
            return AnimState.IDLE;
        }

        ((TextView) animationView).setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
        // The start size is applied at once so the view shows it before the first frame.
        // getTextSize reports pixels, so every write uses COMPLEX_UNIT_PX to keep the units
        // matching.
        PropertyTween<TextView, Float> tween = new PropertyTween<>((TextView) animationView,
                new Property<TextView, Float>(Float.class, "textSize") {
            @Override
            public Float get(TextView object) {
                return object.getTextSize();
            }

            @Override
            public void set(TextView object, Float value) {
                object.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        }, FloatEvaluator.instance(), startSize, endSize, null);
        return tween.createState();
    }
}
