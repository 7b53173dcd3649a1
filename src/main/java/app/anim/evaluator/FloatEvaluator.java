/*
 * Blends two Float values in a straight line for property animators; it keeps no state, so the one
 * shared instance serves every animation.
 */
package app.anim.evaluator;

import android.animation.TypeEvaluator;

/**
 * Linear interpolation between two floats.
 */
public class FloatEvaluator implements TypeEvaluator<Float> {
    public static final FloatEvaluator INSTANCE = new FloatEvaluator();

    public static FloatEvaluator instance() {
        return INSTANCE;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // At fraction 0.25 from 10 to 20 this gives 12.5; a fraction outside 0 to 1, such as an
        // overshooting interpolator gives, carries the value past the ends.
        return startValue + fraction * (endValue - startValue);
    }
}
