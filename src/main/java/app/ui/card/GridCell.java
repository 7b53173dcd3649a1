/*
 * Shows an optional title row above a grid of item cells, with the column count taken from the
 * style's col value or the constructor default. bind hides the title row when the Panel has no
 * title, registers the first child item's template as the grid's cell type and loads all items
 * into the grid. Clicking an item records its index within the bound Panel's items before opening
 * it, and getSelectedItemPosition later returns that index.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;
import app.menu.AppDrawables;
import app.feed.Panel;
import app.feed.item.AbstractCard;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.list.TextLabel;

import org.json.JSONObject;

@Deprecated
public class GridCell extends AbstractCard {

    public TextView titleView;
    public TextView subTitleView;

    public ItemListView gridView;
    public LinearLayout container;
    public int selectedPosition;
    public int columns = 3;

    /**
     * 多列的Grid 展示
     */
    public GridCell(Context context, int defaultColumn, ViewItem css) {
        super(context, css);
        // A null style is replaced so the col, space and background lookups below have an object
        // to read; super still receives the original argument.
        if (null == css) {
            css = new ViewItem();
        }
        columns = css.getIntOrDefault("col", defaultColumn);
        initViews(context, columns, css);
    }

    public final void initViews(Context context, int columns, ViewItem css) {
        container = new LinearLayout(context);
        container.setPadding(0, ScreenUtils.dp2px(10f), 0, ScreenUtils.dp2px(10f));
        addView(container, LayoutBuilder.viewParams(-1, -2));
        titleView = TextLabel.create(context, "", 16f, Color.parseColor("#333333"), 1, true);
        LinearLayout.LayoutParams titleLayoutParam = LayoutBuilder.linearParams(-1, -2);
        titleLayoutParam.weight = 1;
        container.addView(titleView, titleLayoutParam);
        subTitleView = TextLabel.create(context, "", 14f, Color.parseColor("#333333"), 1, true);
        container.addView(subTitleView, LayoutBuilder.linearParams(-2, -2));
        // Gap between cells, taken from the style's space value or 10 dp when absent.
        int space = css.getIntOrDefault("space", ScreenUtils.dp2px(10f));
        gridView = new ItemListView(context, 1, columns, space, false);
        gridView.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CardItem) {
                    CardItem cardItemView = ((CardItem) v);
                    Panel cellItemData = cardItemView.getData();
                    if (cellItemData != null && data.items != null) {

                        // indexOf compares with equals and gives -1 when the clicked item's data
                        // is not in the list; the item still opens either way.
                        int indexOf = data.items.indexOf(cellItemData);
                        selectedPosition = indexOf;
                    }
                }
                CellHelper.openCellItem(v);
            }

        });
        //背景图
        Drawable bgDrawable = null;
        if (css != null) {
            String bg = css.getStringValue("background-image", null);
            if (bg != null && bg.startsWith("@drawable")) {
                // Skips the nine characters of @drawable plus one separator, so @drawable/bg_grid
                // looks up bg_grid.
                String name = bg.substring(10);
                bgDrawable = AppDrawables.getDrawable(name);
            }
        }
        if (bgDrawable != null) gridView.setBackground(bgDrawable);
        addView(gridView, LayoutBuilder.viewParams(-1, -2));
        this.setLayoutParams(LayoutBuilder.viewParams(-1, -2));
    }

    @Override
    public void bind(Panel feed, int index, JSONObject context) {
        super.bind(feed, index, context);
        if (!TextUtils.isEmpty(feed.getTitle())) {
            container.setVisibility(View.VISIBLE);
            titleView.setText(feed.getTitle());
            subTitleView.setText(feed.getSubTitle());
        } else {
            container.setVisibility(View.GONE);
        }
        if (feed.items != null && feed.items.size() > 0) {
            // Only the first item's template is registered, so the grid assumes every item uses
            // it.
            gridView.addCellType(((Panel) feed.items.get(0)).template);
        }
        gridView.loadItems(feed.getItems(), 1);


    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }
}
