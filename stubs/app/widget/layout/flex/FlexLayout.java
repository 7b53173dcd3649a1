package app.widget.layout.flex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stand-in for the flexbox layout the app was built against (not served for the support
 * library): written from the app's calls, it lays children out in lines along a row or column,
 * with wrapping, grow, shrink, basis percent, min and max sizes, order, justify-content,
 * align-items / align-self, align-content and middle dividers. Constants follow the app's
 * parsers: direction 0 row, 1 row-reverse, 2 column, 3 column-reverse; wrap 0 none, 1 wrap,
 * 2 wrap-reverse; justify 0 start, 1 end, 2 center, 3 space-between, 4 space-around; align 0
 * start, 1 end, 2 center, 3 baseline (as start), 4 stretch; divider flags 1 begin, 2 middle,
 * 4 end.
 */
public class FlexLayout extends ViewGroup {
    private int flexDirection;
    private int flexWrap;
    private int justifyContent;
    private int alignItems = 4;
    /**
     * The default 5 means stretch in the flexbox library, where lines grow to share the free cross
     * space; onLayout here has no case for 5, so lines keep their measured cross size and are
     * packed from the start.
     */
    private int alignContent = 5;
    private int showDivider;
    private Drawable divider;
    private final ArrayList<Line> lines = new ArrayList<Line>();

    private static class Line {
        final ArrayList<View> views = new ArrayList<View>();
        int main;
        int cross;
        int offset;
    }

    public FlexLayout(Context context) {
        super(context);
    }

    public FlexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setAlignContent(int alignContent) {
        this.alignContent = alignContent;
        requestLayout();
    }

    public void setShowDivider(int showDivider) {
        this.showDivider = showDivider;
        setWillNotDraw(divider == null || showDivider == 0);
        requestLayout();
    }

    public void setDividerDrawable(Drawable divider) {
        this.divider = divider;
        setWillNotDraw(divider == null || showDivider == 0);
        requestLayout();
    }

    private boolean isRow() {
        return flexDirection < 2;
    }

    private int gap() {
        // Only the middle flag 2 is read here. The library also draws dividers before the first
        // item and after the last one when flags 1 and 4 are set, and draws them between lines,
        // which this stub never does.
        if (divider == null || (showDivider & 2) == 0) {
            return 0;
        }
        return isRow() ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
    }

