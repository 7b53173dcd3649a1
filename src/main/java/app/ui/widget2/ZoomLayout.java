/*
 * A RecyclerView that, once scaling is enabled, draws its children under a canvas translate and
 * scale. Users can pinch to zoom, double-tap to toggle zoom, and drag to pan while zoomed in. The
 * scale, translation and focus fields are shared by the scale listener, the double-tap listener,
 * the animator and the touch handler. Each of these updates the fields and calls invalidate, and
 * dispatchDraw applies them. While scale is above 1, translation is clamped between the measured
 * size minus the scaled size and 0. Only drawing is transformed; events reach the RecyclerView
 * unchanged.
 */
package app.ui.widget2;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;

@SuppressLint("ClickableViewAccessibility")
public class ZoomLayout extends RecyclerView {
    /**
     * 1 is the untransformed state; a pinch keeps it within minScale and maxScale.
     */
    public float scale;
    public float lastX;
    public float lastY;
    /**
     * Canvas offset in pixels applied before scaling; at or below 0 when zoomed in and clamped.
     */
    public float translateX;
    public float translateY;
    /**
     * Point in view coordinates that a zoom keeps in place on screen.
     */
    public float focusX;
    public float focusY;
    /**
     * Most negative translation allowed, e.g. width 1000 at scale 2 gives 1000 - 2000 = -1000.
     */
    public float minTranslateX;
    public float minTranslateY;
    public float maxScale;
    public float minScale;
    public float doubleTapScale;
    public float viewWidth;
    public float viewHeight;
    public ScaleGestureDetector scaleDetector;
    public GestureDetectorCompat gestureDetector;
    /**
     * -1 means no pointer is being tracked.
     */
    public int activePointerId = -1;
    /**
     * True while the animator runs or a pinch is in progress; panning in ACTION_MOVE is skipped
     * while it is set.
     */
    public boolean isAnimating = false;
    public int animDuration;
    public ValueAnimator animator;
    /**
     * Off by default; while false, drawing and touch handling fall through to RecyclerView.
     */
    public boolean scaleEnabled = false;

    public ZoomLayout(Context context) {
        super(context);
        init(null);
    }

