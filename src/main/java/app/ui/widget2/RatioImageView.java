/*
 * ImageView that can size one side from the other by a width-to-height ratio, tint its current
 * drawable with one color or a two-color state list, and clip itself to a rounded rectangle. The
 * ratio only applies during measuring, and the radius only through the outline provider installed
 * by setRadius. Placeholder and draw-text settings are only stored here through their setters.
 */
package app.ui.widget2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import app.netcache.asset.BackgroundStyleParser;

public class RatioImageView extends ImageView {
    /**
     * Width divided by height; 0 or any negative value turns ratio sizing off.
     */
    public float ratio;
    public int tintStart;
    public int tintEnd;
    /**
     * 0 by default, -1 from setDrawTextHolder(true), 1 from setDrawTextFirst, or any value from
     * setDrawTextLength.
     */
    public int drawTextMode = 0;
    public Drawable placeHolder;
    public float radius;
    public boolean customPlaceHolder = false;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    /**
     * A start color of 0 changes nothing. A nonzero start with a nonzero end applies a state list
     * from both colors, and otherwise a single tint. Only the drawable present now is tinted, so a
     * drawable set later is not.
     */
    public void setTint(int start, int end) {
        this.tintStart = start;
        this.tintEnd = end;
        if (this.tintStart != 0) {
            if (this.tintEnd != 0) {
                Drawable d = getDrawable();
                if (d != null) {
                    d.setTintList(BackgroundStyleParser.createColorStateList(start, end));
                }
            } else {
                Drawable d = getDrawable();
                if (d != null) {
                    d.setTint(tintStart);
                }
            }
        }
    }

    public final void applyAttributes(AttributeSet attrs) {
    }

    /**
     * Stores the end color without touching the drawable.
     */
    public void setTintActive(int tintEnd) {
        this.tintEnd = tintEnd;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int lr = getPaddingLeft() + getPaddingRight();
        int tb = getPaddingTop() + getPaddingBottom();
        // Padding is removed so the ratio applies to the content area, then added back when the
        // new spec is built.
        wSize -= lr;
        hSize -= tb;
        // Width fixed, height derived: a 280 px content width with ratio 1.5 gives 280 / 1.5 =
        // 186.67, and adding 0.5 before truncating rounds it to 187, plus vertical padding.
        if ((wMode == MeasureSpec.EXACTLY) && (hMode != MeasureSpec.EXACTLY) && (ratio > 0)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((wSize / ratio) + 0.5f) + tb, MeasureSpec.EXACTLY);
        } else if ((wMode != MeasureSpec.EXACTLY) && (hMode == MeasureSpec.EXACTLY) && (ratio > 0)) {
            // Height fixed, width derived: a 200 px content height with ratio 1.5 gives 300, plus
            // horizontal padding.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((hSize * ratio) + 0.5f) + lr, MeasureSpec.EXACTLY);
        }
        // When both sides are exact, neither is, or ratio is not positive, the specs pass through
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCustomPlaceHolder(boolean customPlaceHolder) {
        this.customPlaceHolder = customPlaceHolder;
    }

    public void setDrawTextFirst(boolean drawTextHolder) {
        this.drawTextMode = 1;
    }

    public void setDrawTextHolder(boolean drawTextHolder) {
        this.drawTextMode = drawTextHolder ? -1 : 0;
    }

    public void setDrawTextLength(int drawTextMode) {
        this.drawTextMode = drawTextMode;
    }

    public void setPlaceHolder(Drawable placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setRadius(float radiusDP) {
        // The provider is only rebuilt when the value changes.
        if (radiusDP != this.radius) {
            this.radius = radiusDP;
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int w = view.getWidth();
                    int h = view.getHeight();
                    // The radius field is read each time the outline is requested, so the corners
                    // follow the view's current size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }

    public void setRatio(float rh) {
        // No layout is requested here; the ratio takes effect at the next measure pass.
        this.ratio = rh;
    }
}
