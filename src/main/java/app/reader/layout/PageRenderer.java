/*
 * Draws one reader page onto a Canvas: the background bitmap, the page's TextLine rows, purchase
 * or retry buttons, the chapter-end navigation buttons and a page-number footer. It also records
 * the screen rectangle of each button it places so touch handling can hit-test them. Callers
 * construct a renderer with page geometry and lines, then supply a RenderStyle (paints, spacing,
 * bitmaps) and a ChapterInfo (VIP flag, prices, titles, footer callback) through the setters
 * before calling draw. draw moves to the main thread if needed; drawPage holds lock, empties all
 * hit rectangles, then picks a branch from pageState and the VIP flag. Several helpers borrow
 * paints from RenderStyle, change them temporarily and set them back, and some report button
 * impressions to StatService when shouldReport allows.
 */
package app.reader.layout;

import app.netcache.asset.ScreenUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;

import app.context2.AppContext;
import app.netcache.asset.NetworkUtil;
import app.netcache.asset.ToastUtil;
import app.prefs.UserManager;
import app.resources2.ColorRes;
import app.stat.StatService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 页面渲染器，负责将 {@link TextLine} 以及订阅相关按钮绘制到 Canvas 上。
 */
public class PageRenderer {
    static {
        new DecimalFormat("#0.0");
        new SimpleDateFormat("HH:mm");
    }

    /**
     * Passed as identifiers to the StatService reports in the purchase-button helpers; the
     * constructor does not set them.
     */
    @Deprecated
    public int bookId;
    @Deprecated
    public int chapterId;

    public List<String> lines;
    /**
     * Lines drawn by drawChapterLines in list order; a null or empty list makes drawPage skip the
     * whole text branch, including purchase options, indicator and footers.
     */
    public List<TextLine> textLines;
    /**
     * Extra vertical gap added after every text line, on top of the style's line or paragraph
     * spacing.
     */
    public float lineGap;

    /**
     * Supplies paints, spacing and bitmaps; drawPage brackets every full render with beginDrawing
     * and endDrawing, and the helpers change the Paint objects it returns only temporarily and
     * then put their color and size back.
     */
    public interface RenderStyle extends app.stat.PageListener {
        void beginDrawing();
        void endDrawing();
        /**
         * Flags used in this class: 1 for non-VIP body text, 8 for VIP body text, either combined
         * with 4 for titles, 8 for the chapter-end buttons, 16 for the footer and 32 for the
         * network-error message.
         */
        Paint getPaint(int flags);

        /**
         * 获取标题行相对上一行的纵向偏移
         */
        float getTopSpacing(boolean isVip);
        /**
         * Added to getBottomMargin to give the y from which the first text line's top spacing is
         * measured.
         */
        float getStatusSpacing();
        /**
         * Color of the decorative lines on both sides of the VIP notice in the purchase layouts.
         */
        int getTintColor();

        /**
         * 获取左边距
         */
        float getLeftMarginFor(boolean isVip);

        /**
         * 获取行距
         */
        float getLineSpacing();
        float getTitleLineSpacing();
        /**
         * Used as the spacing after a line that ends a paragraph, and as the gap between the
         * network-error message and its buttons.
         */
        float getChapterSpacing();
        /**
         * Space above each body line; also enters the vertical offset of the VIP notice in the
         * purchase layouts.
         */
        float getLeadingFor(boolean isVip);
        /**
         * Serves both as the starting offset at the top of the text and as the bottom inset that
         * purchase buttons sit on.
         */
        float getBottomMargin();
        /**
         * Distance from the page's bottom edge up to the footer baseline.
         */
        float getFooterSpacing();

        /**
         * 获取章节indicator图标
         */
        Bitmap getIndicatorBitmap();

        /**
         * 获取批量订阅图标
         */
        Bitmap getBatchIcon();

        /**
         * 页面背景位图
         */
        Bitmap getPageBitmap();

        /**
         * Selects the switch colors and the knob position in drawSubscribeOptions.
         */
        boolean isNightMode();
    }

    /**
     * Per-chapter data and callbacks; drawPage reads the VIP flag, chapter type and prices from
     * it, hands the block below the text to drawFooter, and calls reportPage once per render that
     * passes the null checks.
     */
    public interface ChapterInfo {
        /**
         * For non-VIP pages with layoutType other than 3 or 4, 0 selects the ad/paid button pair,
         * 2 the auto/batch/single subscribe layout, and any other value draws no purchase buttons.
         */
        int getChapterType();
        int getPageIndex();
        int getPageCount();

        /**
         * Called at the end of drawPage with the renderer's pageNum and chapterPos, in every
         * pageState branch.
         */
        void reportPage(int pageNum, int chapterPos);

        int getPrice();

        int getWholeBookPrice();

        /**
         * True shows all text lines and no purchase buttons; false limits text to 3 or 4 lines and
         * adds purchase options.
         */
        boolean isVip();
        /**
         * Draws into the block starting at blockStart and blockHeight pixels tall; its return
         * value is passed back unchanged through drawChapterFooter.
         */
        boolean drawFooter(float blockStart, float blockHeight, Canvas canvas, boolean isConfirm, int fromType);

        int getBuyStatus();

        String getStrategy();

        List<Integer> getDiscountIds();

        /**
         * Decides whether drawIndicator shows the indicator bitmap for this chapter and page
         * index.
         */
        boolean isHeaderVisible(int chapterIndex, int pageIndex);

        /**
         * Drawn in the footer to the right of the page number when non-null.
         */
        String getChapterTitle();

        String getLoadingHint();
    }

    /**
     * Page size in pixels; every layout coordinate in the drawing helpers is derived from width
     * and height.
     */
    public int width;
    public int layoutType; // 布局类型：3、4 时绘制购买全本
    /**
     * drawPage maps -1 to the network-error view, 0 to a blank page, 4 to the prev/next buttons
     * and any other value to text; 3 additionally lets the chapter footer draw.
     */
    public int pageState;
    /**
     * Numerator of the footer's page text, and must be at least 2 for drawChapterFooter to
     * delegate to ChapterInfo.
     */
    public int pageNum;
    /**
     * Only passed through to ChapterInfo.reportPage.
     */
    public int chapterPos;
    /**
     * Denominator of the footer's page text.
     */
    public int pageCount;
    public int height;
    /**
     * chapterIndex and pageIndex are passed to isHeaderVisible to decide whether the indicator is
     * drawn.
     */
    public int chapterIndex;
    public int pageIndex;

    // 点击区域
    public Rect payRect = null;
    public Rect autoSubRect = null;
    public Rect batchRect = null;
    public Rect extraRect = null;
    /**
     * Created lazily by the purchase helpers as an anti-aliased, left-aligned paint at 12dp text
     * size.
     */
    public TextPaint textPaint;
    public RectF bufferRect = null;
    public Rect secondaryRect = null;
    public Rect tertiaryRect = null;
    public Rect adRect = null;
    public Rect retryRect = null;
    public Rect auxRect = null;
    public Rect networkRect = null;
    public Rect indicatorRect = null;

