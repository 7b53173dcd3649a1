/*
 * Animates a Matrix by blending each of its nine values separately between the start and end
 * matrices, and writes the result into one matrix that it keeps.
 */
package app.anim.evaluator;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Interpolates each of the nine values of two matrices.
 */
public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    /**
     * These buffers and the result matrix are reused on every call, so the returned matrix is
     * overwritten by the next frame, and two animations running at once should not share one
     * evaluator.
     */
    public final float[] start = new float[9];
    public final float[] end = new float[9];
    public final Matrix matrix = new Matrix();

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(start);
        endValue.getValues(end);
        for (int i = 0; i < 9; i++) {
            // The blended value is written back into the end buffer in place, so no extra array is
            // needed.
            end[i] = start[i] + fraction * (end[i] - start[i]);
        }
        matrix.setValues(end);
        return matrix;
    }
}