    public final void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
    }

    public final void constrainTranslate() {
        float[] t = clampTranslate(translateX, translateY);
        translateX = t[0];
        translateY = t[1];
    }

    public final void init(AttributeSet attrs) {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetectorCompat(getContext(), new DoubleTapListener());
        maxScale = 2.0f;
        minScale = 0.5f;
        // Resting scale that double-tap and pinch release return to.
        doubleTapScale = 1.0f;
        scale = 1.0f;
        animDuration = 300;
    }

    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scaleFrom = scale;
            float scaleTo;
            // At rest, zoom to maxScale around the tap point; otherwise return to rest around the
            // point implied by the current translation.
            if (scaleFrom == doubleTapScale) {
                focusX = e.getX();
                focusY = e.getY();
                scaleTo = maxScale;
            } else {
                // Inverts translate = -focus * (scale - 1), e.g. scale 2 and translateX -300 give
                // focusX 300. At scale 1 the tap point is used instead of dividing by zero.
                focusX = scaleFrom == 1.0f ? e.getX() : -translateX / (scaleFrom - 1.0f);
                focusY = scale == 1.0f ? e.getY() : -translateY / (scale - 1.0f);
                scaleTo = doubleTapScale;
            }
            applyScaleAnimation(ZoomLayout.this, scaleFrom, scaleTo);
            // SimpleOnGestureListener returns false here, so this does not report the event as
            // consumed.
            return super.onDoubleTap(e);
        }
    }

    public final void animateScale(float from, float to) {
        if (animator == null) {
            initAnimator();
        }
        // A request made while an animation runs is dropped, not queued.
        if (animator.isRunning()) return;
        // Limits are computed for the target scale so the end position is clamped to end-state
        // bounds.
        minTranslateX = viewWidth - (viewWidth * to);
        minTranslateY = viewHeight - (viewHeight * to);
        float tranX = translateX;
        float tranY = translateY;
        float ds = to - from;
        // Keeps the focus fixed: from 1 to 2 with translateX 0 and focusX 300 ends at -300.
        // clampTranslate still sees scale equal to from, so zooming in from 1 is not clamped.
        float[] offset = clampTranslate(tranX - (focusX * ds), tranY - (ds * focusY));
        // The names are only keys read back with getAnimatedValue in the update listener.
        PropertyValuesHolder pvScale = PropertyValuesHolder.ofFloat("scale", from, to);
        PropertyValuesHolder pvX = PropertyValuesHolder.ofFloat("tranX", tranX, offset[0]);
        PropertyValuesHolder pvY = PropertyValuesHolder.ofFloat("tranY", tranY, offset[1]);
        animator.setValues(pvScale, pvX, pvY);
        animator.setDuration(animDuration);
        animator.start();
    }

    public final void initAnimator() {
        // Created once and reused; the listeners are attached only here.
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame writes scale and translation, then redraws with them.
                scale = (float) animation.getAnimatedValue("scale");
                applyTranslate(ZoomLayout.this, (float) animation.getAnimatedValue("tranX"), (float) animation.getAnimatedValue("tranY"));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }
        });
    }

    public final float[] clampTranslate(float x, float y) {
        // At or below scale 1 any translation is allowed; above it, each axis is held between its
        // minimum and 0.
        if (scale <= 1.0f) {
            return new float[]{x, y};
        } else {
            if (x > 0) {
                x = 0;
            } else if (x < minTranslateX) {
                x = minTranslateX;
            }
            if (y > 0) {
                y = 0;
            } else if (y < minTranslateY) {
                y = minTranslateY;
            }
            return new float[]{x, y};
        }
    }

    public static void applyTranslate(ZoomLayout layout, float x, float y) {
        layout.setTranslate(x, y);
    }

    public static void applyScaleAnimation(ZoomLayout layout, float from, float to) {
        layout.animateScale(from, to);
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float origScale = scale;
            // The factor is multiplicative, e.g. scale 1.5 times 1.6 is 2.4, clamped to maxScale
            // 2.0.
            scale *= detector.getScaleFactor();
            scale = Math.max(minScale, Math.min(scale, maxScale));
            minTranslateX = viewWidth - (viewWidth * scale);
            minTranslateY = viewHeight - (viewHeight * scale);
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            // Shifts translation so the point under the fingers stays put: scale 1 to 1.5 with
            // focusX 200 moves translateX by -100. No clamping happens here.
            applyTranslate(ZoomLayout.this, translateX + ((origScale - scale) * focusX), translateY + ((origScale - scale) * focusY));
            // Blocks single-finger panning for the rest of the pinch; cleared in onScaleEnd.
            isAnimating = true;
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Released at or below rest, the view animates back to doubleTapScale. A 0/0 focus at
            // scale 1 becomes NaN and is replaced by 0.
            if (scale <= doubleTapScale) {
                focusX = -translateX / (scale - 1.0f);
                focusY = -translateY / (scale - 1.0f);
                focusX = Float.isNaN(focusX) ? 0 : focusX;
                focusY = Float.isNaN(focusY) ? 0 : focusY;
                applyScaleAnimation(ZoomLayout.this, scale, doubleTapScale);
            }
            isAnimating = false;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (!scaleEnabled) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        // Translating before scaling keeps the translation in screen pixels while content scales
        // about the origin.
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Raw spec sizes, padding included, become the base for the pan limits.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event; either one reporting handling makes the result true.
        boolean isScale = scaleDetector.onTouchEvent(event);
        boolean needInvalidate = gestureDetector.onTouchEvent(event) || isScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int pointerIndex = event.getActionIndex();
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                lastX = x;
                lastY = y;
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                try {
                    // If the tracked id is gone, the index is invalid and getX throws; the catch
                    // then uses the first pointer's coordinates.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    if (!isAnimating) {
                        if (scale > 1.0f) {
                            float dx = x - lastX;
                            float dy = y - lastY;
                            setTranslate(translateX + dx, translateY + dy);
                            constrainTranslate();
                        }
                    }
                    invalidate();
                    // The last position is updated even when no pan happens, so the next delta
                    // does not jump.
                    lastX = x;
                    lastY = y;
                } catch (Exception ignored) {
                    float x = event.getX();
                    float y = event.getY();
                    if (!isAnimating) {
                        if (scale > 1.0f) {
                            // -1 is the reset value from UP and CANCEL; it skips the delta after a
                            // reset.
                            if (lastX != -1f) {
                                float dx = x - lastX;
                                float dy = y - lastY;
                                setTranslate(translateX + dx, translateY + dy);
                                constrainTranslate();
                            }
                        }
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clears tracking so the next gesture starts fresh.
                activePointerId = -1;
                lastX = -1f;
                lastY = -1f;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers and its position becomes the new base.
                    int newIndex = (pointerIndex == 0) ? 1 : 0;
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                    activePointerId = event.getPointerId(newIndex);
                }
                break;
            }
            default:
                break;
        }
        // RecyclerView still handles the event, so scrolling continues alongside panning.
        return super.onTouchEvent(event) || needInvalidate;
    }

    public void setEnableScale(boolean enableScale) {
        if (scaleEnabled == enableScale) {
            return;
        }
        scaleEnabled = enableScale;
        // Cancelling first ensures the isRunning check in animateScale does not drop the return to
        // scale 1.
        if (!enableScale && animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (!enableScale && scale != 1.0f) {
            float scaleFrom = scale;
            float scaleTo = 1.0f;
            animateScale(scaleFrom, scaleTo);
        }
    }
}