    /**
     * Zero-length array used only as a monitor: the style and info setters, getChapterInfo and
     * drawPage all synchronize on it, so a style or info swap cannot land halfway through a
     * render.
     */
    public final byte[] lock = new byte[0];
    public ChapterInfo chapterInfo;
    public RenderStyle renderStyle;
    /**
     * Bound to the main looper; draw posts rendering to it when called from another thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Rect prevRect = null;
    public Rect nextRect = null;
    public void setLineGap(float lineGap) { this.lineGap = lineGap; }
    /**
     * Compared with each TextLine.mark; the default -2 highlights nothing unless a line carries
     * that mark.
     */
    public int highlightMark = -2; // 高亮显示的行标记

    /**
     * Both collaborator setters take lock, so they wait for any drawPage in progress to finish.
     */
    public void setRenderStyle(RenderStyle style) { synchronized(lock) { this.renderStyle = style; } }
    public void setChapterInfo(ChapterInfo info) { synchronized(lock) { this.chapterInfo = info; } }
    public void setPageState(int pageState) { this.pageState = pageState; }
    public void setHighlightMark(int highlightMark) { this.highlightMark = highlightMark; }
    public ChapterInfo getChapterInfo() { synchronized(lock) { return this.chapterInfo; } }

    /**
     * 构造只在切章时调用，传入所有必要渲染参数。
     */
    public PageRenderer(List<TextLine> pageLines,
                        int chapterIndex,
                        int pageIndex,
                        float lineGap,
                        int pageState,
                        int pageNum,
                        int chapterPos,
                        int pageCount,
                        int pageW,
                        int pageH,
                        int layoutType) {
        new Path();
        // Stores layout inputs only; drawPage returns without drawing anything until
        // setRenderStyle and setChapterInfo have both supplied non-null values.
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.lineGap = lineGap;
        this.textLines = pageLines;
        this.pageState = pageState;
        this.pageNum = pageNum;
        this.chapterPos = chapterPos;
        this.pageCount = pageCount;
        this.width = pageW;
        this.height = pageH;
        this.layoutType = layoutType;
    }

