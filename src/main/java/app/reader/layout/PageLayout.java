/*
 * Lays out chapter text into screen-sized pages and moves a reader view through them page by page
 * and chapter by chapter. Chapter text is broken into lines with titlePaint.breakText against
 * contentWidth and stacked against contentHeight into PageRenderer pages, which are stored in
 * ChapterLayout objects in the chapters list. Navigation keeps currentPage and currentChapter,
 * remembers the one before in previousPage and previousChapter, and swapPage draws the old page on
 * backCanvas and the new one on pageCanvas before asking the host to repaint. textPaint and
 * titlePaint are shared and reconfigured by style flags that are cached, so every measurement
 * depends on which style was applied last. The class also implements PageRenderer.RenderStyle,
 * handing its measured sizes, paint and bitmaps to the pages it builds.
 */
package app.reader.layout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import app.core.AppContext;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.netcache.asset.ScreenUtils;
import app.base.res.R;
import app.reader.model.BookInfo;
import app.reader.model.Mark;
import app.pageflip.PageFlipLayout;
import app.stat.PageListener;
import app.prefs.AppSettings;
import app.prefs.ReaderSettings;
import app.security.TextConverter;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds layout metrics, the chapter list and the navigation cursor for one book; the methods that
 * parse or resize (parseChapter, buildChapter, setFontSize) lock on this instance.
 */
public class PageLayout implements PageRenderer.RenderStyle {

    // UC font from assets
    public static Typeface typeface = Typeface.createFromAsset(AppContext.getContext()
            .getAssets(), "ucfont.ttf");
    public ObserverHandler eventSink;
    /**
     * Set by beginDrawing and cleared by endDrawing; the openChapter methods also clear it when
     * they have nothing to open.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public PageFlipLayout.PageLoadListener pageListener;
    /**
     * Chapters in reading order; navigation finds the current chapter with indexOf, so positions
     * are by identity and shift when a chapter is inserted at the front.
     */
    public ArrayList<ChapterLayout> chapters;

    public String bookName;
    public Canvas pageCanvas;
    public Canvas backCanvas;
    public LayoutHost host;

    public Paint textPaint;
    public Paint titlePaint;
    @Deprecated
    public int progressState;
    public BookInfo bookInfo;

    /**
     * Despite the name, this value is used vertically: it is subtracted twice from the view height
     * for contentHeight and is returned as the bottom margin.
     */
    public float horizontalPadding;
    /**
     * Set by setIndent to a whole multiple of one ideographic space width at style 8, so
     * full-width characters fill a line exactly.
     */
    public float contentWidth;
    /**
     * Vertical room for text; page breaking and line-gap computation compare the running height
     * against it.
     */
    public float contentHeight;
    public float leftPadding;
    public float rightPadding;
    public float lineHeight;
    public float titleLineHeight;
    public float subTitleLineHeight;
    public float tinyLineHeight;
    public float lineSpacing;
    public float textSize;
    public float textSizeSmall;
    public float smallTextSize;  //小字号
    public float centerTextSize;
    public float paragraphSpacing;
    public float chapterSpacingMin;
    public float chapterSpacingMax;
    public float statusBarHeight;
    public float titleSpacing;
    public float minSpacing;
    public float maxSpacing;
    public float statusMargin;

    public int viewWidth;
    public int viewHeight;
    /**
     * Last style given to applyTextStyle; a call with the same value returns early, so -1 forces
     * the next call to reconfigure the paint.
     */
    public int currentStyleFlag;
    public int titleStyleFlag;
    public int textColor;
    /**
     * Text color lightened by 75 per channel, used for small status text (style 0x10).
     */
    public int tintColor;
    public int themeStatusColor;

    public Bitmap bgBitmap;
    /**
     * Full-view RGB_565 canvas target holding the theme background; created once and reused until
     * recycled.
     */
    public Bitmap pageBitmap;
    public Bitmap nightBitmap;

    public Mark styleConfig;
    public PageRenderer currentPage;
    /**
     * The page shown before the last move; notifyPageChange(true) restores it.
     */
    public PageRenderer previousPage;
    public ChapterLayout currentChapter;
    public ChapterLayout previousChapter;

    /**
     * Divisor for the reading percentage in updateReadRecord.
     */
    public int totalLength;

    /**
     * Formats the timestamp that updateReadRecord stores on bookInfo.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * host must be non-null: its canvases and size are read at once, and initPageBitmap calls
     * host.setStatusBarColor without a check.
     */
    public PageLayout(String mark, String bookName, LayoutHost host, PageFlipLayout.PageLoadListener listener) {
        new SparseArray<>();
        new AtomicInteger(0);
        new Comparator<Float>() {
            @Override
            public int compare(Float first, Float second) {
                if (first > second) {
                    return -1;
                }
                if (first < second) {
                    return 1;
                }
                return 0;
            }
        };

        this.bookName = bookName;
        if (this.bookName == null) {
            this.bookName = "";
        }

        // The canvases and view size are taken once here; later size changes of the host are not
        // picked up.
        pageCanvas = host.getPageCanvas();
        backCanvas = host.getBackCanvas();
        this.host = host;
        chapters = new ArrayList();
        pageListener = listener;

        viewWidth = host.getViewWidth();
        viewHeight = host.getViewHeight();

        // Order matters: the theme sets textColor and tintColor first, the paints must exist
        // before initDimensions calls applyTextStyle, and initDimensions then measures line
        // heights with them.
        initPageBitmap(false);
        initTextPaint();
        initTitlePaint();
        initDimensions();
    }

