/*
 * Container page that builds one child cell per item of a loaded Panel, shows a progress cell
 * while loading, and forwards lifecycle and back handling to its children. Loading starts in
 * ViewPage.bind or in a "load" action, which clears the children and calls loadUrl. A handler
 * message with what 20003 reaches onMessage, where the base class first calls
 * onVisibilityChanged(false), removing a leading HeaderCard, and onChildLoaded then adds the
 * items. Every cell goes through addItem, which creates, attaches, binds and reports it in a fixed
 * order. Scrolling darkens the background, and vertical nested scrolls are accepted but not
 * consumed.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.NestedScrollingParent2;
import android.view.View;

import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.HeaderCard;
import app.feed.item.VideoPageView;
import app.registry.LoadListener;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ScrollListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateContainerPage extends ViewPage implements NestedScrollingParent2, ScrollListener {
    /**
     * Template panel for the progress cell; showProgressView creates it the first time the page
     * turns visible, and later visibility changes reuse it.
     */
    public Panel loadingData;

    public TemplateContainerPage(Context context, ViewItem template) {
        super(context, template);
        // Fails fast when the base constructor left style null, since the status bar and size
        // lookups read it later.
        if (style == null) {
            throw new IllegalArgumentException("template is null");
        }
        ViewAttrs.applyViewStyle(this, template);
    }

    /**
     * Called by onChildLoaded with page 1 before any cell is built; that caller keeps its own list
     * rather than the return value, so any changes must be made in place.
     */
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> result, int page) {
        if (result != null) {
            int count = result.size();
            for (FeedItem item : result) {

            }
        }
        return result;
    }

    @Override
    public void onScroll(float alpha) {
        // alpha is clamped to 0..1 and scaled to the alpha of a black background: 0.5 gives
        // (int)127.5 = 127, while 1.7 and -0.2 give 255 and 0.
        setBackgroundColor(Color.argb((int) (255 * Math.min(1, Math.max(0, alpha))), 0, 0, 0));
    }

    @Override
    public void onChildLoaded(int arg1, Object loadData) {
        // Children are built only into an empty container, so a repeated result adds no
        // duplicates. Every item must be a Panel. onViewCreated() runs in all cases, even for null data.
        Panel panel = (Panel) loadData;
        if (getChildCount() == 0 && panel != null) {
            ArrayList<FeedItem> items = panel.items;
            if (items != null) {
                prepareItems(items, 1);
                panel.items = items;
                this.data = panel;
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    // Index i becomes the cell's bind position, so cells appear in item order.
                    Panel childData = (Panel) data.items.get(i);
                    addItem(childData, i);
                }

                // Runs whenever items is non-null, even for an empty list, and relies on the pool
                // and handler that initPageContext created during bind.
                loadBackground();
            }
        }
        onViewCreated();
    }

    /**
     * The created cell must be a View. The steps run in order: add it to the layout, call
     * onChildAttached, bind it with the extra data, then call onChildReady. The extra data carries
     * "site" from the controller; without a controller the cell gets null, and a JSONException
     * leaves the object without "site".
     */
    public void addItem(Panel data, int index) {
        ViewItem template = data.getTemplate();
        CardItem child = CellHelper.createCellTraced(this, template);
        addView((View) child);
        onChildAttached(child);
        JSONObject extraData = null;
        if (pageContext != null) {
            extraData = new JSONObject();
            try {
                extraData.put("site", pageContext.getPageId());
            } catch (JSONException e) {
            }
        }
        child.bind(data, index, extraData);
        onChildReady(child, data, index, extraData);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener loadListener) {
        // A "load" action replaces the content and needs non-null args and data. The url comes
        // from "arg0", which optString turns into an empty string when missing. Every child is
        // destroyed and removed so that onChildLoaded sees an empty container again, then the page
        // reloads. Other actions go to the controller, or to ViewPage, which handles only "back",
        // when there is no controller.
        if ("load".equals(action)) {
            String url = args.optString("arg0");
            if (this.pageContext != null) {
                this.pageContext.url = url;
            }
            this.data.url = url;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof CardItem) {
                    ((CardItem) child).onDestroy();
                }
            }
            removeAllViews();
            loadUrl(url);
        } else {
            if (pageContext != null) {
                pageContext.handleAction(action, args, loadListener);
            } else {
                super.loadPageWithCallback(action, args, loadListener);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Each time the page turns visible, a progress cell is added at index 0, and its template
        // is created only once. Hiding removes the first child only if it is a HeaderCard.
        if (visible) {
            if (loadingData == null) {
                showProgressView();
            }
            addItem(loadingData, 0);
        } else {
            View child = getChildAt(0);
            if (child instanceof HeaderCard) {
                removeView(child);
            }
        }
    }

    @Override
    public void onMessage(android.os.Message msg) {
        super.onMessage(msg);
        final int what = msg.what;
        final int arg1 = msg.arg1;
        final int arg2 = msg.arg2;
        final Object value = msg.obj;
        switch (what) {
            case 20003:
                onChildLoaded(1, value);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type) {
        // Accepts any nested scroll that includes the vertical axis; the empty callbacks below
        // consume nothing.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes, int type) {

    }

    @Override
    public void onStopNestedScroll(View target, int type) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {

    }

    @Override
    public void onDestroy() {
        // Unlike onPause and onResume, this runs the base teardown, which unregisters the handler
        // and releases the controller, before the children are destroyed.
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
        // Children are asked in order: a PageView through canGoBack, and any other child that is a
        // VideoPageView through handleBack. The first that takes the back press stops the loop; if
        // none does, the ViewPage result, false, is returned.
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
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Builds a fresh Panel whose template id is the Progress view type, and copies this page's
     * "width" and "height" style values into the template, using -1 when a value is absent.
     */
    public final void showProgressView() {
        loadingData = new Panel();
        ViewType type = ViewType.Progress;
        loadingData.setTemplateId(type.getCode());

        ViewItem template = loadingData.template;
        template.putNestedExtra(null, "width", Integer.valueOf(style.getInt("width", -1)));
        template.putNestedExtra(null, "height", Integer.valueOf(style.getInt("height", -1)));
    }
}
