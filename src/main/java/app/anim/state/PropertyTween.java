/*
 * Ties a target, a property, an evaluator and two end values together so that one fraction becomes
 * one property write. createState wraps that write as an AnimState.
 */
package app.anim.state;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.util.Property;

public class PropertyTween<T, F> {

    public final T target;
    public final TypeEvaluator<F> evaluator;
    public final Property<T, F> property;
    public final F startValue;
    public final F endValue;
    public TimeInterpolator interpolator;

    public PropertyTween(T target, Property<T, F> property, TypeEvaluator<F> evaluator, F startValue, F endValue, TimeInterpolator interpolator){
        this.target = target;
        this.evaluator = evaluator;
        this.property = property;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
    }

    /**
     * The state uses the default duration of 1, so setProgress passes the fraction through
     * unchanged, up to the cap at 1.
     */
    public AnimState createState() {
        return new AnimState() {
            @Override
            public void onProgress(float progress) {
                applyFraction(progress);
            }
        };
    }


    public final void applyFraction(float progress) {
        // With a null interpolator the fraction is used as is, which gives a linear tween.
        if(interpolator != null)
            progress = interpolator.getInterpolation(progress);
        property.set(target, evaluator.evaluate(progress, startValue, endValue));
    }


}
