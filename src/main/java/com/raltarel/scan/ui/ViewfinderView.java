/*
 * Draws the scan overlay above the camera preview: a dimmed mask around a centered framing
 * rectangle, corner bitmaps, a laser bitmap sweeping down the frame and a label under it. The
 * frame is computed once by getFramingRect from the display width and the view height that
 * onMeasure stores in the static measuredHeight. startScanAnimation drives scanProgress, and each
 * update repaints only the frame area, which onDraw reads to place the laser.
 */
package com.raltarel.scan.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import app.tts.res.DrawableIds;

public final class ViewfinderView extends View {

    /**
     * Static, so it is shared by every instance; it stays 0 until the first onMeasure.
     */
    public static int measuredHeight;

    /**
     * Takes five eighths of value and clamps it to [min, max], with min checked first: value 1080
     * gives 675, which max 615 lowers to 615; value 300 gives 187, which is raised to min 240.
     */
    public static int clampDimension(int value, int min, int max) {
        int v = (int) ((float) value * 5.0f / 8.0f);
        if (v <= min) {
            return min;
        }
        return (v >= max) ? max : v;
    }

    public final void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = Color.parseColor("#7F000000");
        labelColor = Color.parseColor("#BFFFFFFF");
        cornerLeftBottom = ((BitmapDrawable) getResources().getDrawable(DrawableIds.scan_icon_zx_lb)).getBitmap();
        cornerRightBottom = ((BitmapDrawable) getResources().getDrawable(DrawableIds.scan_icon_zx_rb)).getBitmap();
        cornerLeftTop = ((BitmapDrawable) getResources().getDrawable(DrawableIds.scan_icon_zx_lt)).getBitmap();
        cornerRightTop = ((BitmapDrawable) getResources().getDrawable(DrawableIds.scan_icon_zx_rt)).getBitmap();
        laserBitmap = ((BitmapDrawable) getResources().getDrawable(DrawableIds.scan_icon_zx_laser)).getBitmap();
        // With an empty label, labelWidth measures 0, so onDraw places the text start exactly at
        // the horizontal center.
        labelText = "";

        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        paint.setTextSize(labelTextSize);
        labelWidth = paint.measureText(labelText);

        labelOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    }

    public String labelText;
    public int labelOffset;
    public float labelTextSize;
    public float labelWidth;
    public Paint paint;
    public Bitmap cornerLeftTop;
    public Bitmap cornerRightTop;
    public Bitmap cornerLeftBottom;
    public Bitmap cornerRightBottom;
    public int labelColor;
    public int maskColor;
    public Bitmap laserBitmap;
    public float scanProgress;
    public ValueAnimator scanAnimator;
    public Rect currentFramingRect;
    public Rect laserRect = new Rect();
    public Rect framingRectCache;

    public ViewfinderView(Context context) {
        super(context);
        initResources();
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Builds the animator once and reuses it; a call while it is running does nothing, and a call
     * after stopScanAnimation restarts it from 0.
     */
    public void startScanAnimation() {
        if (scanAnimator == null) {
            // Ending at 0.99 keeps the laser top just inside the frame at the end of each pass.
            scanAnimator = ValueAnimator.ofFloat(0.0f, 0.99f);
            scanAnimator.setDuration(2500).setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setInterpolator(new LinearInterpolator());

            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scanProgress = ((Float) animation.getAnimatedValue()).floatValue();
                    if (currentFramingRect != null) {
                        // Only the frame plus 6 pixels on each side is repainted; postInvalidate
                        // may be called off the UI thread.
                        postInvalidate(currentFramingRect.left - 6, currentFramingRect.top - 6, currentFramingRect.right + 6, currentFramingRect.bottom + 6);
                    }
                }
            });
        } else if (scanAnimator.isStarted()) {
            return;
        }
        scanAnimator.start();
    }

    public void stopScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    /**
     * Computed once, then returned from the cache on every call. Width follows the display width
     * and height follows measuredHeight, each through clampDimension with min 240 and a max of 57%
     * of the screen width or 28.75% of the screen height. Example: display width 1080, screen
     * height 1920 and measuredHeight 1600 give width 615, height 552, left 232 and top 524 minus
     * 30dp.
     */
    public synchronized Rect getFramingRect() {
        if (framingRectCache == null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Point displaySize = size;
            // The display height is replaced by the view's measured height, so a rect first
            // requested before onMeasure uses 0.
            displaySize.y = measuredHeight;
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int maxHeight = (int) (metrics.heightPixels * 0.2875);
            int maxWidth = (int) (metrics.widthPixels * 0.57);

            int width = clampDimension(displaySize.x, 240, maxWidth);
            int height = clampDimension(displaySize.y, 240, maxHeight);

            int left = (displaySize.x - width) / 2;
            int top = (displaySize.y - height) / 2 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

            framingRectCache = new Rect(left, top, left + width, top + height);
        }
        return framingRectCache;
    }


    @SuppressLint({"DrawAllocation"})
    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(maskColor);
        currentFramingRect = getFramingRect();

        // Four mask bands cover the areas above, left of, right of and below the frame; the +1
        // keeps the frame's right and bottom edge pixels unmasked.
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) currentFramingRect.top, paint);
        canvas.drawRect(0.0f, (float) currentFramingRect.top, (float) currentFramingRect.left, (float) (currentFramingRect.bottom + 1), paint);
        canvas.drawRect((float) (currentFramingRect.right + 1), (float) currentFramingRect.top, (float) width, (float) (currentFramingRect.bottom + 1), paint);
        canvas.drawRect(0.0f, (float) (currentFramingRect.bottom + 1), (float) width, (float) height, paint);
        canvas.drawBitmap(cornerLeftTop, (float) currentFramingRect.left, (float) currentFramingRect.top, (Paint) null);
        // Right and bottom corners are shifted by their bitmap size so they sit inside the frame's
        // edges.
        canvas.drawBitmap(cornerRightTop, (float) ((currentFramingRect.right - cornerRightTop.getWidth()) + 1), (float) currentFramingRect.top, (Paint) null);
        canvas.drawBitmap(cornerLeftBottom, (float) currentFramingRect.left, (float) ((currentFramingRect.bottom - cornerLeftBottom.getHeight()) + 1), (Paint) null);
        canvas.drawBitmap(cornerRightBottom, (float) ((currentFramingRect.right - cornerRightBottom.getWidth()) + 1), (float) ((currentFramingRect.bottom - cornerRightBottom.getHeight()) + 1), (Paint) null);
        laserRect.left = currentFramingRect.left;
        laserRect.right = currentFramingRect.right;
        // The laser top moves down from the frame top by frame height times scanProgress: top 400,
        // height 300 and progress 0.5 give 550; the bitmap is stretched to the frame width and
        // keeps its own height.
        laserRect.top = (int) (((float) currentFramingRect.top) + (((float) (currentFramingRect.bottom - currentFramingRect.top)) * scanProgress));
        laserRect.bottom = laserRect.top + laserBitmap.getHeight();
        canvas.drawBitmap(laserBitmap, (Rect) null, laserRect, (Paint) null);
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        // Centered on the view width, with the baseline labelOffset below the frame.
        canvas.drawText(labelText, ((float) (getWidth() / 2)) - (labelWidth / 2.0f), (float) (currentFramingRect.bottom + labelOffset), paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
    }
}