    private int mainOf(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isRow() ? v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin : v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int crossOf(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isRow() ? v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin : v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int clamp(int size, int min, int max) {
        return Math.max(min, Math.min(max, size));
    }

    /**
     * Min and max sizes are applied only along the main axis in this stub, while the library also
     * keeps the cross size within them.
     */
    private void measureMain(View v, int main, int widthSpec, int heightSpec) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (isRow()) {
            int w = clamp(main - lp.leftMargin - lp.rightMargin, lp.minWidth, lp.maxWidth);
            v.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
        } else {
            int h = clamp(main - lp.topMargin - lp.bottomMargin, lp.minHeight, lp.maxHeight);
            v.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ArrayList<View> children = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                children.add(getChildAt(i));
            }
        }
        Collections.sort(children, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return ((LayoutParams) a.getLayoutParams()).order - ((LayoutParams) b.getLayoutParams()).order;
            }
        });
        int mainSpec = isRow() ? widthMeasureSpec : heightMeasureSpec;
        int padMain = isRow() ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int available = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - padMain;
        lines.clear();
        Line line = new Line();
        for (View v : children) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (lp.flexBasisPercent >= 0 && available != Integer.MAX_VALUE) {
                measureMain(v, (int) (available * lp.flexBasisPercent), widthMeasureSpec, heightMeasureSpec);
            } else {
                measureChildWithMargins(v, widthMeasureSpec, 0, heightMeasureSpec, 0);
                measureMain(v, mainOf(v), widthMeasureSpec, heightMeasureSpec);
            }
            int size = mainOf(v) + (line.views.isEmpty() ? 0 : gap());
            if (flexWrap != 0 && !line.views.isEmpty() && line.main + size > available) {
                lines.add(line);
                line = new Line();
                size = mainOf(v);
            }
            line.views.add(v);
            line.main += size;
        }
        if (!line.views.isEmpty()) {
            lines.add(line);
        }
        int usedMain = 0;
        int usedCross = 0;
        for (Line l : lines) {
            if (available != Integer.MAX_VALUE && l.main != available) {
                float total = 0;
                for (View v : l.views) {
                    LayoutParams lp = (LayoutParams) v.getLayoutParams();
                    total += l.main < available ? lp.flexGrow : lp.flexShrink;
                }
                if (total > 0) {
                    int free = available - l.main;
                    l.main = 0;
                    for (View v : l.views) {
                        LayoutParams lp = (LayoutParams) v.getLayoutParams();
                        float share = free < 0 ? lp.flexShrink : lp.flexGrow;
                        measureMain(v, mainOf(v) + (int) (free * share / total), widthMeasureSpec, heightMeasureSpec);
                        l.main += mainOf(v) + (l.main == 0 ? 0 : gap());
                    }
                }
            }
            for (View v : l.views) {
                l.cross = Math.max(l.cross, crossOf(v));
            }
            usedMain = Math.max(usedMain, l.main);
            usedCross += l.cross;
        }
        int padCross = isRow() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int width = resolveSize((isRow() ? usedMain + padMain : usedCross + padCross), widthMeasureSpec);
        int height = resolveSize((isRow() ? usedCross + padCross : usedMain + padMain), heightMeasureSpec);
        // Stretched children take their line's cross size.
        for (Line l : lines) {
            for (View v : l.views) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                if ((lp.alignSelf >= 0 ? lp.alignSelf : alignItems) == 4 && crossOf(v) != l.cross) {
                    if (isRow()) {
                        v.measure(MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(l.cross - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                    } else {
                        v.measure(MeasureSpec.makeMeasureSpec(l.cross - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mainSize = isRow() ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom();
        int crossSize = isRow() ? b - t - getPaddingTop() - getPaddingBottom() : r - l - getPaddingLeft() - getPaddingRight();
        int usedCross = 0;
        for (Line line : lines) {
            usedCross += line.cross;
        }
        int freeCross = Math.max(0, crossSize - usedCross);
        int crossPos = alignContent == 1 ? freeCross : alignContent == 2 ? freeCross / 2 : 0;
        int crossGap = alignContent == 3 && lines.size() > 1 ? freeCross / (lines.size() - 1)
                : alignContent == 4 ? freeCross / lines.size() : 0;
        if (alignContent == 4) {
            crossPos = crossGap / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(flexWrap == 2 ? lines.size() - 1 - i : i);
            line.offset = crossPos;
            int free = Math.max(0, mainSize - line.main);
            int n = line.views.size();
            int pos = justifyContent == 1 ? free : justifyContent == 2 ? free / 2 : justifyContent == 4 ? free / (2 * n) : 0;
            int between = justifyContent == 3 && n > 1 ? free / (n - 1) : justifyContent == 4 ? free / n : 0;
            for (View v : line.views) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                int align = lp.alignSelf >= 0 ? lp.alignSelf : alignItems;
                int room = line.cross - crossOf(v);
                int cross = crossPos + (align == 1 ? room : align == 2 ? room / 2 : 0);
                int main = flexDirection == 1 || flexDirection == 3 ? mainSize - pos - mainOf(v) : pos;
                int x = isRow() ? getPaddingLeft() + main + lp.leftMargin : getPaddingLeft() + cross + lp.leftMargin;
                int y = isRow() ? getPaddingTop() + cross + lp.topMargin : getPaddingTop() + main + lp.topMargin;
                v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                pos += mainOf(v) + between + gap();
            }
            crossPos += line.cross + crossGap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider == null || (showDivider & 2) == 0) {
            return;
        }
        for (Line line : lines) {
            for (int i = 1; i < line.views.size(); i++) {
                View v = line.views.get(i);
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                if (isRow()) {
                    int x = v.getLeft() - lp.leftMargin - divider.getIntrinsicWidth();
                    divider.setBounds(x, v.getTop(), x + divider.getIntrinsicWidth(), v.getBottom());
                } else {
                    int y = v.getTop() - lp.topMargin - divider.getIntrinsicHeight();
                    divider.setBounds(v.getLeft(), y, v.getRight(), y + divider.getIntrinsicHeight());
                }
                divider.draw(canvas);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public int order = 1;
        public float flexGrow;
        public float flexShrink = 1f;
        public float flexBasisPercent = -1f;
        public int alignSelf = -1;
        public int minWidth;
        public int minHeight;
        public int maxWidth = Integer.MAX_VALUE;
        public int maxHeight = Integer.MAX_VALUE;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }

        public void setFlexShrink(float flexShrink) {
            this.flexShrink = flexShrink;
        }

        public void setFlexBasisPercent(float flexBasisPercent) {
            this.flexBasisPercent = flexBasisPercent;
        }

        public void setAlignSelf(int alignSelf) {
            this.alignSelf = alignSelf;
        }

        public void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }

        public void setMinHeight(int minHeight) {
            this.minHeight = minHeight;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }
    }
}
