/*
 * Builds a vertical page with one card per Panel item, optionally showing a cached first card and
 * a progress card while the url loads. The load-finished message is turned into onData, which
 * rebinds the cached card or adds cards and then colors the background. When a child is a hidden
 * tab pager or a header list, onMeasure sizes it to fill the page below the action bar, and
 * onLayout records the scroll distance at which it reaches the bar. The nested-scroll callbacks
 * then scroll this page itself up to that distance, fading the action bar in, and scrollTo clamps
 * to it. Lifecycle and back queries are passed on to the children.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.NestedScrollingParent2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.HeaderCard;
import app.feed.item.TopBarView;
import app.feed.item.VideoPageView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.registry.LoadListener;
import app.res2.ResourceIds;
import app.rule.Rule;
import app.widget.ScrollableView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollablePage extends BasePage implements NestedScrollingParent2 {
    /**
     * Created lazily and then reused for every loading phase.
     */
    public Panel progressItem;
    /**
     * Becomes true once loadFromCache adds a cached card at index 0. While it is true, onLoading
     * adds no progress card and onData rebinds index 0 instead of adding it. The "load" action
     * resets it.
     */
    public boolean cacheLoaded;

    public ScrollablePage(Context context, ViewItem template) {
        super(context, template);
        // Construction fails when the superclass set no style from the template.
        if (style == null) {
            throw new IllegalArgumentException("template is null");
        }
        ViewAttrs.applyLayoutParams(this, template);
    }

    public ArrayList<FeedItem> filterItems(ArrayList<FeedItem> items, int type) {
        if (items == null) {
            return items;
        }
        int count = items.size();
        for (FeedItem item : items) {
        }
        return items;
    }

    /**
     * Data is used only for an empty page or to replace a cached card, and is ignored otherwise.
     * Example: with a cached card and 5 incoming items, child 0 is rebound to item 0 and items 1
     * to 4 are added; without a cache, 5 cards are added.
     */
    @Override
    public void onData(int type, Object data) {
        Panel feedItem = (Panel) data;
        if (getChildCount() == 0 || cacheLoaded) {
            if (feedItem != null && feedItem.items != null) {
                ArrayList<FeedItem> filteredItems = filterItems(feedItem.items, 1);
                feedItem.items = filteredItems;
                this.data = feedItem;

                int nr = feedItem.items.size();
                int i = 0;

                // rebind the item that was loaded from cache
                if (cacheLoaded) {
                    i = 1;
                    if (feedItem.items.size() > 0) {
                        CardItem pageView = (CardItem) getChildAt(0);
                        // The cached card is rebound with null options, unlike cards created by
                        // addItemView.
                        pageView.bind((Panel) feedItem.items.get(0), 0, null);
                    }
                }

                while (i < nr) {
                    addItemView((Panel) this.data.items.get(i), i);
                    i++;
                }
                // The background is colored only after the cards are in place.
                applyBackground();
            }
        }
        // Runs even when the data was ignored.
        onViewCreated();
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Super runs first, so onLoading(false) can remove the progress card before onData checks
        // the child count.
        super.dispatchMessage(msg);
        int id = msg.arg1;
        int server = msg.what;
        int code = msg.arg2;
        Object data = msg.obj;

        switch (msg.what) {
            case 20003: {
                onData(1, msg.obj);
                break;
            }
        }
    }

    /**
     * The card is always appended after the existing children. position only reaches bind and
     * onItemBound.
     */
    public final void addItemView(Panel info, int position) {
        CardItem cell = CellHelper.createCellTraced(this, info.getTemplate());
        addView((View) cell);
        bindItem(cell);

        PageController pageController = pageContext;
        JSONObject options = null;
        // Options carry the page id as "site" only when the controller has a site. Otherwise the
        // card is bound with null options.
        if (pageController != null && pageController.site != null) {
            options = new JSONObject();
            try {
                options.put("site", pageContext.getPageId());
            } catch (JSONException e) {
            }
        }

        cell.bind(info, position, options);
        onItemBound(cell, info, position, options);
    }

    /**
     * loadFromCache runs before loadUrl, so onLoading(true) already sees cacheLoaded and shows no
     * progress card over the cached one.
     */
    @Override
    public void bind(Panel data, int index, JSONObject options) {
        initPageContext(data.url, options);
        if (data.url != null && data.items == null) {
            loadFromCache();
            loadUrl(data.url);
        } else if (data.items != null) {
            onData(1, data);
        }
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject packet, LoadListener listener) {
        // Super handles "back". Because "back" is not "load", it also reaches handleAction below.
        super.loadPageWithCallback(action, packet, listener);
        if ("load".equals(action)) {
            // Without an "arg0" entry this yields an empty string, which loadUrl still accepts
            // since it is not null.
            String url = packet.optString("arg0");
            if (pageContext != null) {
                pageContext.url = url;
            }
            data.url = url;
            // Cards are destroyed before removal so each can release its own resources. The page
            // then reloads from scratch without the cache.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof CardItem) {
                    ((CardItem) getChildAt(i)).onDestroy();
                }
            }
            removeAllViews();
            cacheLoaded = false;
            loadUrl(url);
        } else if (pageContext != null) {
            pageContext.handleAction(action, packet, listener);
        }
    }

    @Override
    public void onLoading(boolean show) {
        super.onLoading(show);
        // With a cached card visible, no progress card is added or removed.
        if (!cacheLoaded) {
            if (show) {
                if (progressItem == null) {
                    createProgressItem();
                }
                addItemView(progressItem, 0);
            } else {
                // Removes the first child only when it is a HeaderCard.
                View child = getChildAt(0);
                if (child instanceof HeaderCard) {
                    removeView(child);
                }
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target, int nestedScrollAxes) {

    }

    @Override
    public void onNestedScroll(View view, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public boolean onStartNestedScroll(View target, View view, int nestedScrollAxes, int type) {
        // headerOffset is positive only after onLayout has found a header below the action bar.
        if (headerOffset > 0) {
            // vertical scroll axis
            boolean supported = (nestedScrollAxes & 2) != 0;
            return supported;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View target, View view, int nestedScrollAxes, int type) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // Example with headerOffset 600 and headerHeight 100: scrollY 600 or more gives alpha 1,
        // below 500 gives 0, and 550 gives sy 50 and alpha 0.5. A headerHeight of 0 never reaches
        // the division, because then every scrollY below headerOffset takes the second branch.
        int scrollY = getScrollY();
        if (headerOffset > 0) {
            boolean hideHeader = dy > 0 && getScrollY() < headerOffset;
            if (getScrollY() >= headerOffset) {
                if (actionBar != null) {
                    actionBar.setScrollAlpha(1);
                }
            } else if (getScrollY() < headerOffset - headerHeight) {
                if (actionBar != null) {
                    actionBar.setScrollAlpha(0);
                }
            } else {
                if (actionBar != null) {
                    int sy = headerOffset - getScrollY();
                    if (sy < 0) {
                        sy = 0;
                    }
                    if (sy > headerHeight) {
                        sy = headerHeight;
                    }
                    float alpha = 1.0f - ((float) sy) / headerHeight;
                    actionBar.setScrollAlpha(alpha);
                }
            }

            boolean can = false;
            if (target instanceof ScrollableView) {
                // ScrollableView children answer through their own check instead of the standard
                // View method.
                can = ((ScrollableView) target).canScrollVertically2(-1);
            } else {
                can = target.canScrollVertically(-1);
            }
            // The page scrolls down (dy > 0) until the header reaches the action bar. It scrolls
            // back only when the child cannot scroll further up.
            boolean showHeader = dy < 0 && getScrollY() >= 0 && !can;

            if (hideHeader || showHeader) {
                int oldScrollY = getScrollY();
                // scrollBy goes through the clamping scrollTo. From scrollY 590 with dy 30, the
                // page stops at 600, consumes 10 and leaves 20 to the child.
                scrollBy(0, dy);
                // Reporting the distance actually scrolled as consumed leaves only the rest to the child.
                consumed[1] = getScrollY() - oldScrollY;
            }
        }
    }

    /**
     * Copies width and height from the page style, using -1 when a key is absent.
     */
    public final void createProgressItem() {
        progressItem = new Panel();
        progressItem.setTemplateId(ViewType.Progress.getCode());

        progressItem.template.putNestedExtra(null, "width", style.getIntOrDefault("width", -1));
        progressItem.template.putNestedExtra(null, "height", style.getIntOrDefault("height", -1));
    }

    /**
     * Returns null when the id is missing or the view is not a TopBarView.
     */
    public final TopBarView findActionBar() {
        View child = findViewById(ResourceIds.appara_action_bar);
        if (child instanceof TopBarView) {
            return (TopBarView) child;
        }
        return null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // headerHeight keeps its previous value, 0 at first, when there is no action bar. Example:
        // header top 800 and bar height 120 give headerOffset 680.
        if (headerView != null) {
            if (actionBar != null) {
                headerHeight = actionBar.getHeight();
            }
            int limit = headerView.getTop();
            headerOffset = headerView.getTop() - headerHeight;
        }
    }

    public View headerView = null;
    public TopBarView actionBar = null;
    /**
     * A value of 0 or less turns off nested scrolling and the clamping in scrollTo.
     */
    public int headerOffset;
    /**
     * Action bar height. It is both the fade distance and the amount subtracted from the header
     * top.
     */
    public int headerHeight;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child that qualifies becomes the header: a TabPagerCell only when hidden, a
        // PageListView only when it is a header cell.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TabPagerCell) {
                if (((TabPagerCell) child).isHidden()) {
                    headerView = child;
                    break;
                }
            } else if (child instanceof PageListView) {
                if (((PageListView) child).isHeaderCell()) {
                    headerView = child;
                    break;
                }
            }
        }

        if (headerView != null) {
            actionBar = findActionBar();
            int originTop = headerView.getTop();
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            int originWidth = lp.width;
            int originHeight = lp.height;
            int originTopMargin = -1;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                originTopMargin = ((ViewGroup.MarginLayoutParams) lp).topMargin;
            }

            if (actionBar != null) {
                // The page's measured height here comes from the previous pass, because
                // super.onMeasure runs afterwards. Example: page 1920 and bar 120 give the header
                // 1800.
                lp.height = getMeasuredHeight() - actionBar.getMeasuredHeight();
            } else {
                lp.height = getMeasuredHeight();
            }

            int height = lp.height;
            headerView.setLayoutParams(lp);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns true only when a cached card was added. The first rule's template must exist, have a
     * positive id, not be the ActionBar type, and not set "initFromCache" to false (the default is
     * true).
     */
    public boolean loadFromCache() {
        if (pageContext == null) {
            return false;
        }

        if (pageContext.cache == null) {
            return false;
        }

        Rule rule = pageContext.rule;
        if (rule == null) {
            return false;
        }

        ArrayList<Rule> rules = rule.list;
        if (rules == null || rules.size() == 0) {
            return false;
        }
        ViewItem template = pageContext.rule.list.get(0).template;
        if (template == null) {
            return false;
        }
        int templateId = (int) template.id;
        if (templateId <= 0 || templateId == ViewType.ActionBar.getCode()) {
            return false;
        }
        if (!template.getBoolean("initFromCache", true)) {
            return false;
        }
        Panel cache = pageContext.cache;
        // Changes the controller's cache panel itself, giving it the first rule's template.
        cache.template = template;
        addItemView(cache, 0);
        cacheLoaded = true;
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example with headerOffset 680: y 900 becomes 680 and y -20 becomes 0. With no header
        // offset, y passes through unchanged.
        if (headerOffset > 0) {
            if (y < 0) {
                y = 0;
            }
            if (y > headerOffset) {
                y = headerOffset;
            }
        }
        super.scrollTo(x, y);
    }

    @Override
    public void onDestroy() {
        // Super runs first, unregistering the handler and releasing the controller before the
        // cards are destroyed.
        super.onDestroy();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof CardItem) {
                ((CardItem) child).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof CardItem) {
                ((CardItem) child).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof CardItem) {
                ((CardItem) child).onResume();
            }
        }
    }

    @Override
    public boolean canGoBack() {
        // The first child that takes the back press wins. For a VideoPageView, handleBack is
        // called, not just queried. If no child takes it, the result falls back to BasePage, which
        // returns false.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PageView) {
                if (((PageView) child).canGoBack()) {
                    return true;
                }
            } else if (child instanceof VideoPageView) {
                if (((VideoPageView) child).handleBack()) {
                    return true;
                }
            }
        }
        return super.canGoBack();
    }

    @Override
    public void setStyle(ViewItem template) {
        // Defaults to vertical orientation with width and height of -1, the value of MATCH_PARENT,
        // unless the template sets them.
        template.putNestedExtraIfAbsent(null, "orientation", "vertical");
        Integer matchParent = -1;
        template.putNestedExtraIfAbsent(null, "width", matchParent);
        template.putNestedExtraIfAbsent(null, "height", matchParent);
    }
}
