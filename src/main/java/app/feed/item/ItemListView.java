/*
 * List cell built on StyledLinearView that creates one child cell per panel item through
 * CellHelper and binds each child to its item. When the child count already matches the item
 * count, it rebinds the existing children instead. An item's style comes from the template's
 * children, then the item's own template, then the template's nested "items" style. setStyle runs
 * inside the super constructor, so itemStyles and defaultStyle are already set when this
 * constructor body builds the initial children. An optional one-pixel divider is drawn along the
 * top edge.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class ItemListView extends StyledLinearView {
    /**
     * Fallback style taken from the template's nested "items" section, used when an item has no
     * usable style of its own.
     */
    public ViewItem defaultStyle;
    /**
     * Per-position styles from the template's children: entry i styles the i-th item and takes
     * precedence over that item's own template.
     */
    public ViewItem[] itemStyles;

    public View.OnClickListener itemClickListener;
    public boolean hasDivider;
    public Paint dividerPaint;

    public ItemListView(Context context, ViewItem template) {
        super(context, template);

        // These children are built from styles alone, before any data. A later setItem with the
        // same item count rebinds them instead of rebuilding them.
        if(itemStyles != null) {
            for(ViewItem item : itemStyles) {
                CardItem view = CellHelper.createCellTraced(this, item);
                if(view instanceof View) {
                    if(itemClickListener != null) {
                        ((View)view).setOnClickListener(itemClickListener);
                    }
                    addView((View)view);
                    int w = ((View)view).getLayoutParams().width;
                    int h = ((View)view).getLayoutParams().height;
                }
            }
        }

        hasDivider = template.getBoolean("divider", false);
        if(hasDivider) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setColor(template.getInt("dividerColor", 0xffb4b4b4));
        }
        // Drawing is enabled only when there is a divider, so onDraw is not called otherwise.
        setWillNotDraw(!hasDivider);
    }

    @Override
    public void bind(Panel item, int index, JSONObject stylePack) {
        super.bind(item, index, stylePack);

        setItem(item);
    }

    @Override
    public void setStyle(ViewItem template) {
        ViewAttrs.applyLinearLayout(this, template);

        this.defaultStyle = template.parseNested("items");
        this.itemStyles = template.getChildren();
    }

    public void setItem(Panel panel) {
        if(panel == null) {
            return;
        }
        // A null or empty item list clears every child.
        if(panel.items != null && panel.items.size() > 0) {
            // Same number of children: rebind in place; otherwise rebuild all item views.
            if(this.getChildCount() == panel.items.size()) {
                int index2 = 0;
                for(FeedItem itemFeed : panel.items) {
                    View view = this.getChildAt(index2);
                    if(view instanceof CardItem) {
                        if(itemFeed instanceof Panel) {
                            CardItem bindView = (CardItem) view;
                            bindView.bind((Panel) itemFeed, index2, null);
                        }
                    }
                    index2++;
                }
            } else {
                this.removeAllViews();
                int index2 = 0;
                for(FeedItem itemFeed : panel.items) {
                    // The rebuild path casts every item to Panel, while the rebind path above
                    // skips items that are not Panels.
                    Panel itemData = (Panel) itemFeed;
                    ViewItem i_style = itemData.template;
                    // Example: with 3 items and 2 child styles, items 0 and 1 take itemStyles[0]
                    // and itemStyles[1]. Item 2 keeps its own template, or gets defaultStyle if
                    // that template is null or has id 0.
                    if(itemStyles != null && index2 < itemStyles.length) {
                        i_style = itemStyles[index2];
                    }
                    if(i_style == null || i_style.id ==0) {
                        if(defaultStyle != null) {
                            i_style = defaultStyle;
                        }
                    }
                    CardItem view = CellHelper.createCellTraced(this,i_style);
                    if(view instanceof View) {
                        if(itemClickListener != null) {
                            ((View)view).setOnClickListener(itemClickListener);
                        }
                        addView((View)view);
                        int w = ((View)view).getLayoutParams().width;
                        int h = ((View)view).getLayoutParams().height;
                    }
                    // The bind happens after addView, so the cell is already attached to this list
                    // when it receives its data.
                    view.bind(itemData, index2, null);
                    index2++;
                }
            }
        } else {
            this.removeAllViews();
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(hasDivider && dividerPaint != null) {
            // Horizontal line at y = 1 across the full measured width, drawn with a 1-pixel
            // stroke.
            canvas.drawLine(0, 1, getMeasuredWidth(), 1, dividerPaint);
        }
    }
}
