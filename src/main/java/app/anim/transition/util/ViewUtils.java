/*
 * Static pass-throughs to the View calls that transitions use to set a view's frame, apply a
 * draw-time matrix and read or change its transition alpha, so callers need not touch those calls
 * directly.
 */
package app.anim.transition.util;

import android.graphics.Matrix;
import android.view.View;

/**
 * View properties that transitions animate.
 */
public class ViewUtils {

    public static void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    /**
     * Appends the view's transform up to the window to matrix.
     */
    public static void transformToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    public static void setMatrix(View view, Matrix matrix) {
        // The animation matrix is applied when the view is drawn, on top of its own transform,
        // without changing its layout bounds.
        view.setAnimationMatrix(matrix);
    }

    /**
     * The transition alpha is kept apart from getAlpha, so a transition can fade the view without
     * changing the alpha that the app set.
     */
    public static float getTranslationAlpha(View view) {
        return view.getTransitionAlpha();
    }

    public static void setTranslationAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }
}
