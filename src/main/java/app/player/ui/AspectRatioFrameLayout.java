/*
 * Resizes a frame layout to match a requested width-to-height ratio. After the normal measure
 * pass, it compares the measured shape with aspectRatio. Unless the two already agree within one
 * percent, it measures again with exact sizes chosen by resizeMode. Both setters request a new
 * layout only when the value actually changes.
 */
package app.player.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    /**
     * This is the relative gap allowed before resizing: a 1.78 target on a 1.77 view gives about
     * 0.006 and is left alone.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    public float aspectRatio;

    public int resizeMode;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mode 3 keeps the measured size as it is
        if (this.resizeMode == 3 || aspectRatio <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Positive when the target is wider than the view: a 1.78 target on a 1000x1000 view gives
        // 0.78.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return;
        }

        // Continuing with 1000x1000 at 1.78: mode 1 and the default give 1000x561. Modes 2 and 4
        // give 1780x1000. Mode 5, since 1.78 is at least 1, also gives 1000x561.
        switch (this.resizeMode) {
            case 1:
                height = (int) (width / aspectRatio);
                break;
            case 2:
                width = (int) (height * aspectRatio);
                break;
            case 4:
                if (aspectDeformation > 0) {
                    // maximum width
                    width = (int) (height * aspectRatio);
                } else {
                    // maximum height
                    height = (int) (width / aspectRatio);
                }
                break;
            case 5:
                if (aspectRatio >= 1.0f) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            default:
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
