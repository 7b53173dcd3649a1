/*
 * Scales the drawable by one uniform factor through the image matrix so it covers the padded
 * content area, with both top-left corners aligned. The overflow extends past the right or bottom
 * edge. The scale is recomputed on each setFrame and onLayout. setFrame computes it before the new
 * frame is applied, so that pass uses the old size, and onLayout redoes it with the new one.
 */
package app.fitview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class FillImageView extends ImageView {

    public FillImageView(Context context) {
        super(context);
        useMatrixScale();
    }

    /**
     * The MATRIX scale type is what makes setImageMatrix take effect on drawing.
     */
    public final void useMatrixScale() {
        setScaleType(ScaleType.MATRIX);
    }

    public final void applyCenterCrop() {
        // 先拿到原图bound
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Matrix matrix = getImageMatrix();

        int cw = getWidth() - getPaddingLeft() - getPaddingRight();
        int ch = getHeight() - getPaddingTop() - getPaddingBottom();

        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();

        // Uniform scale that fills the content area; the image stays anchored at the top-left
        float scale;
        // Cross-multiplying compares aspect ratios without division. A 200x100 drawable in a
        // 100x100 area is relatively wider, so height sets the scale to 1.0 and 100 pixels extend
        // past the right edge.
        if (dw * ch > dh * cw) {
            scale = (float)ch / (float)dh;
        }
        else {
            scale = (float) cw / (float) dw;
        }
        matrix.setScale(scale, scale);

        setImageMatrix(matrix);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyCenterCrop();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        applyCenterCrop();
        return super.setFrame(l, t, r, b);
    }

}
