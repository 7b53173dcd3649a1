/*
 * Builds a paged, pull-to-refresh feed list from a StyleConfig and drives its loading. setup
 * creates an optional header cell, a FeedListView, an optional refresh wrapper and an optional
 * floating menu, and adds them to this component. loadPage writes the request fields into the
 * shared model and runs a PageLoader on threadPool. The result comes back on the UI handler,
 * through PageLoadCallback or a 20003 message, and applyResult feeds it to the list, with
 * takeHeaderItem moving page one's first item into the header. The nested behaviors slide the
 * header as the list scrolls vertically and snap it open or closed.
 */
package com.raltarel.siteviewer.ui.component;

import android.support.v7.widget.RecyclerView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import app.framework.common.task.UiHandler;
import app.framework.common.util.Dimens;
import app.framework.core.R;
import app.framework.core.bar.TitleBar;
import app.framework.core.component.BaseComponent;
import app.framework.core.item.BaseItem;
import app.framework.core.item.PageItem;
import app.framework.core.layout.LayoutNode;
import app.framework.core.model.PageModel;
import app.framework.core.style.StyleConfig;
import app.framework.core.style.StyleHelper;
import app.framework.core.widget.RefreshView;
import app.framework.feed.ui.list.CellFactory;
import app.framework.feed.ui.list.FeedListView;
import app.framework.feed.ui.list.ListCell;
import app.framework.feed.ui.list.OnItemCreateListener;
import app.framework.feed.ui.list.OnLoadListener;

