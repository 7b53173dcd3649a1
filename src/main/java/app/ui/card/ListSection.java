/*
 * Builds a vertical section with a header row over an ItemListView and binds a Panel to it. bind
 * shows the header only when the panel has a title. It then loads the panel's items into the list
 * or, for a url with no items, shows progress and starts a ListLoadTask on the fixed thread pool.
 * That task's ListApplyTask later calls applyItem on the main thread, which copies the result into
 * the bound panel and fills the list the same way. The subtitle click opens the panel's "more_url"
 * or, for a method url, acts on the list in place.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppContext;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.ui.list.TextLabel;
import app.feed.Panel;
import app.expression.PageController;
import app.feed.item.StyledLinearView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;

import org.json.JSONObject;

public class ListSection extends StyledLinearView {

    public LinearLayout header;
    public TextView title;
    public TextView subTitle;
    public ItemListView list;
    /**
     * The initial 3 is replaced by 1 in the constructor before the list reads it.
     */
    public int columns = 3;
    public boolean scrollSelected;

    public ListSection(Context context, ViewItem item) {
        super(context, item);

        // Set before the ItemListView is built below, because the list takes the column count as a
        // value at construction; later changes to this field do not reach it.
        columns = 1;
        ViewAttrs.applyLayoutParams(this, item);
        this.setOrientation(LinearLayout.VERTICAL);

        // dp values above 0 become pixels, while 0 and negatives pass through unchanged; the
        // result is the list's spacing argument.
        int space = item.getIntOrDefault("space", 0);
        if (space > 0) {
            space = ScreenUtils.dp2px(space);
        }

        // When true, each fill of the list scrolls to the first selected item.
        scrollSelected = item.getBoolean("scrollSelected", false);

        header = new LinearLayout(context);
        this.addView(header, LayoutBuilder.linearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // TITLE LABEL
        title = new TextView(context);
        ViewAttrs.applyTextView(title, item.parseNested("title"));
        header.addView(title); // HEAD

        // SUB TITLE LABEL
        subTitle = TextLabel.create(context, "", 14, Color.WHITE, 1, false);
        ViewAttrs.applyTextView(subTitle, item.parseNested("sub_title"));
        header.addView(subTitle);
        subTitle.setOnClickListener(clickListener);

        // LIST ITEMS
        list = new ItemListView(context, 0, columns, space, false);

        list.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CellHelper.openCellItem(v);
            }
        });

        // Template "list" attributes style the list after it is built.
        ViewAttrs.applyViewStyle(list, item.parseNested("list"));

        this.addView(list);

        // An "empty" entry becomes an Empty-type cell whose template is registered with the list
        // and set as its custom info cell.
        if (item.hasKey("empty")) {
            Panel cell = new Panel();
            cell.setTemplateId(ViewType.Empty.getCode());
            cell.template.extras = item.getJsonObject("empty");
            list.addCellType(cell.template);
            list.setCustomInfoCell(cell);
        }
        // The section itself also gets clickListener, but only the subtitle branch acts, so clicks
        // on the section do nothing.
        this.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == subTitle) {
                String id = "v:" + view;
                String more_url = getCurrentItem(ListSection.this).getExtraStringOrNull("more_url");
                String ids = "more_url:" + more_url;

                // "method://" urls run an action on the list instead of opening a page
                if (more_url != null && more_url.startsWith("method://")) {
                    String action = more_url.substring(9);
                    if ("reverse".equals(action)) {
                        // The list's RecyclerView must use a LinearLayoutManager for this cast.
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) list.getRecylcerView().getLayoutManager();
                        // Reverse layout and stack-from-end are toggled together, so each click
                        // flips the item order and the end the list stacks from, and a second
                        // click restores both.
                        mLayoutManager.setReverseLayout(!mLayoutManager.getReverseLayout());
                        mLayoutManager.setStackFromEnd(!mLayoutManager.getStackFromEnd());
                    }
                } else {
                    // Any other url, null included, opens a detail page through a new Panel
                    // holding only that url.
                    Panel cell = new Panel();
                    cell.url = more_url;
                    CellHelper.openItemDetail(cell, ListSection.this);
                }
            }

        }
    };

    public static Panel getCurrentItem(ListSection owner) {
        return owner.data;
    }

    public void setListClickListener(View.OnClickListener listener, boolean inChild) {
        list.setItemClickListener(listener, inChild);
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        list.setOnItemLongClickListener(listener);
    }

    @Override
    public void bind(Panel item, int index, JSONObject props) {
        super.bind(item, index, props);
        if (!TextUtils.isEmpty(item.getTitle())) {
            header.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
            subTitle.setText(item.getSubTitle());
        } else {
            header.setVisibility(View.GONE);
        }

        if (item.url != null && item.items == null) {
            loadFromUrl(item.url, index, props);
        } else {
            // Only the first item's template is registered, before loadItems hands all items over.
            if (item.items != null && item.items.size() > 0) {
                Panel cell0 = (Panel) item.items.get(0);
                list.addCellType(cell0.template);
            }
            list.loadItems(item.getItems(), 1);

            if (scrollSelected) {
                int j = list.findFirstSelectedPosition();
                // Only a non-negative position causes a scroll.
                if (j >= 0) {
                    list.scrollToPosition(j);
                }
            }
        }
    }

    public void loadFromUrl(String controller, int index, JSONObject props) {
        PageController config = PageController.parse(controller, props);
        // An unparsable url returns before progress is shown, so no indicator is left visible.
        if (config == null) {
            return;
        }
        config.page = 1;
        config.context = getContext();
        // Hidden again by ListApplyTask once the load returns, if the activity still exists.
        list.setProgressVisible(true);
        AppContext.getFixedThreadPool().execute(new ListLoadTask(this, config, index, props));
    }

    public static void bindItem(ListSection owner, Panel item, int index, JSONObject props) {
        owner.applyItem(item, index, props);
    }

    /**
     * Called on the main thread with a load result, and a null item leaves everything unchanged.
     * Otherwise an existing data panel takes the result through copyFrom and keeps its identity.
     * The header, list and scroll position are then refreshed as bind does, without starting
     * another load.
     */
    public final void applyItem(Panel item, int index, JSONObject props) {
        if (item != null) {
            if (this.data != null) {
                this.data.copyFrom(item);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                header.setVisibility(View.VISIBLE);
                title.setText(item.getTitle());
                subTitle.setText(item.getSubTitle());
            } else {
                header.setVisibility(View.GONE);
            }
            if (item.items != null && item.items.size() > 0) {
                Panel cell0 = (Panel) item.items.get(0);
                list.addCellType(cell0.template);
            }
            list.loadItems(item.getItems(), 1);
            if (scrollSelected) {
                int j = list.findFirstSelectedPosition();
                if (j >= 0) {
                    list.scrollToPosition(j);
                }
            }
        }
    }

    @Override
    public void setStyle(ViewItem item) {
        // Defaults go in only where the template has no value, and they are filled before
        // super.setStyle runs. The non-null keys match the parts that the constructor reads with
        // parseNested.
        item.putNestedExtraIfAbsent(null, "space", 10);
        item.putNestedExtraIfAbsent(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent(null, "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent(null, "padding", 10);

        item.putNestedExtraIfAbsent("list", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent("list", "height", ViewGroup.LayoutParams.WRAP_CONTENT);

        item.putNestedExtraIfAbsent("title", "margin-bottom", 10);
        item.putNestedExtraIfAbsent("title", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent("title", "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title and subtitle default to white, unlike CompactSection's dark grey.
        item.putNestedExtraIfAbsent("title", "textColor", Color.WHITE);
        item.putNestedExtraIfAbsent("title", "textStyle", "bold");
        item.putNestedExtraIfAbsent("title", "textSize", 16);
        item.putNestedExtraIfAbsent("title", "maxLines", 1);
        item.putNestedExtraIfAbsent("title", "layout-weight", 1);

        item.putNestedExtraIfAbsent("sub_title", "width", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent("sub_title", "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent("sub_title", "textColor", Color.WHITE);
        item.putNestedExtraIfAbsent("sub_title", "textSize", 14);
        item.putNestedExtraIfAbsent("sub_title", "maxLines", 1);

        super.setStyle(item);
    }
}
