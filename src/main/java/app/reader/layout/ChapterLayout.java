/*
 * Holds one chapter's pages and metadata and exposes them to page renderers through the
 * ChapterInfo interface. setItems wires pages in: it detaches the previous pages, then gives each
 * new page this chapter, a render style, its 1-based number and a first, middle or last state.
 * Most interface getters return plain fields under other names, while getChapterType and isVip
 * derive their answers from groupCount, visibleCount, kind and selected. drawFooter only forwards
 * each draw to the optional listener.
 */
package app.reader.layout;

import android.graphics.Canvas;

import app.reader.model.Anchor;
import app.stat.PageListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChapterLayout implements PageRenderer.ChapterInfo {
    /**
     * 章节名称
     */
    public String name;
    /**
     * 章节标签
     */
    public String tag;
    public String label;
    /**
     * Reported by getPrice.
     */
    public int offset;
    /**
     * 章节的页面
     */
    public List<PageRenderer> items;
    public boolean selected;
    /**
     * 章节摘要
     */
    public String summary;
    /**
     * Reported by getWholeBookPrice.
     */
    public int span;
    /**
     * Together with visibleCount and kind, decides the results of getChapterType and isVip.
     */
    public int groupCount;
    @Deprecated
    public int legacyIndex;
    public int visibleCount;
    public int pageCount;
    /**
     * 章节的标记列表
     */
    public List<Anchor> marks;
    public int kind;
    public int displayMode;
    public PageListener listener = null;
    public List<Integer> flowIds;
    @Deprecated
    public int legacyState = 1;
    /**
     * 不计末尾信息页(类型 4)的页面数量
     */
    public int lastIndex;
    /**
     * items 的实际数量
     */
    public int itemCount;

    public ChapterLayout(String name, String tag, String label) {
        new DecimalFormat("#0.0");
        this.items = new ArrayList<>();
        this.marks = null;
        this.kind = 0;
        this.tag = tag;
        this.offset = 0;
        this.name = name;
        this.label = label;
        this.selected = false;
    }


    @Override
    public int getPageIndex() {
        // Returns displayMode, not a position in items.
        return displayMode;
    }


    /**
     * Returns -1 for a null or empty list, and also when the page is absent, because List.indexOf
     * compares with equals.
     */
    public int indexOfItem(PageRenderer item) {
        if (this.items == null || this.items.size() == 0) {
            return -1;
        }
        return this.items.indexOf(item);
    }

    /**
     * An out-of-range index yields null instead of throwing.
     */
    public PageRenderer getItem(int index) {
        if (this.items == null || this.items.size() == 0
                || index < 0 || index >= this.items.size()) {
            return null;
        }
        return this.items.get(index);
    }


    @Override
    public void reportPage(int l, int t) {

        if (this.groupCount != 1 || this.visibleCount != 0 || this.kind != 0) {


        } else {
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setItems(List<PageRenderer> items, PageRenderer.RenderStyle style) {
        // The lock on this makes swapping the list and renumbering one step for any caller that
        // also locks this chapter.
        synchronized (this) {
            // Old pages lose their style and chapter link so they no longer point back at this
            // chapter.
            if (this.items != null) {
                for (PageRenderer item : this.items) {
                    item.setRenderStyle(null);
                    item.setChapterInfo(null);
                }
            }
            // The caller's list is kept by reference, so itemCount and lastIndex describe it only
            // as it was at this call.
            this.items = items;
            if (this.items == null || this.items.isEmpty()) {
                this.itemCount = 0;
                this.lastIndex = this.itemCount;
            } else {
                this.itemCount = this.items.size();
                this.lastIndex = this.itemCount;
                PageRenderer lastItem = this.items.get(this.itemCount - 1);
                if (lastItem != null) {
                    // A trailing page in state 4 is left out of lastIndex; for example, 10 pages
                    // ending in such a page give itemCount 10 and lastIndex 9.
                    if (lastItem.pageState == 4) {
                        this.lastIndex--;
                    }
                }
                for (int i = 0; i < this.itemCount; i++) {
                    PageRenderer item = this.items.get(i);
                    item.setRenderStyle(style);
                    item.setChapterInfo(this);
                    item.pageNum = (i + 1);
                    item.pageCount = this.itemCount;
                    item.chapterPos = this.lastIndex;
                    // Pages in state -1, 0 or 4 keep their state. With lastIndex 9, index 0 gets
                    // 1, index 8 gets 3 and indexes 1 to 7 get 2. A single page gets 1, because
                    // the first-page test runs first.
                    if (item.pageState != -1
                            && item.pageState != 0
                            && item.pageState != 4) {
                        if (i == 0) {
                            // 第一页
                            item.setPageState(1);
                        } else if (i == (this.lastIndex - 1)) {
                            // 最后一页
                            item.setPageState(3);
                        } else {
                            // 中间其他页面
                            item.setPageState(2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean drawFooter(float xOff, float yOff, Canvas canvas, boolean onlyDrawChapterInfo, int nightMode) {
        // Nothing is drawn here: each call only notifies the listener, if one is set, and the
        // result is always true.
        if (this.listener != null) {
            this.listener.onPageDrawn();
        }

        return true;
    }

    @Override
    public int getChapterType() {
        // Returns 1 only when both counts are positive. Otherwise it returns 2 if kind is 1, else
        // 0. For example, groupCount 3, visibleCount 0 and kind 1 give 2.
        if (this.groupCount <= 0 || this.visibleCount <= 0) {
            if (this.kind == 1)
                return 2;
            return 0;
        }
        return 1;
    }

    @Override
    public boolean isHeaderVisible(int start, int end) {
        // True when any mark's offset lies within the inclusive range start to end. A null or
        // empty mark list gives false.
        if (this.marks == null)
            return false;
        Anchor mark = null;
        for (Anchor m : this.marks) {
            if (m.offset >= start && m.offset <= end) {
                mark = m;
                break;
            }
        }
        return (mark != null);
    }

    @Override
    public int getPageCount() {
        return this.pageCount;
    }

    @Override
    public List<Integer> getDiscountIds() {
        return this.flowIds;
    }

    @Override
    public String getLoadingHint() {
        // Never returns null: a missing summary becomes an empty string.
        return this.summary == null ? "" : this.summary;
    }

    @Override
    public int getBuyStatus() {
        return this.legacyState;
    }


    @Override
    public boolean isVip() {
        // A groupCount of 0 alone makes this true. A negative groupCount falls through to the
        // other tests.
        if (this.groupCount == 0) {
            return true;
        } else return this.visibleCount == 1 ||
                this.selected ||
                this.kind == 1;

    }

    @Override
    public int getPrice() {
        return offset;
    }

    @Override
    public String getChapterTitle() {
        return tag;
    }

    @Override
    public String getStrategy() {
        return name;
    }

    @Override
    public int getWholeBookPrice() {
        return span;
    }

    public String getLabel() {
        return label;
    }

    public int getItemCount() {
        // Returns the size recorded by the last setItems call, not the list's live size.
        int rst = itemCount;
        return rst;
    }

    public List<PageRenderer> getItems() {
        return items;
    }

}
