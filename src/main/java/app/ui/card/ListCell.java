/*
 * Shows a card with a title row, a list of items and a change button, all styled from nested
 * sections of one ViewItem. One shared click listener routes clicks: an outside CardClickListener
 * may consume them first, the subtitle opens a detail page for the more_url extra, the change
 * button fetches the change_url page, and list items open as cells. The fetch parses the URL into
 * a PageController, loads it on the fixed thread pool and posts back to the main handler. There,
 * the result is dropped if the activity is gone; otherwise its items are merged into the bound
 * Panel and the list is rebound.
 */
package app.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.system.PageTask;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.common.log.Logger;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.Panel;
import app.feed.item.ListContainerView;
import app.feed.item.StyledLinearView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.LayoutBuilder;

import org.json.JSONObject;

public class ListCell extends StyledLinearView {

    public LinearLayout container;
    public TextView titleView;
    public TextView subTitleView;
    public TextView changeView;
    public ListContainerView listView;
    public CardItem.CardClickListener cellClickListener;
    public View.OnLongClickListener itemLongClickListener;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (cellClickListener != null) {
                // A true return from the outside listener stops routing here, so callers can
                // override any of the default actions.
                boolean handled = cellClickListener.onClick(view);
                if (handled) return;
            }

            if (view == subTitleView) {
                String url = data.getExtraStringOrNull("more_url");
                String str = "more_url:" + url;
                Panel feed = new Panel();
                feed.url = url;
                CellHelper.openItemDetail(feed, ListCell.this);
                return;
            } else if (view == changeView) {
                String url = data.getExtraStringOrNull("change_url");
                loadList(url, 1, null);
            } else if (view != ListCell.this) {
                CellHelper.openCellItem(view);
            }
        }
    };

    public ListCell(Context context, ViewItem itemStyle) {
        super(context, itemStyle);
        ViewAttrs.applyLayoutParams(this, itemStyle);

        this.setOrientation(VERTICAL);
        container = new LinearLayout(context);
        addView(container, LayoutBuilder.linearParams(-1, -2));

        titleView = new TextView(context);
        ViewAttrs.applyTextView(titleView, itemStyle.parseNested("title"));
        container.addView(titleView);

        subTitleView = new TextView(context);
        ViewAttrs.applyTextView(subTitleView, itemStyle.parseNested("sub_title"));
        container.addView(subTitleView);
        subTitleView.setOnClickListener(clickListener);

        listView = new ListContainerView(context, itemStyle.parseNested("list"));
        listView.setOnItemClickListener(this.clickListener);
        // Item long clicks go to the listener stored by the setOnLongClickListener override, so
        // the card and its items share one handler; with none set, the event is not consumed.
        listView.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onLongClick(v);
                    return true;
                }
                return false;
            }
        });
        addView(listView);

        changeView = new TextView(context);
        ViewAttrs.applyTextView(changeView, itemStyle.parseNested("change"));
        addView(changeView);
        changeView.setOnClickListener(clickListener);

        if (itemStyle.hasKey("empty")) {
            Panel emptyFeed = new Panel();
            emptyFeed.setTemplateId(ViewType.Empty.getCode());
            emptyFeed.template.extras = itemStyle.getJsonObject("empty");
        }
        setOnClickListener(clickListener);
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

        // Leaves the change button's existing text in place when the Panel has no change_title
        // extra.
        String changeName = this.data.getExtraString("change_title", null);
        if (changeName != null) changeView.setText(changeName);

        listView.bind(feed, index, context);
    }

    public void loadList(String uri, int index, JSONObject pageContext) {
        PageController cont = PageController.parse(uri, pageContext);
        if (cont == null) {
            return;
        }

        // Always requests page 1 and hands the controller this view's context before the load
        // starts.
        cont.page = 1;
        cont.context = this.getContext();
        // LoadRunnable holds a strong reference to this cell until both the load and the posted
        // bind have run.
        AppContext.getFixedThreadPool().execute(new LoadRunnable(this, cont, index, pageContext));
    }

    private static class LoadRunnable implements Runnable {
        private final ListCell cell;
        private final PageController page;
        private final int index;
        private final JSONObject object;

        LoadRunnable(ListCell cell, PageController page, int index, JSONObject object) {
            this.cell = cell;
            this.page = page;
            this.index = index;
            this.object = object;
        }

        @Override
        public void run() {
            // Runs on a pool thread, so the blocking load stays off the main thread; only the
            // posted BindRunnable touches views.
            PageTask task = new PageTask(page, false);
            Panel feed = task.load();
            AppContext.getMainHandler().post(new BindRunnable(this, feed));
        }

        static class BindRunnable implements Runnable {

            private final LoadRunnable loader;
            private final Panel feed;

            BindRunnable(LoadRunnable loader, Panel feed) {
                this.loader = loader;
                this.feed = feed;
            }

            @Override
            public void run() {
                Context context = loader.cell.getContext();
                // A load that finishes after its activity is destroyed is logged with its URL and
                // discarded instead of touching views.
                if (PageController.isActivityDestroyed(context)) {
                    Logger.log("FS_DES", loader.page.url);
                    return;
                }
                loader.cell.bindItems(feed, loader.index, loader.object);
            }
        }
    }

    public final void bindItems(Panel feed, int index, JSONObject object) {
        // A null result changes nothing; otherwise the fetched items are merged into the currently
        // bound Panel, and the list is rebound to that Panel rather than to the fetched one.
        if (feed != null) {
            if (this.data != null) {
                this.data.mergeItems(feed);
            }
            listView.bind(this.data, index, object);
        }
    }

    public void setCellClickListener(CardItem.CardClickListener listener) {
        cellClickListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        // Stores the listener as well as setting it on the card, which is how item long clicks
        // reach it.
        this.itemLongClickListener = listener;
    }

    @Override
    public void setStyle(ViewItem modelItem) {

        // Each default fills a key only when the style lacks it, so template values win; a null
        // section name targets the top-level style. The defaults are added before super.setStyle
        // so that it sees the completed style.
        modelItem.putNestedExtraIfAbsent(null, "space", 10);
        modelItem.putNestedExtraIfAbsent(null, "width", -1);
        modelItem.putNestedExtraIfAbsent(null, "height", -2);

        modelItem.putNestedExtraIfAbsent("list", "width", -1);
        modelItem.putNestedExtraIfAbsent("list", "height", -2);

        modelItem.putNestedExtraIfAbsent("title", "margin-top", 10);
        modelItem.putNestedExtraIfAbsent("title", "margin-left", 10);
        modelItem.putNestedExtraIfAbsent("title", "width", -1);
        modelItem.putNestedExtraIfAbsent("title", "height", -2);
        modelItem.putNestedExtraIfAbsent("title", "textColor", 0xff333333);
        modelItem.putNestedExtraIfAbsent("title", "textStyle", "bold");
        modelItem.putNestedExtraIfAbsent("title", "textSize", 16);
        modelItem.putNestedExtraIfAbsent("title", "maxLines", 1);
        // Weight 1 lets the title fill the header row and pushes the subtitle to the right end.
        modelItem.putNestedExtraIfAbsent("title", "layout-weight", 1);


        modelItem.putNestedExtraIfAbsent("sub_title", "width", -2);
        modelItem.putNestedExtraIfAbsent("sub_title", "height", -2);
        modelItem.putNestedExtraIfAbsent("sub_title", "textColor", 0xff333333);
        modelItem.putNestedExtraIfAbsent("sub_title", "textSize", 14);
        modelItem.putNestedExtraIfAbsent("sub_title", "maxLines", 1);
        modelItem.putNestedExtraIfAbsent("sub_title", "margin-top", 10);
        modelItem.putNestedExtraIfAbsent("sub_title", "margin-right", 10);

        modelItem.putNestedExtraIfAbsent("change", "width", "-1");
        modelItem.putNestedExtraIfAbsent("change", "height", -2);
        modelItem.putNestedExtraIfAbsent("change", "textSize", 14);
        modelItem.putNestedExtraIfAbsent("change", "textColor", 0xff333333);
        // The change button stays hidden unless the template sets its own visibility.
        modelItem.putNestedExtraIfAbsent("change", "visibility", "gone");
        modelItem.putNestedExtraIfAbsent("change", "background-color", 0xffeeeeee);
        super.setStyle(modelItem);
    }

}
