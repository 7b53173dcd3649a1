/*
 * Builds a vertical section with a header row over an ItemListView from a ViewItem template, with
 * all views made in configure rather than onCreate. bind stores the panel as data directly, shows
 * the header only when the panel has a title, and loads its items into the list; it starts no url
 * load. Clicking a list card records that card's index in the panel's items as selectedPosition
 * before opening it. Clicking the subtitle opens this section's cell or, for a window url,
 * reverses the list.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.menu.AppDrawables;
import app.ui.list.TextLabel;
import app.feed.Panel;
import app.feed.item.StyledLinearView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;

import org.json.JSONObject;

public class PanelSection extends StyledLinearView {
    public LinearLayout header;
    public TextView title;
    public TextView subTitle;
    public ItemListView list;
    /**
     * Index in data.items of the last clicked list card. It is 0 before any click and -1 when the
     * clicked card's panel is not in the list.
     */
    public int selectedPosition;

    public PanelSection(Context context, ViewItem item) {
        super(context);
        // A null template is replaced by an empty ViewItem, so configure reads only its fallbacks.
        configure(context, item == null ? new ViewItem() : item);
    }

    @Override
    public void bind(Panel item, int index, JSONObject props) {
        // Sets data itself without calling super.bind, and the click handlers read this panel.
        this.data = item;
        String id = "mItem:" + data;

        if (!TextUtils.isEmpty(item.getTitle())) {
            header.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
            subTitle.setText(item.getSubTitle());
        } else {
            header.setVisibility(View.GONE);
        }
        // Only the first item's template is registered, before loadItems hands all items over.
        if (item.items != null && item.items.size() > 0) {
            Panel cell0 = (Panel) item.items.get(0);
            list.addCellType(cell0.template);
        }
        list.loadItems(item.getItems(), 1);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void onCreate() {

    }

    public void configure(Context context, ViewItem item) {

        this.setOrientation(LinearLayout.VERTICAL);

        // Defaults to 10 dp and becomes pixels when positive. It is the header's default bottom
        // padding and the list's spacing argument.
        int space = item.getIntOrDefault("space", 10);
        if (space > 0) {
            space = ScreenUtils.dp2px(space);
        }

        ViewAttrs.applyViewStyle(this, item);

        // list background
        Drawable list_background  = null;
        if (item != null) {
            String imageName = item.getString("list", "background-image", null);
            if (imageName != null && imageName.startsWith("@drawable")) {
                // Skips "@drawable" and the character after it, so "@drawable/bg" gives "bg";
                // names without the prefix leave the list with no background.
                String id_str = imageName.substring(10);
                list_background = AppDrawables.getDrawable(id_str);
            }
        }

        // header
        header = new LinearLayout(context);

        // The Rect is the fallback: no padding except space below the title row.
        Rect padding = item.getPadding("title", new Rect(0, 0, 0, space));
        header.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        this.addView(header, LayoutBuilder.linearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // TITLE LABEL
        title = TextLabel.create(context, "", 16, Color.WHITE, 1, true);
        LinearLayout.LayoutParams layoutParams = LayoutBuilder.linearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on the title leaves the subtitle at its wrapped width beside it in the row.
        layoutParams.weight = 1;
        header.addView(title, layoutParams); // HEAD

        // SUB TITLE LABEL
        subTitle = TextLabel.create(context, "", 14, Color.WHITE, 1, false);
        header.addView(subTitle, LayoutBuilder.linearParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "v:" + view;
                String text = "url:" + getUrlItem(PanelSection.this).getUrl();
                // "window:" urls run an action on the list instead of opening the item
                String str = getActiveItem(PanelSection.this).getUrl();
                // The window check needs a non-null url. "window:reverse".substring(7) gives
                // "reverse", and any other action does nothing.
                if (str != null && getWindowItem(PanelSection.this).getUrl().startsWith("window:")) {
                    String action = getReverseItem(PanelSection.this).getUrl().substring(7);
                    if ("reverse".equals(action)) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) list.getRecylcerView().getLayoutManager();
                        mLayoutManager.setReverseLayout(!mLayoutManager.getReverseLayout());
                        mLayoutManager.setStackFromEnd(!mLayoutManager.getStackFromEnd());
                    }
                } else {
                    // Non-window urls, and a null url, open this section's own cell.
                    CellHelper.openCellItem(PanelSection.this);
                }
            }
        });

        // LIST ITEMS

        list = new ItemListView(context, 1, 1, space, false);

        padding = item.getPadding("items", new Rect(0, 0, 0, 0));
        list.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        list.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only CardItem views carry a panel to locate; the click still opens the item in
                // every case.
                if (v instanceof CardItem) {
                    // backup last selected
                    Panel cell = ((CardItem)v).getData();
                    if (cell != null) {
                        if (PanelSection.getItemList(PanelSection.this).items != null) {
                            // indexOf gives -1 when the card's panel is not found in data.items.
                            selectedPosition = PanelSection.getItemIndex(PanelSection.this).items.indexOf(cell);
                        }
                    }
                }
                CellHelper.openCellItem(v);
            }
        });

        if (list_background != null) {
            list.setBackground(list_background);
            // Elevation is raised only when a drawable background was found.
            list.setElevation(1.0f);
        }

        if (item.hasKey("empty")) {
            Panel cell = new Panel();
            cell.setTemplateId(ViewType.Empty.getCode());
            cell.template.extras = item.getJsonObject("empty");
            list.addCellType(cell.template);
            list.setCustomInfoCell(cell);
        }

        int width = item.getIntIn("list", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        int height = item.getIntIn("list", "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        // List width and height are in dp when positive, and MATCH_PARENT and WRAP_CONTENT, being
        // negative, pass through; for example, a height of 200 becomes dp2px(200).
        if (width > 0) {
            width = ScreenUtils.dp2px(width);
        }
        if (height > 0) {
            height = ScreenUtils.dp2px(height);
        }
        LinearLayout.LayoutParams params = LayoutBuilder.linearParams(width, height);
        this.addView(list, params);
    }

    /**
     * Each of these static getters returns the same data panel; the click handlers use them to
     * reach it.
     */
    public static Panel getUrlItem(PanelSection owner) {
        return owner.data;
    }

    public static Panel getActiveItem(PanelSection owner) {
        return owner.data;
    }

    public static Panel getWindowItem(PanelSection owner) {
        return owner.data;
    }

    public static Panel getReverseItem(PanelSection owner) {
        return owner.data;
    }

    public static Panel getItemList(PanelSection owner) {
        return owner.data;
    }


    public static Panel getItemIndex(PanelSection owner) {
        return owner.data;
    }
}
