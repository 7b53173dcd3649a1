/*
 * Draws a 44dp square icon that morphs between three horizontal bars and a half-turned arrow as
 * progress moves between 0 and 1, and runs its own animation inside draw. targetProgress and
 * flipped are public fields set from outside. Each draw steps progress toward the target over 300
 * ms on a decelerating curve and calls invalidateSelf until the two are equal. The timing state in
 * lastFrameTime and elapsedTime is then reset, so the next change of target starts a fresh
 * animation.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import app.netcache.asset.ScreenUtils;

/**
 * 箭头状态切换
 */
public class ArrowDrawable extends Drawable {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current animation position: at 0 the three strokes are parallel bars, and at 1 they form an
     * arrow turned by 180 degrees.
     */
    public float progress;
    public boolean flipped = false;
    public DecelerateInterpolator interpolator = new DecelerateInterpolator();

    public float targetProgress;
    public int color = Color.WHITE;

    public ArrowDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ScreenUtils.dp2px(2));
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidateSelf();
    }

    public long lastFrameTime;
    public int elapsedTime;
    static final int ANIM_DUATIONS = 300;

    @Override
    public void draw(Canvas canvas) {
        if (progress != targetProgress) {
            // lastFrameTime is 0 only before the first frame of each animation, which just records
            // the time.
            if (lastFrameTime != 0) {
                long newTime = System.currentTimeMillis();
                elapsedTime += (newTime - lastFrameTime);
                // Once the duration has passed, the value snaps to the exact target, and the next
                // frame takes the reset branch.
                if (elapsedTime >= ANIM_DUATIONS) {
                    progress = targetProgress;
                } else if (progress < targetProgress) {
                    // The rising case scales the curve by the target. At 150 ms the fraction is
                    // 0.5 and the decelerate curve gives 1-(1-0.5)^2 = 0.75, so with a target of 1
                    // progress becomes 0.75.
                    progress = interpolator.getInterpolation((float) elapsedTime / ANIM_DUATIONS) * targetProgress;
                } else {
                    // The falling case runs from 1 toward 0 whatever the target is (0.25 at 150
                    // ms); the snap above sets the exact target at the end.
                    progress = 1f - interpolator.getInterpolation((float) elapsedTime / ANIM_DUATIONS);
                }

            }

            // The time is recorded after every step, including the first, so each step adds only
            // the time since the previous frame.
            lastFrameTime  = System.currentTimeMillis();
            invalidateSelf();
        } else {
            lastFrameTime = 0;
            elapsedTime = 0;
        }
        canvas.save();
        canvas.translate(getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        // flipped only changes the direction of rotation; at progress 1 both directions give a
        // half turn.
        canvas.rotate(progress * (flipped ? -180 : 180));
        canvas.drawLine(-ScreenUtils.dp2px(9), 0, ScreenUtils.dp2px(9) - ScreenUtils.dp2px(3) * progress, 0, paint);

        {
            // At progress 0 these give points (-9,±5) and (9,±5) in dp, two more bars. At progress
            // 1 the strokes run from (-1.5,-7) to (6.5,0.5) and from (-1.5,7) to (6.5,-0.5),
            // crossing just past the shaft tip, which has shortened to 6.
            float inClinationTopY = ScreenUtils.dp2px(5) * (1 - Math.abs(progress)) - ScreenUtils.dp2px(0.5f) * Math.abs(progress);
            float inClinationTopX = ScreenUtils.dp2px(9) - ScreenUtils.dp2px(2.5f) * Math.abs(progress);
            float outClinationTopY = ScreenUtils.dp2px(5) + ScreenUtils.dp2px(2) * Math.abs(progress);
            float outClinationTopX = -ScreenUtils.dp2px(9) + ScreenUtils.dp2px(7.5f) * Math.abs(progress);
            canvas.drawLine(outClinationTopX, -outClinationTopY, inClinationTopX, -inClinationTopY, paint
            );
            canvas.drawLine(
                    outClinationTopX, outClinationTopY, inClinationTopX, inClinationTopY, paint
            );
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return ScreenUtils.dp2px(44);
    }

    @Override
    public int getIntrinsicHeight() {
        return ScreenUtils.dp2px(44);
    }
}
