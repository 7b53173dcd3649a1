/*
 * Horizontally scrolling row of feed cells for a panel's items. The constructor applies the style,
 * adds an inner LinearLayout that holds every cell, and reads a nested "items" style as a fallback
 * template. bind stores the panel and calls setItem. setItem rebinds the existing cells in place
 * when their count equals the item count, and otherwise rebuilds them. A click listener set before
 * a rebuild goes on each new cell.
 */
package app.feed.item;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class ScrollItemsView extends HorizontalScrollView implements CardItem {

    public final ViewItem style;
    public LinearLayout container;
    public OnClickListener clickListener;

    public ViewItem itemsStyle;
    public Panel data;

    public ScrollItemsView(Context context, ViewItem style) {
        super(context);
        this.style = style;
        // Same id rule as BaseView, so a parent's findViewByKey finds this view by its o_id.
        if (style.o_id != null) {
            setId(Math.abs(style.o_id.hashCode()));
        }
        setStyle(style);

        setHorizontalScrollBarEnabled(false);
        itemsStyle = style.parseNested("items");
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // Wraps content in width so the row can grow past the visible area and scroll, and fills
        // the height.
        ViewGroup.LayoutParams paras = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, paras);
    }

    @Override
    public void onCreate() {
    }

    public void addChild(View child) {
        // An index of -1 appends the child at the end of the container.
        int index = -1;
        addChildAt(child, index);
    }

    public void addChildAt(View child, int index) {
        // Before API 24, margin params that are not LinearLayout params are converted so the
        // margins are kept.
        if (Build.VERSION.SDK_INT < 24) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                container.addView(child, index);
            } else if (lp instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
                container.addView(child, index, llp);
            } else {
                container.addView(child, index);
            }
        } else {
            container.addView(child, index);
        }
    }

    @Override
    public void bind(Panel item, int index, JSONObject options) {
        data = item;
        setItem(item);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public Panel getData() {
        return data;
    }

    @Override
    public void onResume() {
    }

    public void scrollToEnd() {
        // Waits 100 ms so pending layout of new cells can run first, then scrolls fully to the
        // right.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getWidth();
        int h = getHeight();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setItem(Panel data) {
        // A null panel, or a null or empty item list, leaves the current cells untouched.
        if (data == null) {
            return;
        }
        ArrayList<FeedItem> items = data.items;
        if (items != null && items.size() > 0) {
            // An equal count is treated as the same layout: each child is rebound in place, even
            // if an item's template has changed. Pairs where the child is not a CardItem or the
            // item is not a Panel are skipped, but the index still advances.
            if (container.getChildCount() == items.size()) {
                int i = 0;
                for (FeedItem item : items) {
                    View child = container.getChildAt(i);
                    if (child instanceof CardItem && item instanceof Panel) {
                        CardItem key = (CardItem) child;
                        key.bind((Panel) item, i, null);
                    }
                    i++;
                }
            } else {
                container.removeAllViews();
                int i = 0;
                for (FeedItem item : items) {
                    // A non-Panel item gets no cell but still uses up an index. With items [Panel,
                    // other, Panel], the two cells are bound with indexes 0 and 2.
                    if (!(item instanceof Panel)) {
                        i++;
                        continue;
                    }
                    Panel subItem = (Panel) item;
                    ViewItem template = subItem.template;
                    // A missing template, or one whose id is 0, falls back to the nested items
                    // style. If that is also null, the original template, possibly null, is passed
                    // on.
                    if (template == null || template.id == 0) {
                        if (itemsStyle != null) {
                            template = itemsStyle;
                        }
                    }
                    CardItem cell = CellHelper.createCellTraced(this, template);
                    if (cell instanceof View) {
                        if (clickListener != null) {
                            ((View) cell).setOnClickListener(clickListener);
                        }
                        View child = (View) cell;
                        addChild(child);
                        int w = child.getLayoutParams().width;
                        int h = child.getLayoutParams().height;
                    }
                    cell.bind(subItem, i, null);
                    i++;
                }
            }
        }
    }

    /**
     * Affects only cells created by later rebuilds; cells already in the container keep their
     * earlier listener.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setStyle(ViewItem style) {
        ViewAttrs.applyViewStyle(this, style);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