import com.raltarel.siteviewer.ui.ApparaScene;
import com.github.clans.fab.FloatingActionMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class PageList extends BaseComponent {

    /**
     * Header cell built from the nested "header" config. When it is non-null, page one's first
     * item is bound to it instead of the list, and the list or its wrapper gets a header scrolling
     * behavior.
     */
    public View headerView;
    public FeedListView pageListView;
    /**
     * Holds the RefreshView that wraps pageListView. It stays null when enable_refresh is false,
     * and setRefreshing then falls back to the list's own loading flag.
     */
    public b.o.a.b.d.a_2 refreshLayout;
    /**
     * Read from the "history" key, default true; saveHistory does nothing while it is false.
     */
    public boolean historyEnabled;
    /**
     * Set on onResume and never cleared in this class; PageLoadCallback drops every result while
     * it is still false.
     */
    public boolean resumed = false;
    public FloatingActionMenu floatMenu;

    public OnLoadListener loadListener = new OnLoadListener() {
        @Override
        public void onLoad(FeedListView list, int page) {
            loadPage(page);
        }
    };

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CellFactory.handleClick(v);
        }
    };

    /**
     * Shows a menu only for a ListCell whose bound item has menu text, and returns true to consume
     * the press. In every other case it returns false so default handling runs.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof ListCell) {
                ListCell cell = (ListCell) v;
                PageItem data = cell.getData();
                if (data != null) {
                    String text = data.getMenuText();
                    if (text != null) {
                        CellFactory.showLongClickMenu(v.getContext(), text, null, cell);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Every cell the list creates passes through onCellCreated, which is empty here, so an
     * override sees each new cell.
     */
    public OnItemCreateListener itemCreateListener = new OnItemCreateListener() {
        @Override
        public ListCell onItemCreate(ViewGroup viewGroup, StyleConfig config) {
            ListCell cell = CellFactory.createCell(viewGroup, config);
            onCellCreated(cell);
            return cell;
        }
    };

    public PageList(Context context, StyleConfig config) {
        super(context, config);
        setup(context, config);
    }

    /**
     * These static accessors are how PageLoader and PageLoadCallback reach the model, resume flag
     * and UI handler.
     */
    public static PageModel getModel(PageList list) {
        return list.model;
    }

    public static boolean isResumed(PageList list) {
        return list.resumed;
    }

    public static UiHandler getUiHandler(PageList list) {
        return list.uiHandler;
    }

    /**
     * Works on the given list in place and returns it, possibly null. The loop leaves index equal
     * to the size, so an empty list skips the header. With a header view and the list on page one
     * or less, the first item is removed and bound to the header cell, so three items leave two
     * for the list. The first item must be a PageItem and headerView a ListCell, or the casts
     * throw.
     */
    public ArrayList<BaseItem> takeHeaderItem(ArrayList<BaseItem> items) {
        if (items != null) {
            int size = items.size();
            int index = 0;
            for (BaseItem i : items) {
                index++;
            }
            if (headerView != null && index > 0) {
                if (pageListView.getCurrentPageNo() <= 1) {
                    BaseItem first = items.remove(0);
                    ListCell cell = (ListCell) headerView;
                    cell.bindItem((PageItem) first, 1, null);
                }
            }
        }
        return items;
    }

    /**
     * Anything that is not a PageItem, null included, counts as a failure: page one shows the
     * list's error state and later pages report a load-more error. Otherwise onItemsLoaded sees
     * the full list first. Page one then becomes currentItem, and page numbers of zero or below
     * stop there, before setItems.
     */
    public void applyResult(int pageNo, Object obj) {
        setRefreshing(false);
        if (!(obj instanceof PageItem)) {
            if (pageNo == 1) {
                pageListView.showError(true);
            }
            if (pageNo > 1) {
                pageListView.onLoadMoreError();
            }
            return;
        }

        PageItem pageItem = (PageItem) obj;
        pageListView.onItemsLoaded(pageItem.items, pageNo);

        if (pageNo == 1) {
            // 刷新
            this.currentItem = pageItem;
            ArrayList<BaseItem> items = pageItem.items;
            if (items != null) {
                int size = pageItem.items.size();
                // Only the first ten items register their templates; for 25 items, count = min(25,
                // 10) = 10. Each item must be a PageItem.
                for (int i = 0, count = Math.min(size, 10); i < count; i++) {
                    PageItem item = (PageItem) pageItem.items.get(i);
                    pageListView.registerTemplate(item.config);
                }
            }
        } else if (pageNo <= 1) {
            return;
        }

        // setItems receives the list after takeHeaderItem may have removed its first item.
        ArrayList<BaseItem> items = takeHeaderItem(pageItem.items);
        pageListView.setItems(items, pageNo);
    }

    public void onCellCreated(ListCell cell) {
    }

    public void setup(Context context, StyleConfig config) {
        config.getValue(null, "width", -1);
        config.getValue(null, "height", -1);
        config.getValue(null, "background-color", -1);
        StyleHelper.apply(this, config);

        historyEnabled = config.getBoolean(null, "history", true);

        // space is in dp and is converted to pixels only when positive. The default of 10 becomes
        // 10 dp in pixels, while zero or a negative value passes through unchanged.
        int space = config.getInt("space", 10);
        if (space > 0) {
            space = Dimens.dpToPx(1.0f * space);
        }
        boolean padding = config.getBoolean("include_edge", true);
        // Defaults are 12 columns and orientation 1, with edge spacing on; all go to the
        // FeedListView constructor below.
        int spanCount = config.getInt("column", 12);
        int orientation = config.getInt("orientation", 1);

        // Add pageList view
        config.getValue("list", "width", -1);
        config.getValue("list", "height", -1);

        StyleConfig headerConfig = config.parseNested("header");

        boolean nested = config.getBoolean("nested", false);
        this.nestedScroll = nested;
        // The header is added before the list or wrapper and carries the appara_list_header id,
        // which is how the scrolling behaviors find it.
        if (headerConfig != null) {
            headerView = (View) CellFactory.createView(getContext(), headerConfig);
            headerView.setId(R.id.appara_list_header);
            addView(headerView);
        }

        boolean isStaggered = config.getBoolean("staggered", false);

        pageListView = new FeedListView(context, orientation, spanCount, space, padding, isStaggered);
        pageListView.getRecylcerView().setItemAnimator(null);
        pageListView.setOnItemCreateListener(itemCreateListener);
        pageListView.setOnLoadListener(loadListener);
        pageListView.setOnItemClickListener(itemClickListener);
        pageListView.setOnItemLongClickListener(itemLongClickListener);
        pageListView.setId(R.id.appara_list);
        StyleHelper.apply(pageListView, config.parseNested("list"));

        // An "empty" object becomes a PageItem whose title comes from its "text" key. Its template
        // is registered and it becomes the list's custom info cell. If StyleConfig.fromJson yields
        // null, nothing is set.
        if (config.has("empty")) {
            PageItem item = new PageItem();
            StyleConfig settings = StyleConfig.fromJson(config.getJson("empty"));
            item.config = settings;
            if (item.config != null) {
                item.title = settings.getString("text", (String) null);
                pageListView.registerTemplate(item.config);
                pageListView.setCustomInfoCell(item);
            }
        }

        // With refresh on, the default, the wrapper is added instead of the list. Its two
        // listeners call pageListView.refresh() and pageListView.loadMore().
        if (config.getBoolean("enable_refresh", true)) {
            boolean enableHeader = config.getBoolean("enable_refresh_header", true);
            boolean enableFooter = config.getBoolean("enable_refresh_footer", true);
            refreshLayout = new RefreshView(context);
            refreshLayout.g(enableHeader);
            refreshLayout.e(enableFooter);
            refreshLayout.f(false);
            refreshLayout.a(pageListView);
            refreshLayout.a((b.o.a.b.d.b.d_2) new b.o.a.b.c.a_2(context));
            refreshLayout.a(new b.o.a.b.d.e.g() {
                @Override
                public void b(b.o.a.b.d.b.f refreshLayout) {
                    pageListView.refresh();
                }
            });
            refreshLayout.a((b.o.a.b.d.b.c_2) new b.o.a.b.b.a_2(context));
            refreshLayout.a(new b.o.a.b.d.e.e() {
                @Override
                public void a(b.o.a.b.d.b.f refreshLayout) {
                    pageListView.loadMore();
                }
            });
            // With a header, the wrapper fills the parent and gets HeaderScrollingBehavior2, which
            // positions it from the header's translation.
            if (headerView == null) {
                addView(refreshLayout, new CoordinatorLayout.LayoutParams(-1, -1));
            } else {
                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -1);
                params.setBehavior(new HeaderScrollingBehavior2(getContext()));
                addView(refreshLayout, params);
            }
        } else {
            // Without refresh, the list itself is added. When a header exists, the list uses
            // HeaderScrollingBehavior with params copied from its own layout params.
            if (headerView == null) {
                addView(pageListView);
            } else {
                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(pageListView.getLayoutParams());
                params.setBehavior(new HeaderScrollingBehavior(getContext()));
                addView(pageListView, params);
            }
        }

        // Off by default. When on, the menu gets four buttons labelled through
        // PageModel.resolveString keys and is placed with 16 dp right and 12 dp bottom margins,
        // converted to pixels.
        boolean enableFloatMenu = config.getBoolean("enableFloatMenu", false);
        if (enableFloatMenu) {
            floatMenu = (FloatingActionMenu) LayoutInflater.from(context).inflate(R.layout.float_menu, null, false);
            b.i.a.a.a_2 button;
            button = new b.i.a.a.a_2(context);
            button.setLabelText(PageModel.resolveString("@view_web_page"));
            button.setColorNormal(0xff4285f4);
            button.setButtonSize(1);
            floatMenu.b(button);

            button = new b.i.a.a.a_2(context);
            button.setLabelText(PageModel.resolveString("@copy_url"));
            button.setColorNormal(0xff4285f4);
            button.setButtonSize(1);
            floatMenu.b(button);

            button = new b.i.a.a.a_2(context);
            button.setLabelText(PageModel.resolveString("@share"));
            button.setColorNormal(0xff4285f4);
            button.setButtonSize(1);
            floatMenu.b(button);

            button = new b.i.a.a.a_2(context);
            button.setLabelText(PageModel.resolveString("@add_bookmark"));
            button.setColorNormal(0xff4285f4);
            button.setButtonSize(1);
            floatMenu.b(button);

            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-2, -2);
            params.c = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = Dimens.dpToPx(16);
            params.bottomMargin = Dimens.dpToPx(12);
            addView(floatMenu, params);
        }
    }

    /**
     * A page that arrives with items is applied directly as page one, with title and history
     * updates. Otherwise any header item is shown first and page one is requested through
     * loadPage.
     */
    @Override
    public void onPageLoaded(PageItem item, int state, JSONObject data) {
        super.onPageLoaded(item, state, data);
        updateUrl(item.url, data);
        if (item.items == null) {
            showHeaderIfAny();
            loadPage(1);
        } else {
            applyResult(1, item);
            updateTitle();
            saveHistory();
        }
    }

    public void updateItem(PageItem item, boolean toTop) {
        pageListView.updateItem(item, toTop);
    }

    public void refresh() {
        loadPage(1);
    }

    public void saveHistory() {
        if (historyEnabled && model != null) {
            model.saveHistory();
        }
    }

    /**
     * Only an ApparaScene with an action bar gets the title, taken from the last page-one item in
     * currentItem.
     */
    public void updateTitle() {
        if (currentItem != null && scene instanceof ApparaScene) {
            ApparaScene apparaScene = (ApparaScene) scene;
            TitleBar bar = apparaScene.getActionBar();
            if (bar != null) {
                bar.setTitle(currentItem.title);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        pageListView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageListView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageListView.destroy();
    }

    /**
     * Message 20003 applies a result the same way PageLoadCallback does, with arg2 as the page
     * number and obj as the result. 20000 goes to onLegacyLoad. 20004 only stops the refresh
     * indicator and returns early; every other code reaches messageCallback, when it is set, with
     * a null second argument.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        Object obj = msg.obj;

        if (what == 20003) {
            applyResult(arg2, obj);
            updateTitle();
            saveHistory();
        } else if (what == 20000) {
            onLegacyLoad(arg2, obj);
        } else if (what == 20004) {
            setRefreshing(false);
            return;
        }

        if (messageCallback != null) {
            messageCallback.onMessage(what, null, obj);
        }
    }

    @Deprecated
    public void onLegacyLoad(int pageNo, Object obj) {
        String url = model.url;
    }

    /**
     * Shows model.headerItem before any page has loaded, returning true only when it does so. It
     * needs a model, a header item and a layout with at least one child.
     */
    public boolean showHeaderIfAny() {
        if (model == null) {
            return false;
        }
        if (model.headerItem == null) {
            return false;
        }
        LayoutNode page = model.layout;
        if (page == null) {
            return false;
        }
        ArrayList<LayoutNode> children = page.children;
        if (children == null || children.size() == 0) {
            return false;
        }
        // The first layout child's config is used only when its id is positive. It is registered
        // and attached to the header item, which takeHeaderItem moves into the header view when
        // one exists; the rest goes to setItems as page 0.
        StyleConfig s = model.layout.children.get(0).config;
        if ((int) s.id > 0) {
            ArrayList<BaseItem> items = new ArrayList<BaseItem>();
            pageListView.registerTemplate(s);
            model.headerItem.config = s;
            items.add(model.headerItem);
            ArrayList<BaseItem> data = takeHeaderItem(items);
            pageListView.setItems(data, 0);
            return true;
        }
        return false;
    }

    /**
     * Drives the RefreshView when one exists, otherwise the list's own loading flag.
     */
    @Override
    public void setRefreshing(boolean enable) {
        super.setRefreshing(enable);
        if (enable) {
            if (refreshLayout != null) {
                refreshLayout.a();
            } else {
                pageListView.setLoading(true);
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.d();
                refreshLayout.b();
            } else {
                pageListView.setLoading(false);
            }
        }
    }

    /**
     * Has no effect when enable_refresh was false in the config, since there is no wrapper.
     */
    public void setPullRefreshEnabled(boolean enable) {
        if (refreshLayout != null)
            refreshLayout.g(enable);
    }

    /**
     * Without a model or URL it only clears the refresh state. Page one resets offset to 0, shows
     * refreshing and requests model.url. Later pages use the list's item count as offset and
     * currentItem's next URL, falling back to model.url. Example: page 3 with 40 items shown gives
     * offset 40. A page number of zero or below keeps the previous requestUrl.
     */
    public void loadPage(int pageNo) {
        if (model == null || model.url == null) {
            setRefreshing(false);
            return;
        }

        int offset = pageListView.getItemCount();
        if (pageNo == 1) {
            offset = 0;
        }

        if (pageNo == 1) {
            setRefreshing(true);
        }

        if (pageNo == 1) {
            model.requestUrl = model.url;
        } else if (pageNo > 1) {
            if (currentItem != null && currentItem.getNextUrl() != null) {
                model.requestUrl = currentItem.getNextUrl();
            } else {
                model.requestUrl = model.url;
            }
        }

        // PageLoader reads these fields from the shared model, so they must be set before execute.
        // A second loadPage before the first finishes overwrites them.
        model.pageNo = pageNo;
        model.offset = offset;
        threadPool.execute(new PageLoader(this, pageNo));
    }

    public ArrayList<BaseItem> getList() {
        return pageListView.getList();
    }

    /**
     * Used on the list when refresh is off. Upward scrolls slide the header up, and pulls the list
     * cannot use slide it back. On a fling or scroll stop, a Scroller snaps it fully open or
     * closed, stepped by reposting scrollRunnable on handler. headerRef is set only in a(), when
     * the header is seen as a dependency.
     */
    public class HeaderScrollingBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
        public WeakReference<View> headerRef;

        public boolean animating = false;
        public boolean headerOpen;
        public Scroller scroller;
        public Handler handler;

        public HeaderScrollingBehavior(Context context) {
            scroller = new Scroller(context);
            handler = new Handler();
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View directTargetChild, View target, int nestedScrollAxes) {
            return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
        }

        public final float getHeaderOffset() {
            return 0;
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, float velocityX, float velocityY) {
            return fling(velocityY);
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, int dx, int dy, int[] consumed) {
            // Only upward scrolls, with dy of zero or more, are taken here. The header moves up by
            // dy and the whole dy is consumed while it stays above its full height. Example: a 300
            // px header at -100 with dy 50 gives -150, which is above -300, so it moves and
            // consumes 50.
            if (dy < 0) {
                return;
            }

            View headerView = getHeaderView();
            float translationY = headerView.getTranslationY() - dy;
            if (translationY > -(headerView.getHeight() - getHeaderOffset())) {
                headerView.setTranslationY(translationY);
                consumed[1] = dy;
            }
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, RecyclerView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            // Unused downward pull, a negative dyUnconsumed, moves the header down only while the
            // result stays below 0. Example: at -50 with -80 unconsumed the result is 30, so the
            // header stays at -50 rather than being clamped.
            if (dyUnconsumed > 0) {
                return;
            }

            View headerView = getHeaderView();
            float translationY = headerView.getTranslationY() - dyUnconsumed;
            if (translationY < 0) {
                headerView.setTranslationY(translationY);
            }
        }

        /**
         * A newly accepted scroll stops any snap animation in progress.
         */
        @Override
        public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, RecyclerView child, View directTargetChild, View target, int axes) {
            scroller.abortAnimation();
            animating = false;
            super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
        }

        /**
         * Returns false, leaving the fling to the list, when the header is fully open at 0 or
         * fully closed at -height. Flings of at most 800 snap to the nearer end; faster ones close
         * on positive and open on negative velocity. Example: height 300 at -100 gives |-100| <
         * |200|, so it opens. Duration is 1000000 / |velocity| ms, so a slow fling takes 1250 ms
         * and one of 4000 takes 250 ms.
         */
        public final boolean fling(float velocityY) {
            View v = getHeaderView();
            float translationY = v.getTranslationY();
            float end = -(v.getHeight() - getHeaderOffset());
            if (translationY == 0 || translationY == end) {
                return false;
            }
            float absVel = 800.0f;
            boolean open = true;
            if (Math.abs(velocityY) <= absVel) {
                open = Math.abs(translationY) < Math.abs(translationY - end);
                velocityY = absVel;
            } else if (velocityY > 0) {
                open = false;
            }
            end = open ? 0 : end;
            scroller.startScroll(0, (int) translationY, 0, (int) (end - translationY), (int) (1000000.0f / Math.abs(velocityY)));
            handler.post(scrollRunnable);
            animating = true;
            return true;
        }

        /**
         * Moves the header one Scroller step per post until the scroll ends. It then sets
         * headerOpen to whether the header ended anywhere but 0, and clears animating.
         */
        public Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    View headerView = getHeaderView();
                    headerView.setTranslationY(scroller.getCurrY());
                    handler.post(scrollRunnable);
                } else {
                    headerOpen = getHeaderView().getTranslationY() != 0;
                    animating = false;
                }
            }
        };

        /**
         * Only the view with the appara_list_header id counts as a dependency; a weak reference to
         * it is kept for the other callbacks.
         */
        @Override
        public boolean a(CoordinatorLayout parent, RecyclerView child, View dependency) {
            if (dependency != null && dependency.getId() == R.id.appara_list_header) {
                headerRef = new WeakReference<>(dependency);
                return true;
            }
            return false;
        }

        /**
         * Keeps the child just below the header's visible bottom, and fades and enlarges the
         * header as it slides up, with rate = 1 - |translation / height|. Example: height 200 at
         * -50 gives rate 0.75, child at 150, scale 1.1 and alpha 0.75.
         */
        @Override
        public boolean b(CoordinatorLayout parent, RecyclerView child, View dependency) {
            float offsetY = dependency.getTranslationY();
            float rate = Math.abs(offsetY / dependency.getHeight());
            rate = 1.0f - rate;
            child.setTranslationY(dependency.getHeight() + dependency.getTranslationY());
            float scale = (1 - rate) * 0.4f;
            dependency.setScaleX(1 + scale);
            dependency.setScaleY(1 + scale);
            dependency.setAlpha(rate);
            return true;
        }

        /**
         * A match-parent child fills the parent, since getHeaderOffset is 0. The gap under the
         * header comes from the translation set in b().
         */
        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            if (lp.height == CoordinatorLayout.LayoutParams.MATCH_PARENT) {
                child.layout(0, 0, parent.getWidth(), (int) (parent.getHeight() - getHeaderOffset()));
                return true;
            }
            return super.onLayoutChild(parent, child, layoutDirection);
        }

        /**
         * When no snap is running, it snaps as a slow fling would. 800 is not above the threshold,
         * so the header goes to its nearer end.
         */
        @Override
        public void d(CoordinatorLayout parent, RecyclerView child, View target) {
            if (!animating) {
                fling(800.0f);
            }
        }

        public final View getHeaderView() {
            return headerRef.get();
        }
    }

    /**
     * The same logic as HeaderScrollingBehavior, typed for any View so it can sit on the
     * RefreshView wrapper that setup adds when refresh is on.
     */
    public class HeaderScrollingBehavior2 extends CoordinatorLayout.Behavior<View> {
        public WeakReference<View> headerRef;

        public boolean animating = false;
        public boolean headerOpen;
        public Scroller scroller;
        public Handler handler;

        public HeaderScrollingBehavior2(Context context) {
            scroller = new Scroller(context);
            handler = new Handler();
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
            return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
        }

        public final float getHeaderOffset() {
            return 0;
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
            return fling(velocityY);
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
            if (dy < 0) {
                return;
            }

            View headerView = getHeaderView();
            float translationY = headerView.getTranslationY() - dy;
            if (translationY > -(headerView.getHeight() - getHeaderOffset())) {
                headerView.setTranslationY(translationY);
                consumed[1] = dy;
            }
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            if (dyUnconsumed > 0) {
                return;
            }

            View headerView = getHeaderView();
            float translationY = headerView.getTranslationY() - dyUnconsumed;
            if (translationY < 0) {
                headerView.setTranslationY(translationY);
            }
        }

        @Override
        public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes) {
            scroller.abortAnimation();
            animating = false;
            super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
        }

        public final boolean fling(float velocityY) {
            View v = getHeaderView();
            float translationY = v.getTranslationY();
            float end = -(v.getHeight() - getHeaderOffset());
            if (translationY == 0 || translationY == end) {
                return false;
            }
            float absVel = 800.0f;
            boolean open = true;
            if (Math.abs(velocityY) <= absVel) {
                open = Math.abs(translationY) < Math.abs(translationY - end);
                velocityY = absVel;
            } else if (velocityY > 0) {
                open = false;
            }
            end = open ? 0 : end;
            scroller.startScroll(0, (int) translationY, 0, (int) (end - translationY), (int) (1000000.0f / Math.abs(velocityY)));
            handler.post(scrollRunnable);
            animating = true;
            return true;
        }

        public Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    View headerView = getHeaderView();
                    headerView.setTranslationY(scroller.getCurrY());
                    handler.post(scrollRunnable);
                } else {
                    headerOpen = getHeaderView().getTranslationY() != 0;
                    animating = false;
                }
            }
        };

        @Override
        public boolean a(CoordinatorLayout parent, View child, View dependency) {
            if (dependency != null && dependency.getId() == R.id.appara_list_header) {
                headerRef = new WeakReference<>(dependency);
                return true;
            }
            return false;
        }

        @Override
        public boolean b(CoordinatorLayout parent, View child, View dependency) {
            float offsetY = dependency.getTranslationY();
            float rate = Math.abs(offsetY / dependency.getHeight());
            rate = 1.0f - rate;
            child.setTranslationY(dependency.getHeight() + dependency.getTranslationY());
            float scale = (1 - rate) * 0.4f;
            dependency.setScaleX(1 + scale);
            dependency.setScaleY(1 + scale);
            dependency.setAlpha(rate);
            return true;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            if (lp.height == CoordinatorLayout.LayoutParams.MATCH_PARENT) {
                child.layout(0, 0, parent.getWidth(), (int) (parent.getHeight() - getHeaderOffset()));
                return true;
            }
            return super.onLayoutChild(parent, child, layoutDirection);
        }

        @Override
        public void d(CoordinatorLayout parent, View child, View target) {
            if (!animating) {
                fling(800.0f);
            }
        }

        public final View getHeaderView() {
            return headerRef.get();
        }
    }

    /**
     * Moves the view it is attached to with nested scrolls from a FeedListView, but only while the
     * list's scroll offset is 0. Translation is clamped to between -height and 0, and hitting
     * -height sets headerCollapsed. reachedTop is set when the offset drops to 0 from a larger
     * value, and a() clears both flags on each ACTION_DOWN.
     */
    public class HeaderBehavior extends CoordinatorLayout.Behavior<View> {
        public boolean reachedTop;
        public boolean headerCollapsed;
        public int lastOffset;

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            if (target instanceof FeedListView) {
                FeedListView listView = (FeedListView) target;
                int offset = listView.getScrollOffset();
                if (offset == 0) {
                    if (offset < lastOffset) {
                        reachedTop = true;
                    }
                }
                if (canScrollHeader(child, dy)) {
                    if (offset == 0) {
                        float y = child.getTranslationY() - dy;
                        if (y < -child.getHeight()) {
                            y = -child.getHeight();
                            headerCollapsed = true;
                        } else if (y > 0) {
                            y = 0;
                        }
                        child.setTranslationY(y);
                        consumed[1] = dy;
                    }
                }
                lastOffset = offset;
            }
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
            return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public boolean a(CoordinatorLayout parent, View child, MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                reachedTop = false;
                headerCollapsed = false;
            }
            return super.a(parent, child, ev);
        }

        /**
         * Refuses an upward scroll when the view sits exactly at -height but headerCollapsed was
         * not set during this gesture. Otherwise it allows scrolling until reachedTop is set.
         */
        public final boolean canScrollHeader(View child, float dy) {
            if (dy > 0 && child.getTranslationY() == -child.getHeight() && !headerCollapsed) {
                return false;
            }
            if (!reachedTop) {
                return true;
            }
            return false;
        }
    }

    /**
     * Places the list directly under the header's visible bottom, y = height + translation,
     * floored at 0. Example: height 200 at -250 gives -50, so y becomes 0.
     */
    public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<FeedListView> {
        @Override
        public boolean a(CoordinatorLayout parent, FeedListView child, View dependency) {
            return dependency.getId() == R.id.appara_list_header;
        }

        @Override
        public boolean b(CoordinatorLayout parent, FeedListView child, View dependency) {
            float y = dependency.getHeight() + dependency.getTranslationY();
            if (y < 0) {
                y = 0;
            }
            child.setY(y);
            return true;
        }
    }

    /**
     * The base class sees every action first. showPopup and back are handled here, and any other
     * action goes to the model when one is bound.
     */
    @Override
    public void onAction(String action, JSONObject jsonObject, String args) {
        super.onAction(action, jsonObject, args);

        if ("showPopup".equals(action)) {
            if (this.scene instanceof ApparaScene) {
                ApparaScene scene = (ApparaScene) this.scene;
                TitleBar bar = scene.getActionBar();
                if (bar != null) {
                    bar.showPopup();
                }
            }
        } else if ("back".equals(action)) {
            goBack();
        } else if (model != null) {
            model.onAction(action, jsonObject, args);
        }
    }
}
