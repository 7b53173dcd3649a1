/*
 * Precomputes display-dependent constants once when the class loads and uses them to estimate how
 * far a fling at a given velocity travels, following a spline deceleration model. The static block
 * needs AppContext to supply a context by then.
 */
package app.menu.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import app.core.AppContext;

@SuppressLint("NewApi")
public class FlingMath {
	public static float physicalCoeff;
	public static float decelerationRate;
	public static float dpi;
	public static Context context;
	public static float scrollFriction;
	static {
		context = AppContext.getContext();
        ViewConfiguration.get(context).getScaledTouchSlop();
        ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		dpi = 160f * metrics.density;
		// 386.0878 is standard gravity in inches per second squared, multiplied here by pixels per
		// inch.
		physicalCoeff = 386.0878f * dpi * 0.84f;
		scrollFriction = ViewConfiguration.getScrollFriction();
		// About 2.358, so the exponent factor decelerationRate / (decelerationRate - 1) in
		// splineFlingDistance is about 1.736.
		decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
	}

	public static double splineDeceleration(int velocity) {
		return Math.log(0.35f * Math.abs(velocity)
				/ (scrollFriction * physicalCoeff));
	}

	public static double splineFlingDistance(int velocity) {
		// A velocity of 0 gives log(0), negative infinity, which makes the returned distance 0.
		final double l = splineDeceleration(velocity);
		final double decelMinusOne = decelerationRate - 1.0;
		return scrollFriction * physicalCoeff
				* Math.exp(decelerationRate / decelMinusOne * l);
	}
}
