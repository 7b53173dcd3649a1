/*
 * Animates a vertical slide: one page stays fixed full-screen while the other is drawn as a strip
 * whose bottom edge, drawTop, follows the finger, with a short gradient shadow below that edge.
 * drawPage derives drawTop from touchY and dragPoint.y according to the direction. startAnimation
 * scrolls dragPoint.y until drawTop reaches the full height or zero, with a duration proportional
 * to the distance.
 */
package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class SlidePageView extends PageAnimation {

    /**
     * topRect is the source rectangle in the moving bitmap and bottomRect the destination on
     * screen; drawPage changes only topRect.top and bottomRect.bottom.
     */
    public Rect topRect;
    public Rect bottomRect;
    public GradientDrawable shadowDrawable;

    public SlidePageView(Bitmap curBitmap, Bitmap nextBitmap,
                          int screenWidth, int screenHeight, View touchView){
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView);
        // 初始化翻页矩形
        topRect = new Rect(0,0, viewWidth, viewHeight);
        bottomRect = new Rect(0,0, viewWidth, viewHeight);

        // 初始化阴影
        int[] mShadowColors = new int[]{0x66000000, 0x00000000};
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mShadowColors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Draws a 20-unit gradient band starting at drawTop, just below the moving page's bottom edge.
     */
    public void drawFoldShadow(int drawTop, Canvas canvas){
        shadowDrawable.setBounds(0, drawTop, viewWidth, drawTop + 20);
        shadowDrawable.draw(canvas);
    }

    @Override
    public void drawPage(Canvas canvas) {
        int drawTop = 0;
        Bitmap bitmap;
        if (getDirection().equals(Direction.next)){
            // Example: height 1600, touchY 1000 and dragPoint.y 400 give drawTop 1000, so rows
            // 600–1600 of nextBitmap fill screen rows 0–1000.
            drawTop = (int) (viewHeight - touchY + dragPoint.y);
            // 不能超出屏幕
            drawTop = drawTop > viewHeight ? viewHeight : drawTop;

            topRect.top = viewHeight - drawTop;
            bottomRect.bottom = drawTop;
            // 这里解释下，topRect.top 指的是距离图片顶部的距离
            // bottomRect.bottom 指的是距离底部图片的上部距离
            canvas.drawBitmap(curBitmap, 0, 0, null);
            bitmap = nextBitmap;
        }
        else {
            // For prev, drawTop is how far dragPoint.y has moved past touchY, clamped at 0.
            drawTop = (int) (dragPoint.y - touchY);
            drawTop = drawTop < 0 ? 0 : drawTop;
            topRect.top = viewHeight - drawTop;
            bottomRect.bottom = drawTop;
            // 这里解释下，topRect.top 指的是距离图片顶部的距离
            // bottomRect.bottom 指的是距离底部图片的上部距离
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            bitmap = curBitmap;
        }

        canvas.drawBitmap(bitmap, topRect, bottomRect, null);
        drawFoldShadow(drawTop, canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        Bitmap bitmap = isCancelled() ? nextBitmap : curBitmap;
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public void startAnimation() {
        int dy;
        // dx 水平方向滚动的距离，负值会使滚动向左滚动
	    int dx = 0;

        if (getDirection().equals(Direction.next)){
            if (isCancelled()){
                // When cancelled, dy scrolls by the rest of the height so drawTop reaches
                // viewHeight. Otherwise dy = -drawTop brings drawTop back to 0.
                int drawTop = (int) (viewHeight - touchY + dragPoint.y);
                int actualDrawTop =  drawTop > viewHeight ? viewHeight : drawTop;
                int restHeight = viewHeight - actualDrawTop;
                dy = restHeight;
            } else {
                int drawTop = (int) (viewHeight - touchY + dragPoint.y);
                dy = -drawTop;
            }
        }
        else {
            if(!isCancelled()){
                // If not cancelled, drawTop ends at viewHeight. If cancelled, dragPoint.y ends at 0.
                int restHeight = (int) (viewHeight - (dragPoint.y - touchY));
                dy = restHeight;
            } else {
                dy = (int) -dragPoint.y;
            }
        }
        // 根据距离算速度
        int duration = Math.abs(dy)*400/viewHeight;
        scroller.startScroll(0, (int) dragPoint.y, dx, dy, duration);
    }
}