    /**
     * On the main thread the page is drawn synchronously; from any other thread drawPage is posted
     * to mainHandler and runs later, so this call returns before anything is drawn and the canvas
     * must still be usable when the main looper runs it.
     */
    public void draw(Canvas canvas, boolean enablePayAction, int fromType, boolean adEnabled) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawPage(canvas, enablePayAction, fromType, adEnabled);
        } else {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    drawPage(canvas, enablePayAction, fromType, adEnabled);
                }
            });
        }
    }

    public final void drawPage(Canvas canvas, boolean enablePayAction, int fromType, boolean adEnabled) {
        synchronized(lock) {
            // With a missing canvas or collaborator, nothing runs: no beginDrawing, no rect
            // clearing and no reportPage.
            if (canvas == null || this.chapterInfo == null || this.renderStyle == null) return;

            renderStyle.beginDrawing();
            // Empties every hit rectangle first so buttons from a previous render of this page
            // cannot be hit-tested once the layout changes.
            clearRects();

            // A VIP chapter shows all its lines and skips the purchase buttons.
            boolean isSubscribed = chapterInfo.isVip();

            // 绘制页面背景
            {
                Bitmap pageBm = renderStyle.getPageBitmap();
                // A recycled bitmap would throw when drawn, so it is skipped and the canvas keeps
                // whatever it already held.
                if (pageBm != null && !pageBm.isRecycled()) {
                    canvas.drawBitmap(pageBm, 0, 0, null);
                }
            }
            if (pageState != 4) {
                if (1 != pageState && -1 != pageState && pageState != 0) {
                    chapterInfo.getChapterTitle();
                } else {
                    chapterInfo.getLoadingHint();
                }
            }
            if (pageState == -1) {
                drawNetworkError(canvas);
            } else if (pageState == 0) {
                // 不绘制正文
            } else if (pageState == 4) {
                drawPrevNext(canvas, enablePayAction, fromType);
            } else {
                if (textLines == null || textLines.isEmpty()) {
                    // 没有文本行时不绘制
                } else {
                    // The returned y marks where the text ended and becomes the start of the
                    // chapter footer block.
                    float footerY = drawChapterLines(canvas, isSubscribed, enablePayAction, fromType);

                    // Non-VIP pages get purchase buttons: layoutType 3 or 4 shows the whole-book
                    // purchase regardless of chapter type; otherwise chapter type 0 or 2 picks the
                    // layout.
                    if (!isSubscribed) {
                        if (layoutType != 3 && layoutType != 4) {
                            int chapterType = chapterInfo.getChapterType();
                            if (chapterType == 0) {
                                drawFreeOptions(canvas, enablePayAction, fromType);
                            } else if (chapterType == 2) {
                                drawSubscribeOptions(canvas, enablePayAction, fromType);
                            }
                        } else {
                            drawBuyWholeOptions(canvas, enablePayAction, fromType);
                        }
                    }

                    // 绘制页脚
                    if (pageState == 3) {
                        // Only pageState 3 hands the space below the text to
                        // ChapterInfo.drawFooter, and drawChapterFooter further requires pageNum
                        // of 2 or more.
                        this.drawChapterFooter(footerY, canvas, enablePayAction, fromType);
                    }
                    // The indicator and the page footer are drawn on every page that has text
                    // lines, VIP or not.
                    drawIndicator(canvas);
                    drawPageFooter(canvas, isSubscribed);
                }
            }
            renderStyle.endDrawing();
            // Called after endDrawing for every state branch, including the error and blank pages.
            chapterInfo.reportPage(pageNum, chapterPos);
        }
    }

    /**
     * draw指示器
     */
    public final void drawIndicator(Canvas canvas) {
        // The rect is reset before the early returns, so a page without a visible header leaves it
        // empty and taps cannot match an old position.
        if (indicatorRect == null) {
            indicatorRect = new Rect(0, 0, 0, 0);
        } else {
            indicatorRect.setEmpty();
        }

        if (chapterInfo == null || canvas == null || renderStyle == null) return;
        
        if (chapterInfo.isHeaderVisible(chapterIndex, pageIndex)) {
            final Bitmap indicatorBmp = renderStyle.getIndicatorBitmap();
            if (indicatorBmp == null || indicatorBmp.isRecycled()) return;
            boolean isSubscribed = chapterInfo.isVip();
            float leftMargin = renderStyle.getLeftMarginFor(isSubscribed);
            // Right-aligned with the same inset as the text's left margin: width 1080, margin 48
            // and a 60-pixel bitmap give x = 972 and a rect from 972 to 1032, with its top at 0.
            int x = (int) (width - leftMargin - indicatorBmp.getWidth());
            indicatorRect.set(x, 0, x + indicatorBmp.getWidth(), 0 + indicatorBmp.getHeight());
            canvas.drawBitmap(indicatorBmp, indicatorRect.left, 0, null);
        }
    }
    
    public boolean isChapterEnd() {
        // True exactly for the state in which drawPage draws the prev/next buttons.
        return pageState == 4;
    }

    /**
     * 从第二页起由章节信息绘制正文之后的区域
     */
    public final boolean drawChapterFooter(float startY, Canvas canvas, boolean enablePayAction, int fromType) {
        // The block height is what remains below startY above the bottom margin: height 1920,
        // startY 800 and margin 40 give 1080. Pages numbered below 2 return false without calling
        // ChapterInfo.
        float bottomMargin = renderStyle.getBottomMargin();
        if (pageNum >= 2) {
            return chapterInfo.drawFooter(startY, height - startY - bottomMargin, canvas, enablePayAction, fromType);
        }
        return false;
    }

    public final void clearRects() {
        // setEmpty keeps each Rect object for reuse by the next layout; rects never created stay
        // null.
        if (autoSubRect != null) autoSubRect.setEmpty();
        if (payRect != null) payRect.setEmpty();
        if (batchRect != null) batchRect.setEmpty();
        if (extraRect != null) extraRect.setEmpty();
        if (bufferRect != null) bufferRect.setEmpty();
        if (retryRect != null) retryRect.setEmpty();
        if (auxRect != null) auxRect.setEmpty();
        if (networkRect != null) networkRect.setEmpty();
        if (indicatorRect != null) indicatorRect.setEmpty();
        if (adRect != null) adRect.setEmpty();
        if (secondaryRect != null) secondaryRect.setEmpty();
        if (tertiaryRect != null) tertiaryRect.setEmpty();
        if (prevRect != null) prevRect.setEmpty();
        if (nextRect != null) nextRect.setEmpty();
    }

    /**
     * 绘制本页文本行，并返回文本结束后的纵坐标。
     */
    @SuppressWarnings("unused")
    public final float drawChapterLines(Canvas canvas, boolean isSubscribed, boolean enablePayAction, int fromType) {
        // 章节标题和正文的不同边距和行距
        final float chapterTopMargin = renderStyle.getTopSpacing(isSubscribed);
        final float mainTopMargin = renderStyle.getLeadingFor(isSubscribed);
        final float chapterLineSpacing = renderStyle.getTitleLineSpacing();
        final float paragraphSpacing = renderStyle.getChapterSpacing();
        final float mainLineSpacing = renderStyle.getLineSpacing();
        final float bottomMargin = renderStyle.getBottomMargin();
        final float leftMargin = renderStyle.getLeftMarginFor(isSubscribed);
        
        // Each line adds its top spacing, draws at that baseline, then advances by line or
        // paragraph spacing plus lineGap. Example: margin 40 and status spacing 20 start at 60; a
        // title with top spacing 30 draws at 90, and with title line spacing 50 and lineGap 10 the
        // next line starts from 150.
        float startY = bottomMargin + renderStyle.getStatusSpacing();
        
        // VIP 显示全部行，否则按页面高度限制行数
        int maxAllowedLines;
        if (isSubscribed) {
            maxAllowedLines = textLines.size();
        } else {
            // Non-VIP pages show a short preview: 4 lines when the page is taller than 900 pixels,
            // otherwise 3, so a height of exactly 900 gives 3.
            maxAllowedLines = height > 900 ? 4 : 3;
        }
        
        int currentLine = 0;
        
        for (TextLine tl : textLines) {
            final Paint textPaint;
            if (tl.isTitle) {
                // 标题使用标题样式
                int paintType = 8;
                // Titles use the body flag of the current mode (8 for VIP, 1 otherwise) combined
                // with 4, giving paint 12 or 5.
                if (!isSubscribed) paintType = 1;
                textPaint = renderStyle.getPaint(paintType | 4);
                
                float lineY = startY + chapterTopMargin;
                // The highlighted line is drawn orange and the paint's previous color is put back,
                // because the same paint object is fetched again for the following lines.
                if (tl.mark == highlightMark) {
                    int oldColor = textPaint.getColor();
                    textPaint.setColor(0xFFFF9800); // 橙色高亮
                    canvas.drawText(tl.text, leftMargin, lineY, textPaint);
                    // A line that ends a paragraph is followed by paragraph spacing instead of the
                    // title line spacing.
                    startY = lineY + ((!tl.endsParagraph ? chapterLineSpacing : paragraphSpacing) + lineGap);
                    textPaint.setColor(oldColor);
                } else {
                    canvas.drawText(tl.text, leftMargin, lineY, textPaint);
                    float extraSpacing = !tl.endsParagraph ? chapterLineSpacing : paragraphSpacing;
                    startY = lineY + (extraSpacing + lineGap);
                }
            } else {
                // 正文使用普通样式
                int paintType = isSubscribed ? 8 : 1;
                // Body lines use paint 8 for VIP and 1 otherwise, with the same highlight and
                // spacing rules as titles but body leading and line spacing.
                textPaint = renderStyle.getPaint(paintType);
                
                float lineY = startY + mainTopMargin;
                if (tl.mark == highlightMark) {
                    int oldColor = textPaint.getColor();
                    textPaint.setColor(0xFFFF9800); // 橙色高亮
                    canvas.drawText(tl.text, leftMargin, lineY, textPaint);
                    startY = lineY + ((!tl.endsParagraph ? mainLineSpacing : paragraphSpacing) + lineGap);
                    textPaint.setColor(oldColor);
                } else {
                    canvas.drawText(tl.text, leftMargin, lineY, textPaint);
                    float extraSpacing = !tl.endsParagraph ? mainLineSpacing : paragraphSpacing;
                    startY = lineY + (extraSpacing + lineGap);
                }
            }
            
            // The counter includes title lines, so a title takes one slot of the 3 or 4 line
            // preview.
            if (++currentLine >= maxAllowedLines) {
                break;
            }
        }
        
        // y just past the last drawn line, after its trailing spacing.
        return startY;
    }

    /**
     * 绘制免费（有广告）与付费（无广告）订阅按钮组
     */
    public final void drawFreeOptions(Canvas canvas, boolean isStatField, int statType) {
        final Paint p = renderStyle.getPaint(1);
        // The purchase helpers share one pattern: borrow paint 1, save its color and text size,
        // lay buttons out from the page bottom upward, and restore color and size at the end.
        final int savedColor = p.getColor();
        final float savedTextSize = p.getTextSize();
        final float maxLeading = renderStyle.getLeadingFor(false);
        final float horizontalMargin = renderStyle.getLeftMarginFor(false);
        final float verticalMargin = renderStyle.getBottomMargin();
        // Sizes are given in dp and converted to pixels; at density 3 the 48dp button is 144
        // pixels high and the 16dp margin is 48.
        int standardMargin = ScreenUtils.dp2px(16);
        int btnHeight = ScreenUtils.dp2px(48);
        float fontSize14 = ScreenUtils.dp2px(14);
        float fontSize13 = ScreenUtils.dp2px(13);
        float arcFontSize = ScreenUtils.dp2px(18);
        float navFontSize = ScreenUtils.dp2px(12);

        // Integer division happens before the float conversion: an odd width such as 1081 gives
        // 540.
        float centerX = width / 2;
        ScreenUtils.dp2px(24);

        if (this.textPaint == null) {
            this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(navFontSize);
        }
        // The outlined button sits directly on the bottom margin; adRect spans the page between
        // the horizontal margins.
        float btnTop = height - verticalMargin - btnHeight;
        float btnBottom = height - verticalMargin;
        if (this.adRect == null) {
            this.adRect = new Rect(0, 0, 0, 0);
        }
        this.adRect.set((int) horizontalMargin, (int) btnTop, (int) (width - horizontalMargin), (int) btnBottom);
        p.setTextSize(fontSize14);
        p.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        Paint.FontMetrics fm = p.getFontMetrics();
        RectF buttonRectF = new RectF(this.adRect);
        canvas.drawRoundRect(buttonRectF, 18f, 18f, p);
        p.setStyle(Paint.Style.FILL);
        float textLeft = horizontalMargin + standardMargin;
        // Centers the glyphs vertically: ascent is negative, so with ascent -40 and descent 10 the
        // baseline sits 15 pixels below the button's middle. btnHeight / 2 is integer division.
        float textBaselineY = btnBottom - btnHeight / 2 + (-fm.descent - fm.ascent) / 2;
        String freeAdText = "免费订阅本章：0点";
        canvas.drawText(freeAdText, textLeft, textBaselineY, p);
        String adText = "有广告";
        float adTextWidth = p.measureText(adText);
        // Right-aligned so the right label keeps the same 16dp inner padding from the button edge
        // as the left label.
        canvas.drawText(adText, (float) width - horizontalMargin - standardMargin - adTextWidth, textBaselineY, p);
        // The filled button is placed 8dp (half the standard margin) above the outlined one.
        float payBtnTop = btnTop - standardMargin / 2;
        if (shouldReport(isStatField, statType)) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("chapterid", chapterId);
                extra.put("style", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatService.getInstance().reportComponentShow("button", "read", bookId, chapterId, "1", "no_pay", getSourceName(), this.chapterInfo.getDiscountIds());
        }
        if (this.payRect == null) {
            this.payRect = new Rect(0, 0, 0, 0);
        }
        this.payRect.set((int) horizontalMargin, (int) (payBtnTop - btnHeight), (int) (width - horizontalMargin), (int) payBtnTop);
        // 绘制充值/订阅按钮背景(主题色填充)
        p.setTextSize(fontSize14);
        // The style has been FILL since the outline was drawn, so this draws a solid button in the
        // primary color.
        int primaryColor = ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary);
        p.setColor(primaryColor);
        Paint.FontMetrics payFontMetrics = p.getFontMetrics();
        buttonRectF.set(this.payRect);
        canvas.drawRoundRect(buttonRectF, 18f, 18f, p);
        int balance = UserManager.getInstance().getTotalAssets();
        int chapterPrice = this.chapterInfo.getPrice();
        // The label depends on whether total assets cover the price: balance 50 and price 30 pick
        // the first label, balance 20 the recharge label; an equal balance counts as enough.
        String payLabel = balance >= chapterPrice ? "付费订阅本章：" : "充值订阅本章：";
        String offerText = payLabel + String.valueOf(chapterPrice) + " 点";
        p.setColor(Color.WHITE);
        float payTextY = payBtnTop - btnHeight / 2 + (-payFontMetrics.descent - payFontMetrics.ascent) / 2;
        canvas.drawText(offerText, textLeft, payTextY, p);
        String noAdText = "无广告";
        float noAdWidth = p.measureText(noAdText);
        canvas.drawText(noAdText, (float) width - horizontalMargin - standardMargin - noAdWidth, payTextY, p);
        // Baseline of the balance row, 16dp above the top edge of the filled button.
        float adBtnBottom = payBtnTop - btnHeight - standardMargin;
        if (shouldReport(isStatField, statType)) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("chapterid", chapterId);
                extra.put("style", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatService.getInstance().reportComponentShow("button", "read", bookId, chapterId, "1", "pay_sub", getSourceName(), this.chapterInfo.getDiscountIds());
        }
        // Restored before the balance row so it uses the borrowed paint's own color and size.
        p.setColor(savedColor);
        p.setTextSize(savedTextSize);
        String balanceLabel = "余额：";
        float balanceLabelWidth = p.measureText(balanceLabel);
        float balanceTextX = horizontalMargin;
        float balanceTextY = adBtnBottom;
        canvas.drawText(balanceLabel, balanceTextX, balanceTextY, p);
        float balanceValueX = balanceTextX + balanceLabelWidth;
        String balanceValue = String.valueOf(balance);
        float balanceValueWidth = p.measureText(balanceValue);
        p.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));
        canvas.drawText(balanceValue, balanceValueX, balanceTextY, p);
        p.setColor(savedColor);
        // The unit is drawn after the number with 10 extra pixels of space.
        float pointLabelX = balanceValueX + (balanceValueWidth + 10);
        canvas.drawText(" 点", pointLabelX, balanceTextY, p);
        float vipNoticeY = adBtnBottom;
        p.setTextSize(fontSize13);
        String vipNoticeText = "本章是 vip 章节 · 感谢支持作家和正版阅读";
        float vipNoticeWidth = p.measureText(vipNoticeText);
        p.setColor(savedColor);
        // The notice is lifted above the balance row by the body leading, 1.2 standard margins and
        // two 11dp steps; at density 3 with leading 30 that is 30 + 57.6 + 66 = 153.6 pixels
        // higher.
        float arcY = vipNoticeY - maxLeading - standardMargin * 1.2f - ScreenUtils.dp2px(11) - ScreenUtils.dp2px(11);
        String boldPrefix = "本章是 vip 章节 · ";
        float boldPrefixWidth = p.measureText(boldPrefix);
        float vipNoticeStartX = centerX - vipNoticeWidth / 2f;
        p.setTypeface(Typeface.DEFAULT_BOLD);
        // The prefix is 13 characters of the 24-character notice, so this call draws the prefix in
        // bold and the next draws the remaining 11 characters starting at the prefix width
        // measured before the typeface switch.
        canvas.drawText(vipNoticeText, 0, 13, vipNoticeStartX, arcY, p);
        p.setTypeface(Typeface.DEFAULT);
        canvas.drawText(vipNoticeText, 13, 24, vipNoticeStartX + boldPrefixWidth, arcY, p);
        int tintColor = renderStyle.getTintColor();
        p.setColor(tintColor);// 渲染两侧装饰线
        float leftLineEndX = vipNoticeStartX - horizontalMargin - arcFontSize;
        float lineLength = leftLineEndX < 0.0f ? 0.0f : leftLineEndX;
        boolean shouldDrawArc = ((double) lineLength) > 0.0d;
        if (shouldDrawArc) {
            Paint.FontMetrics arcFm = p.getFontMetrics();
            // Raises the line from the baseline by half of |ascent| minus half of |descent|, near
            // the middle of the 13dp text.
            float arcAreaHeight = Math.abs(arcFm.ascent) - Math.abs(arcFm.descent) / 2f;
            arcY = arcY - arcAreaHeight / 2f;
            float leftArcX = (vipNoticeStartX - lineLength) - arcFontSize;
            canvas.drawLine(leftArcX, arcY, leftArcX + lineLength, arcY, p);
            float rightArcX = centerX + vipNoticeWidth / 2f + arcFontSize;
            canvas.drawLine(rightArcX, arcY, rightArcX + lineLength, arcY, p);
        }
        p.setColor(savedColor);
        p.setTextSize(savedTextSize);
        if (shouldReport(isStatField, statType)) {
            // Sent once per eligible render, after the button impressions above.
            StatService.getInstance().reportChapterLessExpose(bookId);
        }
    }

    public final String getSourceName() {
        // Fixed value placed in the source field of the free-option impression reports.
        return "unknown";
    }

    public final boolean shouldReport(boolean flag, int refer) {
        // Reports only when the caller's flag is true and refer is 0, 1, 2 or 7; drawPage passes
        // enablePayAction and fromType here, so each redraw of an eligible page reports again.
        return flag && (refer == 0 || refer == 1 || refer == 7 || refer == 2);
    }

    /**
     * 绘制网络异常时的提示文字及"设置网络"、"重试"按钮
     *
     * @param canvas 画布对象
     */
    public final void drawNetworkError(Canvas canvas) {
        // 绘制提示文字
        Paint paint = renderStyle.getPaint(32);
        // These four paint fields are saved and restored at the end so the paint returned by
        // getPaint(32) keeps its settings for later callers.
        final Paint.Align savedAlign = paint.getTextAlign();
        final float savedTextSize = paint.getTextSize();
        final int savedColor = paint.getColor();
        final boolean savedSubpixel = paint.isSubpixelText();
        float lineSpacing = renderStyle.getChapterSpacing();
        // The message is chosen by the current connectivity check, so it can change between
        // redraws.
        String message = NetworkUtil.isConnected(app.core.AppContext.getContext()) ? "加载失败" : "网络未连接，请设置网络";
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centers on the font's top-to-bottom height: height 1920 and font height 60 put the
        // baseline at 930. The message uses the paint's existing alignment at x = width / 2.
        int textY = (height - fontHeight) / 2;
        canvas.drawText(message, width / 2, textY, paint);

        if (networkRect == null) {
            networkRect = new Rect(0, 0, 0, 0);
        }
        if (retryRect == null) {
            retryRect = new Rect(0, 0, 0, 0);
        }

        // 绘制"设置网络"和"重试"按钮
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScreenUtils.sp2px(16));
        int primaryColor = app.core.AppContext.getContext().getResources().getColor(ColorRes.reader_colorPrimary);
        paint.setColor(primaryColor);
        paint.setSubpixelText(true);
        float textBaseline = -(paint.getFontMetrics()).ascent;

        int buttonSpacing = ScreenUtils.dp2px(10);
        int buttonWidth = ScreenUtils.dp2px(120);
        int buttonHeight = ScreenUtils.dp2px(35);

        // 绘制"设置网络"按钮（左侧）
        int buttonLeft = width / 2 - buttonSpacing;
        // Buttons start below the message by the 16sp ascent plus the chapter spacing.
        int buttonTop = (int) (textY + textBaseline + lineSpacing);
        int buttonRight = buttonLeft - buttonWidth;
        int buttonBottom = buttonTop + buttonHeight;
        networkRect.set(buttonRight, buttonTop, buttonLeft, buttonBottom);
        canvas.drawRect(networkRect, paint);

        paint.setColor(Color.WHITE);
        // With CENTER alignment the text goes at the button midpoint; the baseline is top +
        // (height + ascent) / 2, e.g. a 105-pixel button and ascent 45 give top + 75.
        float settingsTextY = buttonTop + (buttonHeight + textBaseline) / 2;
        int settingsTextX = buttonRight + buttonWidth / 2;
        canvas.drawText("设置网络", settingsTextX, settingsTextY, paint);

        // 绘制"重试"按钮（右侧）
        int retryButtonLeft = width / 2 + buttonSpacing;
        int retryButtonTop = buttonTop;
        int retryButtonRight = retryButtonLeft + buttonWidth;
        int retryButtonBottom = buttonBottom;
        // Retry mirrors the settings button: 10dp right of center, the same width and the same
        // vertical span.
        retryRect.set(retryButtonLeft, retryButtonTop, retryButtonRight, retryButtonBottom);
        paint.setColor(primaryColor);
        canvas.drawRect(retryRect, paint);

        paint.setColor(Color.WHITE);
        float retryTextY = retryButtonTop + (buttonHeight + textBaseline) / 2;
        int retryTextX = retryButtonLeft + buttonWidth / 2;
        canvas.drawText("重试", retryTextX, retryTextY, paint);
        paint.setTextAlign(savedAlign);
        paint.setTextSize(savedTextSize);
        paint.setColor(savedColor);
        paint.setSubpixelText(savedSubpixel);
    }

    /**
     * 绘制自动订阅、批量订阅、订阅本章按钮
     */
    public final void drawSubscribeOptions(Canvas canvas, boolean isStatField, int statType) {
        final Paint p = renderStyle.getPaint(1);
        final int savedColor = p.getColor();
        final float savedTextSize = p.getTextSize();
        final float maxLeading = renderStyle.getLeadingFor(false);
        final float horizontalMargin = renderStyle.getLeftMarginFor(false);
        final float verticalMargin = renderStyle.getBottomMargin();
        int standardMargin = ScreenUtils.dp2px(16);
        int btnHeight = ScreenUtils.dp2px(48);
        float fontSize14 = ScreenUtils.dp2px(14);
        float switchWidth = ScreenUtils.dp2px(30);
        float switchHeight = ScreenUtils.dp2px(12);
        float arcRadius = ScreenUtils.dp2px(10);
        float fontSize13 = ScreenUtils.dp2px(13);
        float arcFontSize = ScreenUtils.dp2px(18);
        float navFontSize = ScreenUtils.dp2px(12);

        // getBatchIcon must return a bitmap here; its width and height are read below without a
        // null check.
        Bitmap batchIconBitmap = renderStyle.getBatchIcon();
        boolean isNightMode = renderStyle.isNightMode();

        float centerX = width / 2;
        ScreenUtils.dp2px(24);

        if (this.textPaint == null) {
            this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(navFontSize);
        }

        float btnTop = height - verticalMargin - btnHeight;
        float btnBottom = height - verticalMargin;

        // 自动订阅和批量订阅按钮在左右两列
        if (this.autoSubRect == null) {
            this.autoSubRect = new Rect(0, 0, 0, 0);
        }
        // The bottom row is split at width / 2: autoSubRect covers the left half from the margin,
        // batchRect the right half up to the margin.
        this.autoSubRect.set((int) horizontalMargin, (int) btnTop, width / 2, (int) btnBottom);

        float autoSubWidth = p.measureText("自动订阅");
        int halfMargin = standardMargin / 2;
        float flagRadius = switchHeight / 2f;
        Paint.FontMetrics fm = p.getFontMetrics();
        float lineHeight = -fm.descent - fm.ascent;
        float centerY = btnBottom - btnHeight / 2;
        float textBaselineY = centerY + lineHeight / 2;

        // Centers the text-plus-switch group inside the left half: that half's center is (2 *
        // margin + width) / 4, minus half the group width. Example: width 1080, margin 48, group
        // 300 gives (1080 + 96 - 600) / 4 = 144.
        float btnAutoX = ((float) width + horizontalMargin * 2 - (autoSubWidth + halfMargin + switchWidth) * 2) / 4;
        canvas.drawText("自动订阅", btnAutoX, textBaselineY, p);
        // 绘制开关
        float switchLeft = btnAutoX + autoSubWidth + halfMargin;
        // Night mode draws the track in a resource color; otherwise a half-transparent gray.
        int switchOnColor = isNightMode ? ContextCompat.getColor(AppContext.getContext(), ColorRes.red_dis) : 0x80999999;

        p.setColor(switchOnColor);
        RectF switchBg = new RectF(switchLeft, centerY - flagRadius, switchLeft + switchWidth, centerY + flagRadius);
        canvas.drawRoundRect(switchBg, flagRadius, flagRadius, p);
        float circleX;
        if (isNightMode) {
            // Night mode puts the knob at the right end in the track color; the other mode puts a
            // light gray knob at the left end. The 10dp knob radius exceeds the 6dp track
            // half-height.
            circleX = switchBg.right - arcRadius;
        } else {
            p.setColor(0xffE5E5E5);
            circleX = switchLeft + arcRadius;
        }
        canvas.drawCircle(circleX, centerY, arcRadius, p);
        if (shouldReport(isStatField, statType)) {
            StatService.getInstance().reportComponentShow("button", "read", bookId, chapterId, "0", "auto_sub", "", this.chapterInfo.getDiscountIds());
        }
        p.setColor(savedColor);
        // Stroke width 1 for the divider at width / 2, which spans the knob's diameter.
        p.setStrokeWidth(1);
        // 绘制垂直分隔线
        canvas.drawLine(width / 2, centerY - arcRadius, width / 2, centerY + arcRadius, p);
        // 计算批量订阅按钮

        if (this.batchRect == null) {
            this.batchRect = new Rect(0, 0, 0, 0);
        }
        this.batchRect.set(width / 2, (int) btnTop, (int) (width - horizontalMargin), (int) btnBottom);

        float batchTextWidth = p.measureText("批量订阅");
        float iconWidth = batchIconBitmap.getWidth();
        float batchTotalWidth = batchIconBitmap.getWidth() + halfMargin + batchTextWidth;
        // Centers icon plus text in the right half, whose center is (3 * width - 2 * margin) / 4.
        // Example: width 1080, margin 48, group 240 gives (3240 - 96 - 480) / 4 = 666.
        float btnBatchX = ((float) width * 3 - horizontalMargin * 2 - batchTotalWidth * 2) / 4;

        canvas.drawBitmap(batchIconBitmap, btnBatchX, centerY - batchIconBitmap.getHeight() / 2, p);
        // 批量文字起始位置
        float batchTextX = btnBatchX + iconWidth + halfMargin;
        p.setColor(savedColor);
        canvas.drawText("批量订阅", batchTextX, textBaselineY, p);
        if (shouldReport(isStatField, statType)) {
            StatService.getInstance().reportComponentShow("button", "read", bookId, chapterId, "0", "batch_sub", "", this.chapterInfo.getDiscountIds());
        }
        // The pay button sits 8dp above the auto/batch row.
        float payBtnTop = btnTop - halfMargin;

        // 支付按钮
        if (this.payRect == null) {
            this.payRect = new Rect(0, 0, 0, 0);
        }
        this.payRect.set((int) horizontalMargin, (int) (payBtnTop - btnHeight), (int) (width - horizontalMargin), (int) payBtnTop);

        p.setTextSize(fontSize14);
        p.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));

        RectF payRectF = new RectF(this.payRect);
        canvas.drawRoundRect(payRectF, 18f, 18f, p);

        int chapterPrice = this.chapterInfo.getPrice();
        int balance = UserManager.getInstance().getTotalAssets();
        // Balance at or above the price shows the plain label; below it shows the recharge
        // wording.
        String priceLabel = balance >= chapterPrice ? "订阅本章：" : "余额不足，充值订阅本章：";
        String priceText = priceLabel + String.valueOf(chapterPrice) + " 点";
        p.setColor(Color.WHITE);
        float priceTextWidth = p.measureText(priceText);
        // Unlike the free layout, the price text is centered horizontally on the button.
        float priceX = centerX - priceTextWidth / 2;
        Paint.FontMetrics priceFm = p.getFontMetrics();
        float priceBaselineY = payBtnTop - btnHeight / 2 + (-priceFm.descent - priceFm.ascent) / 2;
        canvas.drawText(priceText, priceX, priceBaselineY, p);
        if (shouldReport(isStatField, statType)) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("chapterid", chapterId);
                extra.put("style", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatService.getInstance().reportComponentShow("button", "read", bookId, chapterId, "0", "pay_sub", "", this.chapterInfo.getDiscountIds());
        }
        // 余额显示

        p.setColor(savedColor);
        p.setTextSize(savedTextSize);

        // The balance row baseline is 16dp above the pay button's top edge.
        float balanceTextY = payBtnTop - btnHeight - standardMargin;
        // 渲染"余额："文字
        String balanceLabel = "余额：";
        float balanceLabelWidth = p.measureText(balanceLabel);
        float balanceLabelX = horizontalMargin;
        canvas.drawText(balanceLabel, balanceLabelX, balanceTextY, p);
        // 绘制剩余金额数字
        float balanceValueX = balanceLabelX + balanceLabelWidth;
        String balanceText = String.valueOf(balance);
        float balanceTextWidth = p.measureText(balanceText);
        p.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));
        canvas.drawText(balanceText, balanceValueX, balanceTextY, p);
        // 绘制"点"文字
        p.setColor(savedColor);
        float pointTextX = balanceValueX + (balanceTextWidth + 10);
        canvas.drawText(" 点", pointTextX, balanceTextY, p);

        // VIP提示
        p.setTextSize(fontSize13);
        String vipHintText = "本章是 vip 章节 · 感谢支持作家和正版阅读";
        float vipHintWidth = p.measureText(vipHintText);
        p.setColor(savedColor);

        // Same offset rule and bold-prefix split as the notice in drawFreeOptions.
        float vipHintY = balanceTextY - maxLeading - standardMargin * 1.2f - ScreenUtils.dp2px(11) - ScreenUtils.dp2px(11);
        String boldText = "本章是 vip 章节 · ";
        float boldTextWidth = p.measureText(boldText);
        float halfVipWidth = vipHintWidth / 2;
        float vipHintX = centerX - halfVipWidth;

        p.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(vipHintText, 0, 13, vipHintX, vipHintY, p);
        p.setTypeface(Typeface.DEFAULT);
        canvas.drawText(vipHintText, 13, 24, vipHintX + boldTextWidth, vipHintY, p);

        // 绘制左右横线 - 使用主题色
        int lineColor = renderStyle.getTintColor();
        p.setColor(lineColor);
        // Clamped to zero so narrow pages, where the notice reaches the margins, draw no side
        // lines.
        float lineLength = vipHintX - horizontalMargin - arcFontSize;
        if (lineLength < 0.0f) {
            lineLength = 0.0f;
        }
        if (lineLength > 0.0f) {
            Paint.FontMetrics vipHintFm = p.getFontMetrics();
            float absAscent = Math.abs(vipHintFm.ascent);
            float absDescent = Math.abs(vipHintFm.descent);
            float vipHintHeight = absAscent - absDescent / 2;
            float vipHintCenterY = vipHintY - vipHintHeight / 2;
            // The left line ends 18dp before the notice; the right one starts 18dp after it and
            // extends the same length.
            float leftLineStartX = vipHintX - lineLength - arcFontSize;
            float leftLineEndX = leftLineStartX + lineLength;
            float rightLineEndX = centerX + halfVipWidth + arcFontSize;
            float rightLineStartX = rightLineEndX + lineLength;
            canvas.drawLine(leftLineStartX, vipHintCenterY, leftLineEndX, vipHintCenterY, p);
            canvas.drawLine(rightLineEndX, vipHintCenterY, rightLineStartX, vipHintCenterY, p);
        }
        p.setColor(savedColor);
        p.setTextSize(savedTextSize);
        if (shouldReport(isStatField, statType)) {
            // Exposure report for the subscribe layout, sent on every eligible render.
            StatService.getInstance().reportChapterLessExpose(bookId);
        }
    }

    /**
     * 购买全本的按钮
     */
    public final void drawBuyWholeOptions(Canvas canvas, boolean isStatField, int statType) {
        final Paint p = renderStyle.getPaint(1);
        final int savedColor = p.getColor();
        final float savedTextSize = p.getTextSize();
        final float maxLeading = renderStyle.getLeadingFor(false);
        final float horizontalMargin = renderStyle.getLeftMarginFor(false);
        final float verticalMargin = renderStyle.getBottomMargin();
        int standardMargin = ScreenUtils.dp2px(16);
        int btnHeight = ScreenUtils.dp2px(48);
        float fontSize14 = ScreenUtils.dp2px(14);
        float fontSize13 = ScreenUtils.dp2px(13);
        float arcFontSize = ScreenUtils.dp2px(18);
        float navFontSize = ScreenUtils.dp2px(12);

        float centerX = width / 2;
        ScreenUtils.dp2px(24);
        if (this.textPaint == null) {
            this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(navFontSize);
        }

        // 支付按钮
        float payBtnBottom = height - verticalMargin - ScreenUtils.dp2px(56.0F);
        if (this.payRect == null) {
            this.payRect = new Rect(0, 0, 0, 0);
        }
        // The button leaves 56dp free above the bottom margin: at density 3 with margin 40 on a
        // 1920 page the bottom is 1920 - 40 - 168 = 1712 and the top 144 pixels higher at 1568.
        float payBtnTop = payBtnBottom - btnHeight;
        this.payRect.set((int) horizontalMargin, (int) payBtnTop, (int) (width - horizontalMargin), (int) payBtnBottom);

        p.setTextSize(fontSize14);
        p.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));
        RectF payRectF = new RectF(this.payRect);
        canvas.drawRoundRect(payRectF, 18f, 18f, p);

        int balance = UserManager.getInstance().getTotalAssets();
        // The whole-book price replaces the chapter price; no balance comparison changes the label
        // here.
        int totalPrice = chapterInfo.getWholeBookPrice();
        StringBuilder priceBuilder = new StringBuilder();
        priceBuilder.append("购买全本：");
        priceBuilder.append(totalPrice);
        priceBuilder.append(" 点");
        String priceText = priceBuilder.toString();

        p.setColor(Color.WHITE);
        float priceTextWidth = p.measureText(priceText);
        // Price text centered horizontally and vertically on the button, using the same
        // ascent/descent centering as the other layouts.
        float priceX = centerX - priceTextWidth / 2;
        Paint.FontMetrics fm = p.getFontMetrics();
        float priceY = payBtnBottom - btnHeight / 2 + (-fm.descent - fm.ascent) / 2;
        canvas.drawText(priceText, priceX, priceY, p);

        p.setColor(savedColor);
        p.setTextSize(savedTextSize);
        // The balance row baseline is 16dp above the button top.
        float balanceY = payBtnTop - standardMargin;
        float balanceLabelWidth = p.measureText("余额：");
        canvas.drawText("余额：", horizontalMargin, balanceY, p);

        float curX = horizontalMargin + balanceLabelWidth;
        String balanceStr = String.valueOf(balance);
        float balanceValueWidth = p.measureText(balanceStr);
        p.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));
        canvas.drawText(balanceStr, curX, balanceY, p);

        p.setColor(savedColor);
        curX += balanceValueWidth + 10;
        canvas.drawText(" 点", curX, balanceY, p);
        // 渲染VIP提示

        p.setTextSize(fontSize13);
        String vipText = "本章是 vip 章节 · 感谢支持作家和正版阅读";
        float vipTextWidth = p.measureText(vipText);
        p.setColor(savedColor);

        // Same notice offset and 13/11 character bold split as the other purchase layouts.
        float vipY = balanceY - maxLeading - standardMargin * 1.2f - ScreenUtils.dp2px(11) - ScreenUtils.dp2px(11);
        String boldPrefix = "本章是 vip 章节 · ";
        float boldPrefixWidth = p.measureText(boldPrefix);
        float halfVipTextWidth = vipTextWidth / 2;
        float vipX = centerX - halfVipTextWidth;
        p.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(vipText, 0, 13, vipX, vipY, p);
        p.setTypeface(Typeface.DEFAULT);
        canvas.drawText(vipText, 13, 24, vipX + boldPrefixWidth, vipY, p);
        p.setColor(renderStyle.getTintColor());

        // Side lines follow the same clamp and 18dp gap rule; none are drawn when the notice
        // reaches the margins.
        float lineWidth = vipX - horizontalMargin - arcFontSize;
        if (lineWidth < 0) {
            lineWidth = 0;
        }
        if (lineWidth > 0) {
            Paint.FontMetrics vipFm = p.getFontMetrics();
            float absAscent = Math.abs(vipFm.ascent);
            float absDescent = Math.abs(vipFm.descent);
            float vipHeight = absAscent - absDescent / 2;
            float vipCenterY = vipY - vipHeight / 2;
            float leftLineX = vipX - lineWidth - arcFontSize;
            float rightLineX = centerX + halfVipTextWidth + arcFontSize;
            canvas.drawLine(leftLineX, vipCenterY, leftLineX + lineWidth, vipCenterY, p);
            canvas.drawLine(rightLineX, vipCenterY, rightLineX + lineWidth, vipCenterY, p);
        }
        // This layout sends no StatService reports.
        p.setColor(savedColor);
        p.setTextSize(savedTextSize);
    }

    /**
     * 绘制上一章、下一章按钮
     *
     * @param canvas Canvas对象，用于绘制
     */
    public final void drawPrevNext(Canvas canvas, boolean isStatField, int statType) {
        Paint paint = renderStyle.getPaint(8);
        renderStyle.getTintColor();
        // Color, size, stroke width and style are all changed below and restored at the end.
        final int savedColor = paint.getColor();
        final float savedTextSize = paint.getTextSize();
        final float savedStrokeWidth = paint.getStrokeWidth();
        final Paint.Style savedStyle = paint.getStyle();

        if (shouldReport(isStatField, statType)) {
            try {
                if (!TextUtils.isEmpty(null)) {
                    JSONObject extra = new JSONObject();
                    extra.put("strategy", this.chapterInfo.getStrategy());
                    extra.put("chapterid", chapterId);
                    extra.put("style", "1");
                    extra.put("buystatus", this.chapterInfo.getBuyStatus());
                    extra.put("subscribetype", this.chapterInfo.getChapterType());
                    List<Integer> discountIds = this.chapterInfo.getDiscountIds();
                    if (discountIds != null && !discountIds.isEmpty()) {
                        List<String> discountIdStrings = new ArrayList<>();
                        for (Integer id : discountIds) {
                            discountIdStrings.add(String.valueOf(id));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 按钮尺寸定义
        float btnMargin = ScreenUtils.dp2px(16);
        float btnWidth = ScreenUtils.dp2px(120);
        float btnHeight = ScreenUtils.dp2px(40);
        float btnSpacing = ScreenUtils.dp2px(12);
        float btnRadius = ScreenUtils.dp2px(8);

        // 计算按钮左右位置（考虑间距）
        float centerX = width / 2;

        // Buttons are drawn as 0.5dp outlines in the primary color.
        paint.setStrokeWidth(ScreenUtils.dp2px(0.5f));
        paint.setStyle(Paint.Style.STROKE);

        // 上一章按钮（左侧）
        if (prevRect == null) prevRect = new Rect();
        else prevRect.setEmpty();
        // Both buttons are 120dp wide with a 12dp gap on each side of center, 16dp from the top.
        // At width 1080 and density 3, prev spans 144 to 504 and next 576 to 936, both from y 48
        // to 168.
        prevRect.set((int) (centerX - btnSpacing - btnWidth), (int) btnMargin,
                (int) (centerX - btnSpacing), (int) (btnMargin + btnHeight));

        RectF rect = new RectF(prevRect);
        paint.setColor(ContextCompat.getColor(AppContext.getContext(), ColorRes.reader_colorPrimary));
        canvas.drawRoundRect(rect, btnRadius, btnRadius, paint);

        // 下一章按钮（右侧）
        if (nextRect == null) nextRect = new Rect();
        else nextRect.setEmpty();
        nextRect.set((int) (centerX + btnSpacing), (int) btnMargin,
                (int) (centerX + btnSpacing + btnWidth), (int) (btnMargin + btnHeight));

        // The RectF is reused for the next button; both share the same vertical span.
        rect.set(nextRect);
        canvas.drawRoundRect(rect, btnRadius, btnRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ScreenUtils.sp2px(15));

        // 绘制上一章按钮文字
        String prevText = "上一章";
        float prevTextWidth = paint.measureText(prevText);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fmAscent = fm.ascent;
        float fmDescent = fm.descent;
        float textHeight = -fmDescent - fmAscent;
        // Taken from rect, which now holds nextRect, so the value also fits the prev button.
        float centerY = rect.centerY();
        float translateY = textHeight / 2;
        // Centers the text in the prev button: its midpoint is centerX - 12dp - 60dp, and the text
        // starts half its width to the left of that.
        float prevTextX = centerX - btnSpacing - (btnWidth - prevTextWidth) / 2 - prevTextWidth;
        canvas.drawText(prevText, prevTextX, centerY + translateY, paint);

        // 绘制下一章按钮文字
        String nextText = "下一章";
        float nextTextWidth = paint.measureText(nextText);
        float nextTextX = centerX + btnSpacing + (btnWidth - nextTextWidth) / 2;
        canvas.drawText(nextText, nextTextX, centerY + translateY, paint);
        // Restores the borrowed paint for other users of getPaint(8).
        paint.setColor(savedColor);
        paint.setTextSize(savedTextSize);
        paint.setStrokeWidth(savedStrokeWidth);
        paint.setStyle(savedStyle);
    }

    /**
     * 在页面底部绘制页码和章节标题
     *
     * @param canvas       页面画布
     * @param usePriceFlag 是否使用价格相关绘制模式
     */
    public final void drawPageFooter(Canvas canvas, boolean usePriceFlag) {
        Paint footerPaint = renderStyle.getPaint(16);

        // usePriceFlag receives drawPage's VIP flag and only selects the left margin.
        float leftMargin = renderStyle.getLeftMarginFor(usePriceFlag);
        float footerOffset = renderStyle.getFooterSpacing();
        chapterInfo.getPageIndex();
        chapterInfo.getPageCount();
        // Page text such as 3/12 from pageNum and pageCount, drawn at the left margin with its
        // baseline getFooterSpacing above the bottom edge.
        String indicatorSuffix = pageNum + "/" + pageCount;

        float indicatorWidth = footerPaint.measureText(indicatorSuffix);
        canvas.drawText(indicatorSuffix, leftMargin, height - footerOffset, footerPaint);

        float gapSpacing = ScreenUtils.dp2px(16f);
        // The chapter title follows the page text after a 16dp gap on the same baseline.
        if (chapterInfo != null && chapterInfo.getChapterTitle() != null) {
            float titleOffset = leftMargin + indicatorWidth + gapSpacing;
            canvas.drawText(chapterInfo.getChapterTitle(), titleOffset, height - footerOffset, footerPaint);
        }
    }
}
