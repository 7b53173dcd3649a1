/*
 * Builds a tab screen from a bar of tab items and a container FrameLayout that shows one page at a
 * time. The constructor fills layout defaults for either a left vertical bar or a bottom bar and
 * pads the container by the bar size so the two don't overlap. A message whose what is 20003
 * carries the Panel whose items become both the bar entries and the pages. Pages are created
 * lazily on first selection, kept in tabPages and only detached when another tab is chosen. Pause,
 * resume and back handling go to the selected page.
 */
package app.cell.helper;

import app.res2.ResourceIds;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.browser.nav.ViewPage;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.ItemListView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.registry.LoadListener;
import app.res.color.DrawableIds;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPageView extends ViewPage implements NestedPageController {
    /**
     * The bar's child views are addressed by the same index as data.items and tabPages.
     */
    public ItemListView tabBar;

    /**
     * -1 means no tab is shown; it is reset to -1 whenever new data arrives.
     */
    public int selectedIndex = -1;
    public FrameLayout tabContainer;

    /**
     * Null until the first 20003 message; each slot stays null until its tab is first selected.
     */
    public PageView[] tabPages;

    public TabPageView(Context context, ViewItem viewItem) {
        super(context, viewItem);

        boolean isLeftMode = viewItem.getBoolean("left_mode", false);

        viewItem.putNestedExtraIfAbsent(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        viewItem.putNestedExtraIfAbsent(null, "height", ViewGroup.LayoutParams.MATCH_PARENT);

        viewItem.putNestedExtraIfAbsent("container", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        viewItem.putNestedExtraIfAbsent("container", "height", ViewGroup.LayoutParams.MATCH_PARENT);

        if (isLeftMode) {
            viewItem.putNestedExtraIfAbsent("tab", "width", 100);
            viewItem.putNestedExtraIfAbsent("tab", "height", ViewGroup.LayoutParams.MATCH_PARENT);
            viewItem.putNestedExtraIfAbsent("tab", "orientation", "vertical");
            viewItem.putNestedExtraIfAbsent("tab", "layout-gravity", "left");

            // Read after the default was written, so a template's own tab width wins. With the
            // default of 100, the container gets padding-left 100 unless it already sets one.
            int tabWidth = viewItem.getIntIn("tab", "width", 100);
            viewItem.putNestedExtraIfAbsent("container", "padding-left", tabWidth);
        } else {
            viewItem.putNestedExtraIfAbsent("tab", "width", ViewGroup.LayoutParams.MATCH_PARENT);
            viewItem.putNestedExtraIfAbsent("tab", "height", 50);
            viewItem.putNestedExtraIfAbsent("tab", "layout-gravity", "bottom");
            viewItem.putNestedExtraIfAbsent("tab", "background-image", "@id/" + DrawableIds.araapp_framework_tab_bg);

            // Same pattern for bottom mode: a tab height of 50 gives the container padding-bottom
            // 50 unless the template sets its own.
            int tabHeight = viewItem.getIntIn("tab", "height", 50);
            viewItem.putNestedExtraIfAbsent("container", "padding-bottom", tabHeight);
        }
        ViewAttrs.applyViewStyle(this, viewItem);

        tabContainer = new FrameLayout(context);
        tabContainer.setId(ResourceIds.appara_tab_container);
        ViewItem tabContainerViewItem = viewItem.parseNested("container");
        ViewAttrs.applyViewStyle(tabContainer, tabContainerViewItem);

        addView(tabContainer);

        ViewItem tabViewItem = viewItem.parseNested("tab");
        // Tab items default to CellFour cells with selector colouring between the normal and
        // selected colours.
        tabViewItem.putNestedExtraIfAbsent("items", "id", ViewType.CellFour.getCode());
        tabViewItem.putNestedExtraIfAbsent("items", "selector", true);
        tabViewItem.putNestedExtraIfAbsent("items", "normal", 0xFF505050);
        tabViewItem.putNestedExtraIfAbsent("items", "selected", 0xFFFF6600);
        if (isLeftMode) {
            tabViewItem.putNestedExtraIfAbsent("items", "width", ViewGroup.LayoutParams.MATCH_PARENT);
            tabViewItem.putNestedExtraIfAbsent("items", "height", 60);
            tabViewItem.putNestedExtraIfAbsent("items", "gravity", "center");
        } else {
            // In bottom mode each item has weight 1, so the tabs share the bar width equally.
            tabViewItem.putNestedExtraIfAbsent("items", "layout-weight", 1);
            tabViewItem.putNestedExtraIfAbsent(null, "divider", true);
        }
        // Icons default to 32x32 without a placeholder, and titles to size 12.
        FeedItem itemsTemplate = tabViewItem.parseNested("items");
        itemsTemplate.putNestedExtraIfAbsent("cover", "width", 32);
        itemsTemplate.putNestedExtraIfAbsent("cover", "height", 32);
        itemsTemplate.putNestedExtraIfAbsent("cover", "placeholder", false);
        itemsTemplate.putNestedExtraIfAbsent("title", "textSize", 12);

        tabBar = new ItemListView(context, tabViewItem);
        tabBar.setOnItemClickListener(tabClickListener);
        addView(tabBar);
    }

    /**
     * Maps the clicked card's Panel back to its position with indexOf. A panel not in the list
     * gives -1, which selectTab ignores.
     */
    public OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CardItem) {
                CardItem card = (CardItem) v;
                Panel panel = card.getData();
                int index = data.items.indexOf(panel);
                selectTab(index);
            }
        }
    };

    public static Panel dataOf(TabPageView tabPageView) {
        return tabPageView.data;
    }

    /**
     * The page receives the item URL and, when a page context exists, its page id as "site". Items
     * that are not Panels use ViewItem.EMPTY. A cell that is not a PageView is wrapped in a
     * PageHostView, so every slot in tabPages is a PageView.
     */
    public final PageView createTabPage(int index) {
        FeedItem item = data.items.get(index);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", item.getUrl());
            if (pageContext != null) {
                jsonObject.put("site", pageContext.getPageId());
            }
        } catch (JSONException e) {}
        ViewItem empty = ViewItem.EMPTY;
        if (item instanceof Panel) {
            empty = ((Panel) item).template;
        }
        CardItem card = CellHelper.createCellTraced(tabContainer, empty);
        card.bind((Panel) item, index, jsonObject);
        if (card instanceof PageView) {
            return (PageView) card;
        } else {
            return new PageHostView(tabContainer.getContext(), card);
        }
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        // New data clears the container, the selection and the page array, rebinds the bar and
        // opens the first tab. With a null or empty item list, data is still replaced but the bar
        // and pages are left as they were.
        if (msg.what == 20003) {
            this.data = (Panel) msg.obj;
            if (data != null && data.items != null && data.items.size() > 0) {
                tabContainer.removeAllViews();
                // Reset before selectTab(0) so it does not try to unselect a page from the
                // discarded array.
                selectedIndex = -1;
                tabPages = new PageView[data.items.size()];
                tabBar.bind(data, 1, null);
                selectTab(0);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public void loadPageWithCallback(String url, JSONObject jsonObject, LoadListener listener) {
        super.loadPageWithCallback(url, jsonObject, listener);
        // A "select" command with arg0 switches tabs; a missing arg0 becomes -1, which selectTab
        // ignores.
        if ("select".equals(url)) {
            int selectIndex = jsonObject.optInt("arg0", -1);
            selectTab(selectIndex);
        }
    }

    /**
     * Ignores indexes outside data.items. Selecting the current tab again calls onReselected() on its page
     * instead of switching. A switch detaches the old page's view but keeps it in tabPages for
     * reuse. Bar children are addressed by the same index, so their order must match data.items,
     * and tabPages must be sized to data.items.
     */
    public void selectTab(int index) {
        if (data == null || data.items == null) {
            return;
        }
        if (index < 0 || index >= data.items.size()) {
            return;
        }
        if (selectedIndex == index) {
            tabPages[selectedIndex].onReselected();
            return;
        }

        // The old page gets onUnselected while still attached, then its view and bar highlight are
        // removed.
        if (selectedIndex != -1) {
            tabPages[selectedIndex].onUnselected();
            tabContainer.removeView((View) tabPages[selectedIndex]);
            tabBar.getChildAt(selectedIndex).setSelected(false);
        }

        selectedIndex = index;
        PageView control = tabPages[selectedIndex];
        if (control == null) {
            control = createTabPage(index);
            tabPages[selectedIndex] = control;
        }
        tabContainer.addView((View) control);
        tabBar.getChildAt(selectedIndex).setSelected(true);

        // onSelected runs after the view is attached and the bar item highlighted.
        control.onSelected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabPages != null) {
            // Destroys every page created so far, including ones currently detached from the
            // container.
            for (CardItem card : tabPages) {
                if (card != null) {
                    card.onDestroy();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Only the selected page is paused, and the superclass's onPause is not called; onResume
        // below follows the same pattern.
        CardItem parent = getParentPage();
        if (parent != null) {
            parent.onPause();
        }
    }

    @Override
    public void onResume() {
        CardItem parent = getParentPage();
        if (parent != null) {
            parent.onResume();
        }
    }

    @Override
    public PageView getParentPage() {
        // Returns null before any data arrives or while no tab is selected.
        if (tabPages != null && selectedIndex >= 0 && selectedIndex < tabPages.length) {
            return tabPages[selectedIndex];
        }
        return null;
    }

    @Override
    public boolean canGoBack() {
        PageView parent = getParentPage();
        // False when no tab is selected; otherwise the selected page decides.
        return parent != null && parent.canGoBack();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