    public PageRenderer getCurrentPage() {
        return currentPage;
    }

    /**
     * True while the current chapter has pages left, or when on its last page and hasNextChapter
     * allows moving on; false when either cursor is unset.
     */
    public boolean hasNextPage() {
        if (currentChapter == null || currentPage == null) {
            String param = "currentChapter or currentPage invalid:" + currentChapter + " " + currentPage;
            return false;
        } else {
            // pageNum is 1-based, so pageNum == pageCount means the last page; going further
            // needs the next chapter.
            if (currentPage.pageNum >= currentPage.pageCount) {
                if (hasNextChapter()) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean hasNextChapter() {
        if (chapters != null && chapters.size() != 0) {
            // If currentChapter is not in the list indexOf gives -1, which passes the test
            // whenever the list is non-empty, so nextPage would then open chapter 0.
            int index = chapters.indexOf(currentChapter);
            if (index < chapters.size() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of hasNextPage: page 1 can only go back when an earlier chapter exists.
     */
    public boolean hasPrevPage() {
        if (currentChapter == null || currentPage == null) {
            String param = "currentChapter or currentPage invalid" + currentChapter + " " + currentPage;
            return false;
        } else {
            if (currentPage.pageNum <= 1) {
                if (hasPrevChapter()) {
                    return true;
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Needs the current chapter at index 1 or later; a chapter missing from the list gives -1 and
     * false.
     */
    public boolean hasPrevChapter() {
        if (chapters != null && chapters.size() != 0) {
            int index = chapters.indexOf(currentChapter);
            if (index > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With restore true, undoes the last move by making previousPage current again; with false,
     * reports the move to pageListener.
     */
    public void notifyPageChange(boolean restore) {
        if (restore) {
            if (pageCanvas == null || backCanvas == null || host == null) {
                return;
            }

            boolean canBack = false;
            if (currentPage != null && previousPage != null) {
                // Pages are compared by their chapter info object, so the chapter is rolled back
                // only when the move crossed a chapter boundary.
                if (currentPage.getChapterInfo() != previousPage.getChapterInfo()) {
                    canBack = true;
                }
            }

            // previousPage is left as is, so after a restore both fields point at the same page.
            currentPage = previousPage;
            if (previousChapter != null && canBack) {
                currentChapter = previousChapter;
            }
        } else {
            // Reports a chapter change as (index, chapter count); for example, moving from chapter
            // 2 to 3 of 10 calls onPageLoaded(3, 10).
            if (currentChapter != previousChapter
                    && previousChapter != null
                    && pageListener != null) {
                int index = chapters.indexOf(currentChapter);
                pageListener.onPageLoaded(index, chapters.size());
            }

            // Reports the 1-based page number and the page count of the chapter now shown.
            if (currentPage != previousPage && currentPage != null && pageListener != null) {
                pageListener.onLoadProgress(currentPage.pageNum, currentPage.pageCount);
            }
        }
    }

    /**
     * Moves one page forward; at the last page it opens the first page of the next chapter
     * instead, which also updates previousChapter and posts the chapter event.
     */
    public void nextPage() {
        if (!hasNextPage()) {
            return;
        }

        if (currentPage.pageNum >= currentPage.pageCount) {  //翻章
            int index = chapters.indexOf(currentChapter);
            ChapterLayout chapter = chapters.get(index + 1);
            openChapterFirstPage(chapter);
        } else {  //翻页
            previousPage = currentPage;
            // With a 1-based pageNum, items.get(pageNum) is the following page: page 3 sits at
            // index 2, so index 3 is page 4.
            currentPage = currentChapter.getItems().get(currentPage.pageNum);
            swapPage(previousPage, currentPage);

            // Only in-chapter moves refresh the read record; the chapter-change branch does not
            // call it.
            updateReadRecord();
        }
    }

    /**
     * Moves one page back; from page 1 it opens the last page of the previous chapter so reading
     * continues backward without a gap.
     */
    public void prevPage() {
        if (!hasPrevPage()) {
            return;
        }

        if (currentPage.pageNum <= 1) { //翻章
            int index = chapters.indexOf(currentChapter);
            ChapterLayout chapter = chapters.get(index - 1);
            openChapterLastPage(chapter);
        } else {  //翻页
            previousPage = currentPage;
            // pageNum - 2 is the 0-based index of the page before: page 3 goes back to index 1,
            // which is page 2.
            currentPage = currentChapter.getItems().get(currentPage.pageNum - 2);
            swapPage(previousPage, currentPage);

            updateReadRecord();
        }
    }

    /**
     * Opens the first page (not the last) of the chapter before; nothing happens at chapter 0 or
     * when the current chapter is not in the list (index -2).
     */
    public void prevChapter() {
        int index = chapters.indexOf(currentChapter) - 1;
        if (index >= 0) {
            ChapterLayout chapter = chapters.get(index);
            openChapterFirstPage(chapter);
            if (chapter != null && pageListener != null) {
                pageListener.onPageLoaded(index, chapters.size());
            }
        }
    }

    /**
     * Opens the first page of the next chapter; when the current chapter is not in the list, index
     * becomes 0 and the first chapter opens.
     */
    public void nextChapter() {
        int index = chapters.indexOf(currentChapter) + 1;
        if (index < chapters.size()) {
            ChapterLayout chapter = chapters.get(index);
            openChapterFirstPage(chapter);

            if (chapter != null && pageListener != null) {
                pageListener.onPageLoaded(index, chapters.size());
            }
        }
    }

    /**
     * Copies the reading position into bookInfo: chapter legacyIndex, page index, a formatted
     * timestamp, progressState, chapter title and a whole-number percentage.
     */
    public final void updateReadRecord() {
        if (bookInfo == null || currentChapter == null || currentPage == null) {
            return;
        }

        if (currentPage.textLines == null || currentPage.textLines.isEmpty()) {
            return;
        }

        int ln = currentChapter.legacyIndex;
        int wf = currentPage.pageIndex;
        // Example: legacyState 30 and totalLength 120 give 25.0, stored as 25; with totalLength 0
        // the float division gives Infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        float fw = currentChapter.legacyState * 100.0F / totalLength;
        String chapter_name = currentChapter.getChapterTitle();
        Date date = new Date();
        String updateTime = TIME_FORMAT.format(date);

        bookInfo.chapterCount = ln;
        bookInfo.wordCount = wf;
        bookInfo.author = updateTime;
        bookInfo.bookId = progressState;
        bookInfo.title = chapter_name;
        bookInfo.status = (int) fw;
    }

    /**
     * Sets a line mark on one page given by chapter and page index, and repaints only when that
     * page is the one on screen.
     */
    public void refreshLine(int chapterIndex, int pageIndex, int lineIndex, boolean revert) {
        final ChapterLayout chapter = getChapter(chapterIndex);
        if (chapter == null) {
            return;
        }

        final PageRenderer item = chapter.getItem(pageIndex);
        if (item == null) {
            return;
        }

        // revert stores lineIndex as the mark; otherwise -2 is stored.
        item.setHighlightMark(revert ? lineIndex : -2);

        if (currentChapter == null) {
            return;
        }

        final PageRenderer currentPage = getCurrentPage();
        if (currentPage == null || currentPage.lines == null) {
            return;
        }

        // Marks on pages that are not shown are kept but not drawn; the on-screen page is redrawn
        // straight to pageCanvas and the host invalidated.
        if (currentChapter != chapter) {
            return;
        }

        if (currentPage != item) {
            return;
        }


        currentPage.draw(pageCanvas, true, 0, false);
        host.invalidateView();

        // Example: on a page with 20 source lines, a non-revert call for lineIndex 19 turns to the
        // next page.
        if (!revert && lineIndex == currentPage.lines.size() - 1) {
            nextPage();
        }
    }

    /**
     * Rebuilds the pages of an existing chapter from its label text with the current metrics,
     * using the same algorithm as buildChapter.
     */
    public final synchronized void parseChapter(final ChapterLayout chapter) {
        //若加载了无效的章节，则直接返回
        if (chapter == null) {
            return;
        }

        String chapterName = chapter.getLabel();
        String title = chapter.getChapterTitle();
        try {
            // Strips a leading copy of the title plus one separator character; a label equal to
            // the title makes substring throw, and the catch below leaves the chapter's old pages
            // in place.
            if (!TextUtils.isEmpty(title) && chapterName.startsWith(title)) {
                chapterName = chapterName.substring(title.length() + 1);
            }

            // The first line becomes a title placeholder so the loop below can tell it from body
            // text and give it title style and spacing.
            String format = String.format("{chapter_name:%s}", title);
            String contentString = convertText(format + "\r\n" + chapterName);


            BufferedReader contentReader = new BufferedReader(new StringReader(contentString));

            // The page's source lines, kept as buildChapter keeps them (read aloud and marks).
            List<String> list = new ArrayList();
            List<PageRenderer> items = new ArrayList();
            List<TextLine> contents = new ArrayList();

            String line;
            int wordOffset = 0;
            int lineNO = 0;
            float y = 0.0F;

            while (true) {
                line = contentReader.readLine();
                if (line == null) {
                    break;
                }

                // Body lines lose their own leading blanks and get a fixed two-space indent; blank
                // lines stay empty and produce no TextLine.
                boolean hTitle = hasChapterNamePlaceholder(line);
                if (!hTitle && line.trim().length() > 0) {
                    line = trimLeadingSpaces(line);
                }

                if (hTitle) {
                    line = convertText(title);
                }

                // bit 8: large text size, bit 4: bold title
                byte tStyle = 8;

                if (hTitle) {
                    tStyle |= 4;
                }
                applyTitleStyle(tStyle);
                float lineHeight = hTitle ? titleLineHeight : this.lineHeight;
                list.add(line);

                // Precondition: contentWidth must fit at least one character, since a breakText
                // result of 0 would leave line unchanged and the loop would not advance.
                while (line.length() > 0) {
                    String logs = "maxWidth:" + contentWidth;
                    // breakText counts how many characters fit in contentWidth at the current
                    // title style, so titles are broken at their larger bold size.
                    int idx = titlePaint.breakText(line, true, contentWidth, null);
                    wordOffset += idx;

                    TextLine textLine = new TextLine(line.substring(0, idx), hTitle, false);
                    // mark links each display line to its source line in list; after a page break
                    // inside a paragraph list is new and empty, so the rest of that paragraph gets
                    // -1.
                    textLine.mark = list.size() - 1;
                    contents.add(textLine);

                    line = line.substring(idx);

                    float spacing;
                    if (line.length() > 0) {
                        spacing = lineSpacing;
                    } else {
                        spacing = hTitle ? titleSpacing : paragraphSpacing;
                    }
                    y += spacing + lineHeight;

                    // The line that crossed the limit is already on the page. Example:
                    // contentHeight 1000, lineHeight 50, lineSpacing 40 gives 90 per line; after
                    // the 11th line y is 990 and 990 + 50 > 1000, so the page closes with 11
                    // lines.
                    if (y + lineHeight > contentHeight) {
                        PageRenderer pageRenderer = new PageRenderer(contents, lineNO, wordOffset, 0.0F, 2, 1, 1, 1, viewWidth, viewHeight, styleConfig == null ? 0 : styleConfig.index);

                        pageRenderer.lines = list;
                        items.add(pageRenderer);
                        contents = new ArrayList();
                        list = new ArrayList();

                        // The next page starts one past the running character count at this break.
                        lineNO = wordOffset + 1;
                        y = 0.0F;
                    }
                }

                // Marks the last piece of each source line as a paragraph end so the page can draw
                // paragraph spacing.
                if (contents.size() > 0) {
                    contents.get(contents.size() - 1).endsParagraph = true;
                }
            }

            // Flushes the last partial page; a chapter whose text yields no lines gets no pages.
            if (contents.size() > 0) {
                PageRenderer pageRenderer = new PageRenderer(contents, lineNO, wordOffset, 0.0F, 2, 1, 1, 1, viewWidth, viewHeight, styleConfig == null ? 0 : styleConfig.index);
                pageRenderer.lines = list;
                items.add(pageRenderer);
            }

            // On any exception this point is never reached and the chapter keeps its previous
            // pages.
            chapter.setItems(items, this);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the extra gap to spread between lines so the last fitting line reaches the bottom of
     * contentHeight - adjust.
     */
    public final float computeLineSpacing(PageRenderer item, int lineNO, float offset, float adjust) {
        float yOffset = offset;
        float adjustLeadingBottom = adjust;

        // Leading title lines are counted and their height is taken off first.
        int titleCount = 0;
        if (item != null && item.textLines != null) {
            for (TextLine line : item.textLines) {
                if (line.isTitle) {
                    titleCount++;
                } else {
                    break;
                }
            }
        }

        if (titleCount > 0) {
            yOffset += (titleCount - 1) * lineSpacing + titleCount * titleLineHeight + titleSpacing;
            lineNO += titleCount;
        }

        boolean overflow = false;
        float total = contentHeight - adjustLeadingBottom;

        while (true) {

            // Fits body lines of lineHeight separated by lineSpacing until the next line would
            // overflow.
            yOffset += lineHeight;

            if (yOffset <= total) {
                lineNO++;
                if (yOffset == total) {
                    break;
                }
                if (yOffset < total) {
                    yOffset += lineSpacing * 1;
                }
            } else {
                overflow = true;
                break;
            }
        }


        // Takes back the overflowing line and its spacing so yOffset ends at the bottom of the
        // last line that fits. Example: contentHeight 1000, lineHeight 50, spacing 40: 11 lines
        // end at 950, returning (1000 - 950) / 10 = 5.
        if (overflow) {
            yOffset -= lineHeight + lineSpacing * 1;
        }

        // Divides by the gap count; if only one line fits, the float division by zero gives
        // Infinity or NaN.
        return (contentHeight - yOffset) / (float) (lineNO - 1);
    }

    public final boolean hasChapterNamePlaceholder(String tag) {
        if (tag == null) {
            return false;
        } else {
            // find() matches the placeholder anywhere in the line, and [\S\s]* accepts any
            // characters or none, so any body line holding such text is treated as a title too.
            String pattern = "\\{chapter_name:[\\S\\s]*\\}";
            // The pattern is compiled again on every call.
            Matcher matcher = Pattern.compile(pattern).matcher(tag);
            return matcher != null && matcher.find();
        }
    }

    @Override
    public float getTopSpacing(boolean tag) {
        return tag ? titleLineHeight : subTitleLineHeight;
    }

    @Override
    public float getLeftMarginFor(boolean tag) {
        return tag ? leftPadding : rightPadding;
    }

    @Override
    public float getLineSpacing() {
        return lineSpacing;
    }

    @Override
    public float getLeadingFor(boolean tag) {
        return tag ? lineHeight : tinyLineHeight;
    }

    /**
     * Applies the style to the one shared textPaint and returns it, so every caller sees whatever
     * style was set last.
     */
    @Override
    public Paint getPaint(int style) {
        applyTextStyle(style);
        return textPaint;
    }

    @Override
    public float getChapterSpacing() {
        return paragraphSpacing;
    }

    @Override
    public float getTitleLineSpacing() {
        return titleSpacing;
    }

    public void setEventSink(ObserverHandler sink) {
        eventSink = sink;
    }

    @Override
    public float getStatusSpacing() {
        return statusBarHeight;
    }

    @Override
    public float getFooterSpacing() {
        return statusMargin;
    }

    @Override
    public float getBottomMargin() {
        return horizontalPadding;
    }

    @Override
    public int getTintColor() {
        return tintColor;
    }

    @Override
    public Bitmap getIndicatorBitmap() {
        return nightBitmap;
    }

    @Override
    public Bitmap getBatchIcon() {
        return bgBitmap;
    }

    @Override
    public Bitmap getPageBitmap() {
        return pageBitmap;
    }

    /**
     * True only when bookInfo is set and its updateTime is positive.
     */
    @Override
    public boolean isNightMode() {
        return bookInfo != null && bookInfo.updateTime > 0;
    }

    /**
     * Copies the theme background onto the visible canvas and repaints; the argument is not read.
     */
    public void drawPageBitmap(String tag) {
        if (host == null) {
            return;
        }

        pageCanvas.drawBitmap(pageBitmap, 0.0F, 0.0F, null);
        host.invalidateView();
    }

    @Override
    public String onPageDrawn() {
        if (host != null) {
            return host.onPageDrawn();
        }

        return null;
    }

    /**
     * Brackets page drawing by the renderer, shown through the loading flag.
     */
    @Override
    public void beginDrawing() {
        loading.set(true);
    }

    @Override
    public void endDrawing() {
        loading.set(false);
    }

    /**
     * Supplies the two canvases and view size and brackets redraws with beginUpdate,
     * setRedrawNeeded and commitUpdate, as the show methods do.
     */
    public interface LayoutHost extends PageListener {

        void setStatusBarColor(int color);

        void setRedrawNeeded(boolean redraw);

        void invalidateView();

        void commitUpdate();

        int getViewHeight();

        Canvas getBackCanvas();

        int getViewWidth();

        Canvas getPageCanvas();

        void beginUpdate();

    }

    /**
     * Opens a page by 0-based index, clamped into range: with 5 pages, -1 opens page index 0 and 7
     * opens index 4.
     */
    public final void openChapterAt(ChapterLayout chapter, int offset) {
        if (this.host == null || chapter == null || chapter.getItems() == null || chapter.getItems().isEmpty()) {
            loading.set(false);
            return;
        }

        int page = offset;
        if (page < 0) {
            page = 0;
        } else if (page >= chapter.getItemCount()) {
            page = chapter.getItemCount() - 1;
        }

        // Unlike the first-page and last-page variants, this leaves previousChapter unchanged.
        previousPage = currentPage;
        currentChapter = chapter;

        currentPage = chapter.getItems().get(page);
        swapPage(previousPage, currentPage);
    }

    public final void openChapterLastPage(ChapterLayout chapter) {
        if (host == null || chapter == null || chapter.getItems() == null || chapter.getItems().isEmpty()) {
            loading.set(false);
            return;
        }

        previousPage = currentPage;
        currentPage = chapter.getItems().get(chapter.getItems().size() - 1);

        // previousChapter is recorded so notifyPageChange can report or undo a chapter switch.
        previousChapter = currentChapter;
        currentChapter = chapter;

        swapPage(previousPage, currentPage);
    }

    public final void openChapterFirstPage(ChapterLayout chapter) {
        if (host == null || chapter == null || chapter.getItems() == null || chapter.getItems().isEmpty()) {
            loading.set(false);
            return;
        }

        previousPage = currentPage;
        currentPage = chapter.getItems().get(0);

        previousChapter = currentChapter;
        currentChapter = chapter;

        swapPage(previousPage, currentPage);

        // Posts a message with a fixed code to eventSink when one is set, each time a chapter is
        // opened at its first page.
        if (eventSink != null) {
            MessageSender.sendMessage(eventSink, 58000803, 0, 0, (Object) null, 0L);
        }
    }

    /**
     * The old page is drawn to backCanvas and the new one to pageCanvas; nothing is drawn without
     * a next page or a host.
     */
    public final void swapPage(PageRenderer prev, PageRenderer next) {
        if (next == null || host == null) {
            return;
        }

        // The back canvas gets the previous page so the page-flip view can show it under the
        // turning page.
        if (prev != null && backCanvas != null) {
            prev.draw(backCanvas, false, 0, false);
        }

        if (pageCanvas != null) {
            next.draw(pageCanvas, true, 0, false);
            host.invalidateView();
        }
    }

    public final void reloadChapters(int index) {
        // The current chapter is reparsed and shown at once; the other chapters are then reparsed
        // on the single-thread executor, so the page on screen stays the one shown.
        parseChapter(currentChapter);

        showChapterAt(currentChapter, index);

        // 重新解析
        final List<ChapterLayout> pending = new ArrayList<>(chapters);
        // pending is a copy, so chapters added or removed while the task waits do not disturb its
        // loop.
        AppContext.getSingleThreadExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // currentChapter is read when the task runs, so the chapter shown then is
                        // the one skipped.
                        for (ChapterLayout chapter : pending) {
                            if (chapter != currentChapter) {
                                parseChapter(chapter);
                            }
                        }
                    }
                });
    }

    /**
     * Sizes, spacings, line heights, titleSpacing and contentWidth are all measured again for the
     * new size.
     */
    public synchronized void setFontSize(int size) {
        // size is used directly as pixels here, while initDimensions converts the saved font size
        // from dp.
        textSizeSmall = textSize = size;
        lineSpacing = size;
        paragraphSpacing = textSize * 1.6F;
        // Clears the cached styles so both paints take the new size.
        currentStyleFlag = -1;
        titleStyleFlag = -1;
        applyTextStyle(12);
        titleLineHeight = getFontLineHeight(textPaint);
        applyTextStyle(5);
        subTitleLineHeight = getFontLineHeight(textPaint);
        applyTextStyle(8);
        lineHeight = getFontLineHeight(textPaint);
        applyTextStyle(1);
        tinyLineHeight = getFontLineHeight(textPaint);
        computeTitleSpacing();
        // setIndent also recomputes contentWidth, which the reparse in reloadChapters relies on.
        float padding = ScreenUtils.dp2px(20.0F);
        setIndent(padding);
        setRightPadding(padding);
        // pageNum is 1-based, so pageNum - 1 reopens the same page index, clamped by openChapterAt
        // if the chapter now has fewer pages.
        if (currentPage != null) {
            reloadChapters(currentPage.pageNum - 1);
        }
    }

    // region WIDGET PAINT

    public final void initDimensions() {
        // The dimension lookups and conversions whose results are discarded leave no state; only
        // assigned fields matter.
        Resources res = AppContext.getContext().getResources();
        res.getDimension(R.dimen.read_min_horizontal_padding);

        // 40 dp top and bottom; for example, at density 3 this is 120 px.
        horizontalPadding = ScreenUtils.dp2px(40.0F);

        statusMargin = res.getDimension(R.dimen.read_status_margin_vertical);
        chapterSpacingMin = res.getDimension(R.dimen.read_chapter_title_spacing_min);
        chapterSpacingMax = res.getDimension(R.dimen.read_chapter_title_spacing_max);
        minSpacing = ScreenUtils.dp2px(12.0F);
        maxSpacing = ScreenUtils.dp2px(30.0F);
        // Reads the saved font size in dp (20 when unset); textSizeSmall starts equal to textSize.
        textSizeSmall = textSize = ScreenUtils.dp2px((float) ReaderSettings.getFontSize(AppContext.getContext(),
               20));
        smallTextSize = ScreenUtils.sp2px(12.0F);
        centerTextSize = ScreenUtils.sp2px(18.0F);


        // Each line height is taken right after the style it belongs to: 12 bold large, 5 bold
        // small, 8 body, 1 small; the paint is left in the last style applied.
        applyTextStyle(12);
        titleLineHeight = getFontLineHeight(textPaint);

        applyTextStyle(5);
        subTitleLineHeight = getFontLineHeight(textPaint);

        applyTextStyle(8);
        lineHeight = getFontLineHeight(textPaint);

        applyTextStyle(1);
        tinyLineHeight = getFontLineHeight(textPaint);

        applyTextStyle(16);
        getFontLineHeight(textPaint);

        statusBarHeight = ScreenUtils.getStatusBarHeight(AppContext.getContext());

        // Example: viewHeight 1920, status bar 72 and padding 120 give 1920 - 72 - 240 = 1608.
        contentHeight = viewHeight - statusBarHeight - horizontalPadding * 2.0F;

        // Needs textSize and both chapter spacing bounds, which are set above.
        computeTitleSpacing();

        lineSpacing = textSize;
        paragraphSpacing = lineSpacing * 1.6F;

        // Must come after the sizes, since the indent is measured with the style-8 paint.
        float padding = ScreenUtils.dp2px(20.0F);
        setIndent(padding);
        setRightPadding(padding);

        res.getDimension(R.dimen.reading_board_battery_border_width);
        ScreenUtils.dp2px(20.0F);
        ScreenUtils.dp2px(10.0F);
    }

    /**
     * Maps textSize linearly from the range minSpacing..maxSpacing onto
     * chapterSpacingMin..chapterSpacingMax. Example: at density 1, a 21 px textSize is halfway
     * between 12 and 30, giving the midpoint spacing; sizes outside the range extrapolate.
     */
    public final void computeTitleSpacing() {
        titleSpacing = chapterSpacingMin + (chapterSpacingMax - chapterSpacingMin) *
                (textSize - minSpacing) / (maxSpacing - minSpacing);
    }

    /**
     * Paints the current theme onto pageBitmap and derives text, tint and status colors from it;
     * with updatePageCanvas it also redraws the current page.
     */
    public void initPageBitmap(boolean updatePageCanvas) {
        // The bitmap is sized from viewWidth and viewHeight as read when the layout was built.
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(pageBitmap);
        int theme = ReaderSettings.getTheme(AppContext.getContext(), 1);

        // An out-of-range theme or a missing drawable returns early and keeps the previous colors.
        if (theme < 0 || theme >= ReaderSettings.themes.length) {
            return;
        }

        Drawable bgDrawable = ReaderSettings.themes[theme].getDrawable();

        if (bgDrawable == null) {
            return;
        }

        // draw theme background drawable
        bgDrawable.setBounds(0, 0, viewWidth, viewHeight);
        bgDrawable.draw(canvas);

        // set text color
        themeStatusColor = ReaderSettings.themes[theme].accentColor;
        textColor = ReaderSettings.themes[theme].textColor;

        int r = Color.red(textColor);
        int green = Color.green(textColor);
        int b = Color.blue(textColor);
        // Each channel is lightened by 75 and capped at 255: (40, 200, 230) becomes (115, 255,
        // 255).
        tintColor = Color.rgb(Math.min(r + 75, 255), Math.min(green + 75, 255), Math.min(b + 75, 255));

        host.setStatusBarColor(themeStatusColor);

        if (updatePageCanvas && currentPage != null && host != null) {
            applyTextStyle(0);
            currentPage.draw(pageCanvas, false, 9, false);
            host.invalidateView();
        }
    }

    /**
     * Body paint with the bundled typeface when it loaded; applyTextStyle later changes its size,
     * color and typeface per style.
     */
    public final void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setDither(true);
        textPaint.setSubpixelText(true);

        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }

    public final void initTitlePaint() {
        titlePaint = new Paint();
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setDither(true);
        titlePaint.setSubpixelText(true);

        if (typeface != null) {
            titlePaint.setTypeface(typeface);
        }
    }

    // style bits: 4 bold title, 8 large size, 0x10 small size, 0x20 centered
    public final void applyTextStyle(int style) {
        // Bits are tested in a fixed order (4, then 0x10, then 0x20, then 8), so 12 (4|8) is bold
        // at 1.25 × textSize and 5 (4|1) is bold at 1.25 × textSizeSmall.
        if (currentStyleFlag == style) {
            return;
        }
        currentStyleFlag = style;

        // The bold branch swaps in the platform bold face, not the bundled typeface.
        if ((style & 4) > 0) {
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(1.25F *
                    ((currentStyleFlag & 8) > 0 ? textSize : textSizeSmall));
            textPaint.setColor(textColor);
        } else if ((style & 0x10) > 0) {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(smallTextSize);
            textPaint.setColor(tintColor);
        } else if ((style & 0x20) > 0) {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(centerTextSize);
            textPaint.setColor(textColor);

        } else if ((style & 8) > 0) {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);

            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
        } else {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(textSizeSmall);
            textPaint.setColor(textColor);

            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
        }
    }

    /**
     * Title-paint counterpart of applyTextStyle with its own cache, a 1.5 factor for bold, and no
     * color change, since titlePaint is used only for measuring.
     */
    public final void applyTitleStyle(int style) {
        if (titleStyleFlag == style) {
            return;
        }

        titleStyleFlag = style;
        if ((style & 4) > 0) {
            titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
            titlePaint.setTextAlign(Paint.Align.LEFT);
            titlePaint.setTextSize(1.5F *
                    ((titleStyleFlag & 8) > 0 ? textSize : textSizeSmall));
        } else if ((style & 0x10) > 0) {
            titlePaint.setTypeface(Typeface.DEFAULT);
            titlePaint.setTextAlign(Paint.Align.LEFT);
            titlePaint.setTextSize(smallTextSize);
        } else if ((style & 0x20) > 0) {
            titlePaint.setTypeface(Typeface.DEFAULT);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            titlePaint.setTextSize(centerTextSize);
        } else if ((style & 8) > 0) {
            titlePaint.setTypeface(Typeface.DEFAULT);
            titlePaint.setTextAlign(Paint.Align.LEFT);
            titlePaint.setTextSize(textSize);

            if (typeface != null) {
                titlePaint.setTypeface(typeface);
            }
        } else {
            titlePaint.setTypeface(Typeface.DEFAULT);
            titlePaint.setTextAlign(Paint.Align.LEFT);
            titlePaint.setTextSize(textSizeSmall);

            if (typeface != null) {
                titlePaint.setTypeface(typeface);
            }
        }
    }

    /**
     * Full glyph extent from top to bottom in whole pixels for the paint's current size and
     * typeface.
     */
    public final float getFontLineHeight(Paint paint) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        return fontMetrics.bottom - fontMetrics.top;
    }


    // endregion

    // region CHAPTERS METHOD

    public ChapterLayout getChapter(int index) {
        // Returns null for an empty list or any index out of range instead of throwing.
        if (chapters == null || chapters.size() == 0 || index < 0 || index >= chapters.size()) {
            return null;
        } else {
            return chapters.get(index);
        }
    }

    /**
     * -1 for an empty list or a chapter not in it.
     */
    public int indexOfChapter(ChapterLayout chapter) {
        if (chapters == null || chapters.size() == 0) {
            return -1;
        } else {
            return chapters.indexOf(chapter);
        }
    }

    public ChapterLayout getCurrentChapter() {
        return currentChapter;
    }

    // endregion

    // region load chapter content
    public final synchronized ChapterLayout buildChapter(String title, String content) {
        // Builds a new chapter from title and raw content; content that starts with the title has
        // the title and one separator character removed.
        String chapterName = content;
        try {
            // A null content throws here, and the catch returns an empty chapter.
            if (!TextUtils.isEmpty(title) && content.startsWith(title)) {
                chapterName = content.substring(title.length() + 1);
            }

            String format = String.format("{chapter_name:%s}", title);
            String contentString = convertText(format + "\r\n" + chapterName);

            BufferedReader contentReader = new BufferedReader(new StringReader(contentString));

            List<String> list = new ArrayList();
            List<PageRenderer> items = new ArrayList();
            List<TextLine> contents = new ArrayList();

            String line;
            int wordOffset = 0;
            int lineNo = 0;
            float y = 0.0F;

            while (true) {
                line = contentReader.readLine();
                if (line == null) {
                    break;
                }

                boolean hTitle = hasChapterNamePlaceholder(line);
                if (!hTitle && line.trim().length() > 0) {
                    line = this.trimLeadingSpaces(line);
                }

                if (hTitle) {
                    line = convertText(title);
                }


                // bit 8: large text size, bit 4: bold title
                byte tStyle = 8;

                if (hTitle) {
                    tStyle |= 4;
                }
                applyTitleStyle(tStyle);
                float lineHeight = hTitle ? titleLineHeight : this.lineHeight;
                list.add(line);

                while (line.length() > 0) {
                    int idx = titlePaint.breakText(line, true, contentWidth, null);
                    wordOffset += idx;

                    TextLine textLine = new TextLine(line.substring(0, idx), hTitle, false);

                    textLine.mark = list.size() - 1;

                    contents.add(textLine);

                    line = line.substring(idx);

                    float spacing;
                    if (line.length() > 0) {
                        spacing = lineSpacing;
                    } else {
                        spacing = hTitle ? titleSpacing : paragraphSpacing;
                    }
                    y += spacing + lineHeight;

                    // Same page-closing rule as parseChapter: the line that crosses the limit
                    // stays on the closing page.
                    if (y + lineHeight > contentHeight) {
                        PageRenderer pageRenderer = new PageRenderer(contents, lineNo, wordOffset, 0.0F, 2, 1, 1, 1, viewWidth, viewHeight, styleConfig == null ? 0 : styleConfig.index);
                        pageRenderer.lines = list;
                        items.add(pageRenderer);
                        contents = new ArrayList();

                        list = new ArrayList();
                        lineNo = wordOffset + 1;
                        y = 0.0F;
                    }
                }

                if (contents.size() > 0) {
                    contents.get(contents.size() - 1).endsParagraph = true;
                }
            }

            if (contents.size() > 0) {
                PageRenderer pageRenderer = new PageRenderer(contents, lineNo, wordOffset, 0.0F, 2, 1, 1, 1, viewWidth, viewHeight, styleConfig == null ? 0 : styleConfig.index);
                pageRenderer.lines = list;
                int index = items.size();
                items.add(pageRenderer);
            }

            // The stored text is the content with the title stripped, which parseChapter later
            // reads back as the label.
            ChapterLayout chapter = new ChapterLayout(bookName, title, chapterName);
            chapter.setListener(this);
            chapter.setItems(items, this);
            return chapter;
        } catch (Exception e) {
            // Any failure gives a one-page empty chapter instead of null.
            return createEmptyChapter();
        }
    }

    /**
     * Replaces every loaded chapter with one built from the given text, shows its first page and
     * reports it as chapter 0 of 1.
     */
    public void openBook(String title, String chapterContent) {
        if (host == null) {
            return;
        }

        String name = title;
        if (title == null) {
            name = "";
        }

        // Empty content shows a placeholder chapter that is not added to chapters.
        if (chapterContent == null || chapterContent.length() == 0) {
            showEmptyChapter();
            return;
        }

        ChapterLayout chapter = buildChapter(name, chapterContent);
        if (chapter == null) {
            showEmptyChapter();
            return;
        }

        // Earlier chapters are dropped, so navigation starts again from this single chapter.
        chapters.clear();
        chapters.add(chapter);

        showChapter(chapter);

        if (chapter != null && pageListener != null) {
            pageListener.onPageLoaded(0, chapters.size());
        }
    }

    /**
     * Appends without changing the page on screen; the new chapter becomes reachable with nextPage
     * or nextChapter.
     */
    public void addChapter(String title, String chapterContent) {
        ChapterLayout chapter = buildChapter(title, chapterContent);
        if (chapter == null) {
            return;
        }

        chapters.add(chapter);
    }

    /**
     * Prepends without moving the cursor; chapters are found with indexOf, so the current
     * chapter's new index is picked up on the next move.
     */
    public void insertChapterFirst(String title, String chapterContent) {
        ChapterLayout chapter = buildChapter(title, chapterContent);
        if (chapter == null) {
            return;
        }

        chapters.add(0, chapter);
    }

    /**
     * One page with no lines, used when there is no text or parsing failed.
     */
    public final ChapterLayout createEmptyChapter() {
        ChapterLayout chapter = new ChapterLayout("未知书籍", "", "");
        PageRenderer item = new PageRenderer(null, 0, 0, 0.0F, -1, 1, 1, 1, viewWidth, viewHeight, styleConfig != null ? styleConfig.index : 0);

        // With no title lines the gap is measured from the top of the content area.
        item.setLineGap(computeLineSpacing(item, 0, 0.0F, 0.0F));

        List<PageRenderer> items = new ArrayList();
        items.add(item);

        chapter.setItems(items, this);
        chapter.setListener(this);
        return chapter;
    }
    // endregion

    // region widget method
    public final void setIndent(float padding) {
        // Centers whole ideographic spaces across the width. Example: viewWidth 1080, padding 60,
        // character width 50: 960 % 50 = 10, so leftPadding is 65 and contentWidth 950, exactly 19
        // characters.
        applyTextStyle(8);
        leftPadding = padding + (viewWidth - padding * 2.0F) % textPaint.measureText("　") / 2.0F;
        contentWidth = viewWidth - leftPadding * 2.0F;
    }

    /**
     * Same centering with the style-0 paint (textSizeSmall); contentWidth is left unchanged.
     */
    public final void setRightPadding(float padding) {
        applyTextStyle(0);
        rightPadding = padding + (viewWidth - padding * 2.0F) % textPaint.measureText("　") / 2.0F;

    }

    /**
     * Language setting 1 keeps the text as is; any other value sends it through the shared
     * TextConverter.
     */
    public final String convertText(String text) {
        AppSettings setting = AppSettings.getInstance();

        if (setting.getReadLanguage() == 1) {
            return text;
        }
        return TextConverter.getInstance().convert(text);
    }

    public final String trimLeadingSpaces(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text);
        for (; builder.length() > 0; ) {
            char ch = builder.charAt(0);
            if (ch == ' ' || ch == '　') {
                builder.deleteCharAt(0);
            } else {
                break;
            }
        }
        // A line made only of spaces ends up empty and gets no indent; trim() in the callers does
        // not remove ideographic spaces, so such a line can reach here.
        if (builder.length() > 0) {
            builder.insert(0, '　');
            builder.insert(0, '　');
        }
        return builder.toString();
    }

    public void onPageChanged() {

    }
    // endregion

    // region view method
    public final void showEmptyChapter() {
        // Requires a host; the placeholder chapter is shown but not added to chapters.
        host.beginUpdate();
        openChapterFirstPage(createEmptyChapter());
        host.setRedrawNeeded(true);
        host.commitUpdate();
    }

    /**
     * Requires a host; the open happens inside the host's update bracket, so the redraw is
     * committed once.
     */
    public final void showChapter(ChapterLayout chapter) {
        host.beginUpdate();
        this.openChapterFirstPage(chapter);
        host.setRedrawNeeded(true);
        host.commitUpdate();
    }

    /**
     * Same bracket as showChapter, opening at a clamped page index instead of the first page.
     */
    public final void showChapterAt(ChapterLayout chapter, int pageIndex) {
        host.beginUpdate();
        openChapterAt(chapter, pageIndex);
        host.setRedrawNeeded(true);
        host.commitUpdate();
    }

    // endregion

}
