/*
 * A flex layout that turns a bound Panel's child items into child cells. setStyle applies the flex
 * attributes and keeps the nested items style as a fallback template. setItem rebuilds all
 * children on every bind: it creates each cell through CellHelper from the item's own template or
 * that fallback, wires the current click and long-click listeners, and binds the cell to its item
 * with a running index. A listener changed later reaches only cells created after the change.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.rule.Rule;
import app.widget.layout.flex.FlexLayout;

public class ListContainerView extends FlexLayout implements CardItem {

    public final ViewItem style;
    public ViewItem itemsStyle;
    public Panel boundData;

    /**
     * The default item click opens the tapped child through CellHelper.openCellItem.
     * setOnItemClickListener may replace it with null, after which new children get no click
     * listener.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CellHelper.openCellItem(v);
        }
    };

    public View.OnLongClickListener longClickListener;

    public ListContainerView(Context context, ViewItem style) {
        super(context);
        this.style = style;
        if (style.o_id != null) {
            setId(Math.abs(style.o_id.hashCode()));
        }
        setStyle(style);
    }

    @Override
    public void bind(Panel data, int index, JSONObject pageInfo) {
        boundData = data;
        setItem(data);
    }

    @Override
    public void onCreate() {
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
        return boundData;
    }

    @Override
    public void onResume() {
    }

    public void setRule(Rule rule) {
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
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setStyle(ViewItem style) {
        ViewAttrs.applyFlexAttrs(this, style);
        itemsStyle = style.parseNested("items");
    }

    public void setItem(Panel data) {
        // Every item must be a Panel, because each one is cast. A null or empty list just clears
        // all children.
        if (data.items != null && data.items.size() > 0) {
            removeAllViews();
            int index = 0;
            for (FeedItem obj : data.items) {
                Panel item = (Panel) obj;
                ViewItem itemStyle = item.template;
                // A missing template, or one with id 0, falls back to itemsStyle. With no
                // itemsStyle, the item's own value, possibly null, is passed on.
                if (itemStyle == null || itemStyle.id == 0) {
                    if (itemsStyle != null) {
                        itemStyle = itemsStyle;
                    }
                }
                CardItem view = CellHelper.createCellTraced(this, itemStyle);
                if (view instanceof View) {
                    if (itemClickListener != null) {
                        ((View) view).setOnClickListener(itemClickListener);
                    }
                    if (longClickListener != null) {
                        ((View) view).setOnLongClickListener(longClickListener);
                    }
                    ViewAttrs.applyLayoutParams((View) view, itemStyle);
                    addView((View) view);
                    int w = ((View) view).getLayoutParams().width;
                    int h = ((View) view).getLayoutParams().height;
                }
                // bind runs whether or not the cell is a View. The index counts every item, so the
                // third item gets 2.
                view.bind(item, index++, null);
            }
        } else {
            removeAllViews();
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }
}
