/*
 * A TextureView that, after the normal measure pass, adjusts its measured size to match
 * aspectRatio according to an integer resize mode. Callers set the ratio with setAspectRatio and
 * the mode with setResizeMode, and each of these requests a new layout only when its value
 * actually changes. Video width and height are stored for callers to read back, but measuring does
 * not use them.
 */
package app.video;

import android.content.Context;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {
    public int resizeMode;
    public float aspectRatio;

    /** video size */
    public int videoWidth = 0, videoHeight = 0;

    public AspectRatioTextureView(Context context, int resizeMode) {
        super(context);
        this.resizeMode = resizeMode;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super call is required to correctly calculate the size of the TextureView
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 3, or a ratio of zero or less, keeps the size from the first super.onMeasure call.
        if (resizeMode == 3 || aspectRatio <= 0) {
            // Resizing disabled or aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // This is positive when the content is wider than the view. Example: a ratio of 16/9 ≈
        // 1.778 in a 1000x1000 view gives 1.778 / 1.0 - 1 = 0.778.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= 0.01f) {
            // We're within the allowed tolerance.
            return;
        }

        switch (resizeMode) {
            case 1:
                // keep width
                height = (int) (width / aspectRatio);
                break;
            case 2:
                // keep height
                width = (int) (height * aspectRatio);
                break;
            case 4:
                // fill the view, cropping the video
                if (aspectDeformation > 0) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            case 5:
                // landscape video keeps width, portrait video keeps height
                if (aspectRatio >= 1) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            // With the 0.778 deformation above, height becomes (int)(1000 / 1.778) = 562, giving
            // 1000x562, while mode 4 widens the view instead to 1777x1000.
            default:
                // fit the video inside the view
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }
        // The second pass uses EXACTLY specs, so the computed size is final. The (int) casts above
        // truncate, so the result can be one pixel short of the exact ratio.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float relativeAspectRatio) {
        if (aspectRatio != relativeAspectRatio) {
            aspectRatio = relativeAspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
