/*
 * Builds a vertical section with a header row (title plus a clickable subtitle) over an item list,
 * and binds a Panel to it. bind shows the header only when the panel has a title. It then fills
 * the list from the panel's items or, for a url with no items, calls loadFromUrl. That runs a
 * CompactLoadTask on the fixed thread pool, and its CompactApplyTask comes back on the main thread
 * to applyItem. boundIndex, set by bind, lets applyItem drop results meant for an earlier
 * position.
 */
package app.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppContext;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.feed.Panel;
import app.expression.PageController;
import app.feed.item.ItemListView;
import app.feed.item.StyledLinearView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CellHelper;

import org.json.JSONObject;

/**
 * Section with a header row above a ItemListView, which is bound with the whole panel. Items
 * come from the panel or are fetched from its url on a worker thread.
 */
public class CompactSection extends StyledLinearView {

    public LinearLayout header;
    public TextView title;
    public TextView subTitle;
    public ItemListView list;

    /**
     * Index from the last bind; it is -1 until the first bind, which lets applyItem accept any
     * index.
     */
    private int boundIndex = -1;

    public CompactSection(Context context, ViewItem item) {
        super(context, item);

        this.setMinimumHeight(ScreenUtils.dp2px(100));
        ViewAttrs.applyLayoutParams(this, item);
        this.setOrientation(LinearLayout.VERTICAL);

        // Converted from dp to pixels only when positive, so 0 stays 0.
        int span = item.getIntOrDefault("space", 0);
        if (span > 0) {
            span = ScreenUtils.dp2px(span);
        }

        header = new LinearLayout(context);
        this.addView(header, LayoutBuilder.linearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // TITLE LABEL
        title = new TextView(context);
        ViewAttrs.applyTextView(title, item.parseNested("title"));
        header.addView(title); // HEAD

        // SUB TITLE LABEL
        subTitle = new TextView(context);
        ViewAttrs.applyTextView(subTitle, item.parseNested("sub_title"));
        header.addView(subTitle);
        // Instance field initializers run before this constructor body, so clickListener is
        // already set when it is attached here and to the list.
        subTitle.setOnClickListener(clickListener);

        // LIST ITEMS
        list = new ItemListView(context, item.parseNested("list"));

        list.setOnItemClickListener(clickListener);

        this.addView(list);

        if (item.hasKey("empty")) {
            Panel cell = new Panel();
            cell.setTemplateId(ViewType.Empty.getCode());
            cell.template.extras = item.getJsonObject("empty");
        }
    }
    /**
     * A subtitle click opens a detail page for the bound panel's "more_url" extra, wrapped in a
     * new Panel holding only that url. Other views, such as list items, open their own cell. A
     * click on the section itself matches neither branch and does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == subTitle) {
                String url = getCurrentItem(CompactSection.this).getExtraStringOrNull("more_url");
                Panel cell = new Panel();
                cell.url = url;
                CellHelper.openItemDetail(cell, CompactSection.this);
            } else if (view != CompactSection.this) {
                CellHelper.openCellItem(view);
            }
        }
    };

    /**
     * Returns the section's data field, the panel from which the subtitle click reads "more_url".
     */
    public static Panel getCurrentItem(CompactSection owner) {
        return owner.data;
    }

    @Override
    public void bind(Panel item, int index, JSONObject props) {
        super.bind(item, index, props);
        // Recorded after super.bind, so a load started below is matched against this index when
        // its result returns.
        boundIndex = index;
        if (!TextUtils.isEmpty(item.getTitle())) {
            header.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
            subTitle.setText(item.getSubTitle());
        } else {
            header.setVisibility(View.GONE);
        }

        // A url with no items means the content must be fetched; a panel that already has an items
        // list, even an empty one, binds directly.
        if (item.url != null && item.items == null) {
            loadFromUrl(item.url, index, props);
        } else {
            list.bind(item, index, props);
        }
    }

    public void loadFromUrl(String controller, int index, JSONObject props) {
        PageController config = PageController.parse(controller, props);
        // An unparsable url leaves the list as it was, and no load is started.
        if (config == null) {
            return;
        }
        // Each load asks for the first page, whatever page the parsed controller held.
        config.page = 1;
        config.context = getContext();
        AppContext.getFixedThreadPool().execute(new CompactLoadTask(this, config, index, props));
    }

    public static void bindItem(CompactSection owner, Panel item, int index, JSONObject props) {
        owner.applyItem(item, index, props);
    }

    /**
     * A null item, such as a failed load, leaves the views unchanged. An already bound data object
     * takes the loaded panel through copyFrom and keeps its identity. A result for an index other
     * than the one last bound is ignored.
     */
    public final void applyItem(Panel item, int index, JSONObject props) {
        // Example: the section is bound at index 3 and a load starts, then it is rebound at 5. The
        // result for 3 arrives with 3 != 5 and returns here. A null item skips this check.
        if (item != null && boundIndex != -1 && index != boundIndex) {
            return;
        }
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
            list.bind(item, index, props);
        }
        // Reached for null items too, so the section gets clickListener even when the load
        // produced nothing.
        this.setOnClickListener(clickListener);
    }

    @Override
    public void setStyle(ViewItem item) {

        // Defaults go in only where the template has no value, and they are filled before
        // super.setStyle runs. The non-null keys match the parts that the constructor reads with
        // parseNested.
        item.putNestedExtraIfAbsent(null, "space", 10);
        item.putNestedExtraIfAbsent(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent(null, "height", ViewGroup.LayoutParams.WRAP_CONTENT);

        item.putNestedExtraIfAbsent("list", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent("list", "orientation", "vertical");
        item.putNestedExtraIfAbsent("list", "height", ViewGroup.LayoutParams.WRAP_CONTENT);

        item.putNestedExtraIfAbsent("title", "margin-top", 10);
        item.putNestedExtraIfAbsent("title", "margin-left", 10);
        item.putNestedExtraIfAbsent("title", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent("title", "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent("title", "textColor", 0xff333333);
        item.putNestedExtraIfAbsent("title", "textStyle", "bold");
        item.putNestedExtraIfAbsent("title", "textSize", 16);
        item.putNestedExtraIfAbsent("title", "maxLines", 1);
        item.putNestedExtraIfAbsent("title", "layout-weight", 1);

        item.putNestedExtraIfAbsent("sub_title", "width", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent("sub_title", "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent("sub_title", "textColor", 0xff333333);
        item.putNestedExtraIfAbsent("sub_title", "textSize", 14);
        item.putNestedExtraIfAbsent("sub_title", "maxLines", 1);
        item.putNestedExtraIfAbsent("sub_title", "margin-top", 10);
        item.putNestedExtraIfAbsent("sub_title", "margin-right", 10);
        super.setStyle(item);
    }
}
