/*
 * Draws a vertical strip of 29 index symbols and reports which one the finger is over.
 * onSizeChanged divides the height into equal sections, and onDraw centres each symbol in its
 * section. onTouchEvent maps the touch y to a section index, calls the listener when that index
 * changes, and calls it again when the finger lifts. selectedIndex links successive touch events
 * so that one symbol is not reported twice in a row.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义右侧 A~Z 检索视图
 */
public class LetterIndexView extends View {
    /**
     * Paint对象
     */
    public Paint paint;

    /**
     * 文字颜色：默认为灰色
     */
    public int textColor = 0xFF919091;

    /**
     * 触摸时的背景色
     */
    public int backgroundColor = 0xFFBFBFBF;

    /**
     * 文字大小：14dp
     */
    public float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, getResources().getDisplayMetrics());

    /**
     * 文字
     */
    public static final String[] LETTERS = {
            "↑", "☆", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"
    };

    /**
     * 控件宽度
     */
    public int viewWidth;
    /**
     * 每个字符所占高度
     */
    public float sectionHeight;

    /**
     * 当前点击到的字符位置
     */
    public int selectedIndex = -1;

    /**
     * Optional; without a listener the strip still tints on touch but records no selection.
     */
    public LetterUpdateListener listener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    /**
     * 获取选中的字符回调函数
     */
    public LetterUpdateListener getOnLetterUpdateListener() {
        return listener;
    }

    /**
     * 绘制字符
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < LETTERS.length; i++) {
            String letter = LETTERS[i];

            // 文字居中
            float xPos = viewWidth / 2.0f - paint.measureText(letter) / 2.0f;

            // 文字高度
            Rect bounds = new Rect();
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            int letterHeight = bounds.height();

            // yPos is the text baseline: half a section, plus half the glyph's bound height, plus
            // i sections. Example with sectionHeight 20 and a 10px glyph: index 2 ("A") is drawn
            // at 10 + 5 + 40 = 55.
            float yPos = sectionHeight / 2.0f + letterHeight / 2.0f + i * sectionHeight;

            // 绘制文字
            canvas.drawText(letter, (int) xPos, (int) yPos, paint);
        }

    }

    /**
     * 获取view对象大小
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = getMeasuredWidth();
        // Example: a 580px tall view gives 580 / 29 = 20px per symbol.
        sectionHeight = getMeasuredHeight() * 1.0f / LETTERS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchIndex;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // 获取选中字符下标
                touchIndex = (int) (event.getY() / sectionHeight);
                if (touchIndex >= 0 && touchIndex < LETTERS.length && touchIndex != selectedIndex) {
                    if (listener != null) {
                        listener.onLetterSelected(LETTERS[touchIndex]);
                        // The index is stored only after the listener is told, so a repeat within
                        // the same section is filtered out.
                        selectedIndex = touchIndex;
                    }
                }

                setBackgroundColor(backgroundColor);
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取选中字符下标
                touchIndex = (int) (event.getY() / sectionHeight);
                if (touchIndex >= 0 && touchIndex < LETTERS.length && touchIndex != selectedIndex) {
                    if (listener != null) {
                        listener.onLetterSelected(LETTERS[touchIndex]);
                        selectedIndex = touchIndex;
                    }
                }

                setBackgroundColor(backgroundColor);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 lets the next touch report its symbol even if it was the last
                // one selected; background 0 removes the tint on both lift and cancel.
                selectedIndex = -1;
                if (listener != null) {
                    listener.onTouchReleased();
                }

                setBackgroundColor(0);
                break;
        }

        // Returning true for every action keeps this view receiving the later move and up events
        // of the gesture.
        return true;
    }

    public void setOnLetterUpdateListener(LetterUpdateListener listener) {
        this.listener = listener;
    }

    public interface LetterUpdateListener {

        /**
         * 获取选中的字符
         */
        void onLetterSelected(String letter);

        /**
         * 手指离开屏幕
         */
        void onTouchReleased();

    }

}
