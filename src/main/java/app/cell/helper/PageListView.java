/*
 * Builds a scene page around a paged ItemListView from a ViewItem config and drives its loading
 * and edit mode. applyConfig runs once from the constructor and creates the optional header, the
 * list, an optional ScrollableView pull-refresh wrapper, a floating menu and the configured child
 * cells, and wires the listeners. Loads flow from bind or loadPage into requestPage, which writes
 * page, count and url into pageContext and queues a PageLoadTask on workerPool. The result comes
 * back as a Delivery or a 20003 message into onDataLoaded, which feeds the list. Edit mode
 * switches list checkboxes and slides the top and bottom bars in or out.
 */
package app.cell.helper;

import android.support.v7.graphics.Palette;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import com.raltarel.page.behavior.ActionBarBehavior;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.raltarel.page.behavior.HeaderScrollingBehavior;
import com.raltarel.page.behavior.HeaderScrollingBehavior2;

import app.common.ResultCallback;
import app.core.ObserverHandler;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.WindowUtils;
import app.ui.widget2.LoadingView;
import app.res2.ResourceIds;
import app.registry.LoadListener;
import app.animation.SnackbarAnimations;
import app.expression.PageController;
import app.fab.ButtonBar;
import app.fab.FloatingButton;
import app.feed.FeedItem;
import app.feed.Panel;
import app.browser.nav.ScenePage;
import app.widget.ScrollableView;
import app.rule.Rule;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.feed.item.ImageRowCard;
import app.feed.item.SelectGroup;
import app.feed.item.TopBarView;
import app.scene.ContentScene;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面列表控件（支持下拉刷新，上拉获取更多，支持多张卡片样式），依赖Scene页面控制器（PageController）
 */
public class PageListView extends ScenePage {
	/**
	 * Set by onDestroy; Delivery checks it so a load that finishes after the page is closed is
	 * dropped.
	 */
	public boolean destroyed = false;
	/**
	 * Read from the "history" config key with a default of true; saveHistory does nothing while it
	 * is false.
	 */
	public boolean historyEnabled;
	public int refreshMode; // 0-不启用; 1-下拉控件;  2-上方的进度转圈; 3-全屏的进度转圈
	public ItemListView listView;
	public ButtonBar floatMenu;
	public TopBarView topBar; // 标题栏（如果不包含标题栏配置，则为空）
	public ImageRowCard bottomBar; // 编辑模式下的底部栏
	/**
	 * Stays null when "enable_refresh" is false; the list is then added directly, and every
	 * refreshLayout use below is null-checked.
	 */
	public ScrollableView refreshLayout;
	/**
	 * Built from the "header" config; prepareItems binds the first item of the first page into it
	 * instead of the list.
	 */
	public View headerView;
	/**
	 * The child cell whose o_id is "empty_tips"; setHeaderVisible shows or hides this view.
	 */
	public View emptyTipView;
	/**
	 * Created lazily by onWindowFocus in refresh mode 3 and attached only while loading.
	 */
	public LoadingView loadingView;
	public ViewItem[] cellConfigs; // 包含的子控件的配置
	/**
	 * Initial selection of a SelectGroup child; bind copies it into pageContext.filter, and
	 * filterList falls back to it when no tags are passed.
	 */
	public String selectedContent;
	/**
	 * From the "nested" config key, default false, and reported by isHeaderCell.
	 */
	public boolean nested;

	public PageListView(Context context, ViewItem config) {
		super(context, config);
		// Field initializers have run by this point, so cellFactory, loadListener, clickListener
		// and longClickListener are already set when applyConfig hands them to the list.
		applyConfig(context, config);
	}

	/**
	 * Static accessors that let PageLoadTask reach the inherited pageContext and handler of its
	 * owner.
	 */
	public static PageController getPageInfo(PageListView o) {
		return o.pageContext;
	}

	public static ObserverHandler getPageSource(PageListView o) {
		return o.handler;
	}

	/**
	 * Same as hideAllBars(true).
	 */
	public void hideBars() {
		hideTopBar(true);
		hideBottomBar(true);
	}

	public boolean isEditMode() {
		return listView.isEditMode();
	}

	public boolean isRefreshing() {
		if (refreshLayout != null) {
			return refreshLayout.isRefreshing();
		}
		return false;
	}

	/** 子类可以重载该方法，以扩展其他的加载状态 */
	public boolean canRefresh() {
		// Mode 1 reports the wrapper's isLoading state, or the list's progress indicator when
		// there is no wrapper; mode 3 is true while the full-screen loadingView is attached; mode
		// 2 reports the list's progress; any other mode gives false.
		switch (refreshMode) {
		case 1: // 下拉可以刷新
			if (refreshLayout != null) {
				return refreshLayout.isLoading();
			}
			return listView.isShowingProgress();
		case 3: // 全屏转圈的方式
			if (loadingView != null && loadingView.getParent() != null) {
				return true;
			}
			break;
		case 2: // 对于子控件的进度指示
			return listView.isShowingProgress();
		}
		return false;
	}

	/**
	 * 如果上次有临时缓存，则载入缓存数据
	 */
	public boolean loadFromCache() {
		// Needs a cached panel and at least one rule, and the first rule's template must have a
		// positive id.
		PageController pageInfo = pageContext;
		if (pageInfo == null || pageInfo.cache == null) {
			return false;
		}
		Rule rule = pageInfo.rule;
		if (rule == null || rule.list == null || rule.list.size() == 0) {
			return false;
		}
		ViewItem template = pageContext.rule.list.get(0).template;
		if (template != null && (int) template.id > 0) { // 默认的卡片模板
			if (!template.getBoolean("initFromCache", true)) {
				return false;
			}
			ArrayList<FeedItem> items = new ArrayList<FeedItem>();
			listView.addCellType(template);
			Panel cache = pageContext.cache;
			cache.template = template; // 需要模板才能绑定显示
			items.add(cache);
			// The cache is loaded as page 0; when a header exists and the list is still on page 1
			// or less, prepareItems moves the cached panel into the header.
			listView.loadItems(prepareItems(items, 0), 0);
			return true;
		}
		return false;
	}

	/** 强制刷新列表 */
	public void reload() {
		// loadPage(1) goes through requestPage, which resets count to 0.
		loadPage(1);
	}

	public void showBars() {
        // The bottom bar's buttons are rebuilt on every call, while the parent checks keep a bar
        // that is already attached from being added twice.
        ensureBottomBar();
        if (topBar != null && topBar.getParent() == null) {
            addView(topBar);
            // 头部进入显示动画...
            SnackbarAnimations.slideInTop(topBar, null);
        }
		if (bottomBar != null && bottomBar.getParent() == null) {
			addView(bottomBar);
			// 底部栏显示动画...
			SnackbarAnimations.snackbarIn(bottomBar, null);
		}
	}

    public boolean editToggled = false;
	/** 切换全选和全不选的状态 */
	public final void toggleCheckAll() {
		// editToggled changes only here, so it follows the last toggle and not calls made straight
		// to setCheckAll; starting from false, the first toggle checks all and the second unchecks
		// all.
		editToggled = !editToggled;
        setCheckAll(editToggled);
	}

	/** 保存相关的页面到历史记录 */
	public void saveHistory() {
		// Only a load whose controller is on page 1 is written to history, so loading later pages
		// leaves the saved entry alone.
		if (historyEnabled && pageContext != null && pageContext.page == 1) { // 保存第一页……
			pageContext.notifyHost();
		}
	}

	/** 更新标题栏的显示 */
	public void updateTitle() {
		// data is set by onDataLoaded for page 1, and the title goes only to the action bar of a
		// ContentScene host.
		if (data != null && data.title != null && scene instanceof ContentScene) {
			TopBarView topBar = ((ContentScene)scene).getActionBar();
			if (topBar != null) {
				topBar.setTitle(data.title);
			}
		}
	}

	/** 预处理需要显示出来的结果卡片列表 */
	public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> list, int pageNo) {
		// The list passed in is changed in place and returned. When a header exists, the list is
		// not empty and the list's current page is at most 1, the first item is removed and bound
		// to the header; for example 5 items give the header item 0 and the list 4. The item must
		// be a Panel and the header a CardItem or the casts throw.
		if (list != null) {
			int size = list.size();
			int count = 0;
			for (FeedItem feedItem : list) {
				count++;
			}
			// 如果需要显示头部，则从列表中摘除第一个结果，设置到头部显示
			if (headerView != null && count > 0 && listView.getCurrentPageNo() <= 1) {
				FeedItem item = list.remove(0);
				CardItem itemView = (CardItem) headerView;
				itemView.bind((Panel) item, 1, null);
			}
		}
		return list;
	}

	public void onDataLoaded(int pageNo, Object result) {
		// The loading indicator is hidden first, whether the result is usable or not.
		onWindowFocus(false);
		if (!(result instanceof Panel)) {
			// A non-Panel result, such as null from the loader, shows the empty tip for page 1 and
			// resets the footer for later pages; page 0 or a negative page changes nothing.
			if (pageNo == 1) {
				listView.setEmptyVisible(true);
				setHeaderVisible(true);
			} else if (pageNo > 1) {
				listView.finishLoading(); // 出错的时候要还原底部
			}
			return;
		}
		final Panel panel = (Panel) result;
		// The raw item list reaches onPageLoaded before prepareItems can remove the header item
		// from it.
		listView.onPageLoaded(panel.items, pageNo);
		if (pageNo == 1) {
			// data is set before applyBackground because the palette load reads data.
			data = panel;
			applyBackground(); // 请求页面背景
			// 添加卡片的自定义样式
			ArrayList<FeedItem> list = panel.items;
			if (list != null) {
				// Cell types are registered from at most the first 10 items, so 25 items register
				// 10 templates; each item is cast to Panel.
				int size = Math.min(list.size(), 10); // 保护
				for (int i = 0; i < size; i++) {
					FeedItem feedItem = panel.items.get(i);
					Panel item = (Panel) feedItem;
					listView.addCellType(item.template);
				}
			}
			listView.loadItems(prepareItems(panel.items, pageNo), pageNo);
			// The empty tip is shown when the list ends up with no items, for example when the
			// only item went into the header.
			if (listView.getItemCount() > 0) {
				setHeaderVisible(false);
			} else {
				setHeaderVisible(true);
			}
			if (refreshLayout != null) {
				// Page 1 clears the no-more-data flag so the footer can load again after a reload.
				refreshLayout.resetNoMoreData();
			}
		} else if (pageNo > 1) {
			// A later page with no items marks the end for the footer, and its empty list is still
			// passed to loadItems.
			if (panel.items == null || panel.items.size() == 0) {
				// 已加载完毕，没有更多结果可加载了
				if (refreshLayout != null) {
					refreshLayout.setNoMoreData(true);
				}
			}
			listView.loadItems(prepareItems(panel.items, pageNo), pageNo);
		} else if (pageNo < 0) {
			listView.loadItems(prepareItems(panel.items, pageNo), pageNo);
		}
	}

	/** 在后台线程中加载指定页码的数据，加载完成后在主线程中显示 */
	public void requestPage(int pageNo, String url, boolean showLoading, ResultCallback callback) {
		int offset = 0;
		// Without a controller or url nothing is queued and the indicator is hidden.
		if (pageContext != null && url != null) {
			onWindowFocus(showLoading);
			int itemCount = listView.getItemCount();
			// Page 1 starts at offset 0, and any other page starts at the current item count. For
			// example, with 20 items shown, page 2 gets count 20.
			int start = pageNo != 1 ? itemCount : offset;
			// PageLoadTask reads these fields from the same controller when it runs, so they are
			// set before the task is queued.
			pageContext.page = pageNo;
			pageContext.count = start;
			pageContext.url = url;
			workerPool.execute(new PageLoadTask(this, pageNo, callback));
			return;
		}
		onWindowFocus(false);
	}

	/**
	 * Code 20000 routes to onLoadError and 20003 does what Delivery does; 20004 only hides the
	 * loading state and returns early, while every other code, including 20000 and 20003, is then
	 * passed on to callback with msg.what as its code.
	 */
	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 20000: {
			onLoadError(msg.arg2, msg.obj);
			break;
		}
		case 20003: {
			onDataLoaded(msg.arg2, msg.obj);
			updateTitle(); // 加载完毕后需要重新更新标题
			saveHistory();
			break;
		}
		case 20004: {
			onWindowFocus(false); // 恢复加载状态
			return;
		}
		}
		if (callback != null) {
			callback.onResult(msg.what, null, msg.obj);
		}
	}

	@Override
	public void bind(Panel panel, int pos, JSONObject args) {
		super.bind(panel, pos, args);
		// 如果重新绑定到页面控制器上，则自动加载数据
		initPageContext(panel.url, args);
		if (pageContext != null && selectedContent != null) {
			pageContext.filter = selectedContent; // 绑定上次筛选
		}
		// A panel without items shows any cached page first and then fetches page 1; a panel that
		// already has items is shown as page 1 with no request.
		if (panel.items == null) {
			this.loadFromCache();
			loadPage(1);
		} else {
			onDataLoaded(1, panel);
			updateTitle();
			saveHistory();
		}
		this.applyBackground();
	}

	public void onItemCreated(CardItem item) {}

	public void onItemBound(CardItem item, int pos) {}

	@Override
	public void loadPageWithCallback(String action, JSONObject args, LoadListener callback) {
		// The base handler runs first for every action; names handled here are then acted on
		// locally, "load" does nothing here, and unknown names go to pageContext.handleAction when
		// a controller exists.
		super.loadPageWithCallback(action, args, callback);
		if ("showPopup".equals(action)) {
			TopBarView topBar = (TopBarView) this.findViewById(ResourceIds.appara_action_bar);
			if (topBar != null) {
				topBar.showMenuNoDefault();
			}
		} else if ("switchEditMode".equals(action)) {
			// "arg0" defaults to true when missing, so a bare switchEditMode or checkAll turns the
			// mode or the checks on.
			this.setEditModeEnabled(args.optBoolean("arg0", true));
		} else if ("checkAll".equals(action)) {
			this.setCheckAll(args.optBoolean("arg0", true));
		} else if ("toggleAll".equals(action)) {
			this.toggleCheckAll();
		} else if ("deleteCheckedItems".equals(action)) {
			this.deleteChecked();
		} else if ("back".equals(action)) {
			if (isEditMode()) {
				setEditModeEnabled(false);
			} else {
				popScene();
			}
		} else if ("load".equals(action)) {
		} else if ("onLoadFinish".equals(action)) { // 加载结束
			FeedItem item = Panel.parseWithContext(args, getPageContext());
			if (item != null) {
				// The parsed item's id is used as the page number given to onDataLoaded.
				int pageNo = (int)item.id;
				onDataLoaded(pageNo, item);
			}
		} else if ("filterList".equals(action)) { // 类型筛选操作
			if (pageContext == null) {
				return;
			}
			// The list is cleared before reload, so page 1 builds a fresh list.
			listView.clearItems(true);
			JSONArray filter = args.optJSONArray("arg0");
			String value ;
			if (filter != null) {
				// 将选中的filter标签用逗号连接
				value = "";
                int size = filter.length();
                for (int i = 0; i < size; i++) {
                    if (i > 0) {
                        value += ",";
                    }
                    value += filter.optString(i);
                }
				pageContext.filter = value;
			} else {
                value = selectedContent;
				pageContext.filter = value;
			}
			// reload loads page 1 with the new filter written into the controller.
			reload();
		} else {
			if (pageContext != null) {
				pageContext.handleAction(action, args, callback);
			}
		}
	}

	/** 设置编辑模式状态（并使用动画） */
	public void setEditMode(boolean editMode, boolean animation) {
		// Unlike setEditModeEnabled, the caller picks whether the bars hide with animation;
		// showing them always animates through showBars.
		if (editMode) {
			listView.setEditMode(true);
			showBars();
		} else {
			listView.setEditMode(false);
			hideAllBars(animation);
		}
	}

	/**
	 * 当列表加载失败时调用
	 * @param pageNo 表示当前加载页码
	 * */
	@Deprecated
	public void onLoadError(int pageNo, Object error) {
		String originUrl = pageContext.url;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the page closed so PageLoadTask results posted later are skipped by Delivery.
		destroyed = true;
		listView.destroyChildren();
	}

	// 显示或隐藏加载状态
	@Override
	public void onWindowFocus(boolean hasFocus) {
		super.onWindowFocus(hasFocus);
		// true shows the loading indicator picked by refreshMode and false hides it.
		if (hasFocus) {
			switch (refreshMode) {
			case 3: { // 表示全屏加载样式
				// Mode 3 creates the LoadingView once and adds it centered only if it is not
				// attached yet.
				if (loadingView == null) {
					loadingView = new LoadingView(getContext());
				}
				if (loadingView.getParent() == null) {
					CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					addView(loadingView, params);
				}
				break;
			}
			case 1: { // 表示到了刷新状态
				// With a wrapper, mode 1 starts its refresh animation and breaks; without one it
				// falls through to case 2 and shows the list's progress.
				if (refreshLayout != null) {
					refreshLayout.autoRefresh();
					break;
				}
			}
			case 2: // 显示进度条
				listView.setProgressVisible(true);
				break;
			}
		} else {
			switch (refreshMode) {
			case 3: { // 表示全屏加载样式
				if (loadingView != null) {
					removeView(loadingView);
				}
				break;
			}
			case 1: { // 表示关闭刷新状态
				if (refreshLayout != null) {
					// Mode 1 ends the wrapper's refresh, or hides the list progress when there is
					// no wrapper.
					refreshLayout.finishRefresh();
				} else {
					listView.setProgressVisible(false);
				}
				break;
			}
			case 2: // 隐藏进度条
				listView.setProgressVisible(false);
				break;
			}
			// refreshLayout.finishLoadMore() runs on every hide, whatever the refreshMode.
			if (refreshLayout != null) {
				refreshLayout.finishLoadMore();
			}
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return listView.canScrollVertically(direction);
	}

	/** 将所有的条目切换为选中状态 */
	public final void setCheckAll(boolean checked) {
		listView.setAllChecked(checked);
	}

	public void hideAllBars(boolean animation) {
		hideTopBar(animation);
		hideBottomBar(animation);
	}

	/** 返回View所在列表的位置（和getItemView一一对应） */
	public int indexOfItem(View item) {
		return listView.indexOfChild(item);
	}

	public View getItemView(int position) {
		return listView.getChildAt(position);
	}

	@Override
	public void onPause() {
		super.onPause();
		listView.pauseChildren();
	}

	public boolean isHeaderCell() {
		return nested;
	}

	public final void hideBottomBar(boolean animation) {
		// Only an attached bar is removed; with animation it is detached from whatever parent it
		// has when the slide-out ends.
		if (bottomBar != null && bottomBar.getParent() != null) {
			if (animation) {
				SnackbarAnimations.snackbarOut(bottomBar, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ViewParent tempVar = bottomBar.getParent();
						if (tempVar instanceof ViewGroup) {
							((ViewGroup) tempVar).removeView(bottomBar);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			} else {
				ViewParent tempVar = bottomBar.getParent();
				if (tempVar instanceof ViewGroup) {
					((ViewGroup) tempVar).removeView(bottomBar);
				}
			}
		}
	}

	/**
	 * A missing controller or url shows the empty tip instead of loading.
	 */
	public void loadPage(final int pageNo) {
		if (pageContext == null || pageContext.url == null) {
			// 如果页面错误，则显示空白提示
			setHeaderVisible(true);
			return;
		}
		String url = pageContext.url;
		// Page 1 shows the loading indicator and uses pageContext.url; later pages load quietly
		// and prefer the current data's next url when it is not empty.
		if (pageNo == 1) {
			requestPage(pageNo, url, true, null);
		} else {
			Panel panel = pageContext.data;
			if (panel != null) {
				String nextUrl = panel.getNextUrl();
				if (nextUrl != null && nextUrl.length() > 0) { // 如果有下一页的地址
					url = nextUrl;
					// requestPage stores the url it receives in pageContext.url, so after this
					// call that field holds the next url.
					requestPage(pageNo, url, false, null);
					return;
				}
			}
			requestPage(pageNo, pageContext.url, false, null);
		}
	}

	// 隐藏标题栏
	public final void hideTopBar(boolean animation) {
		if (topBar != null && topBar.getParent() != null) {
			// The status bar is reset as soon as the bar starts hiding, before any animation ends.
			if (getContext() instanceof Activity) {
				WindowUtils.resetStatusBar((Activity) getContext());
			}
			if (animation) {
				SnackbarAnimations.slideOutTop(topBar, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ViewParent tempVar = topBar.getParent();
						if (tempVar instanceof ViewGroup) {
							((ViewGroup) tempVar).removeView(topBar);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			} else {
				ViewParent tempVar = topBar.getParent();
				if (tempVar instanceof ViewGroup) {
					((ViewGroup) tempVar).removeView(topBar);
				}
			}
		}
	}

	public ArrayList<FeedItem> getList() {
		return listView.getList();
	}

	public int getTouchX() {
		return listView.getTouchX();
	}

	public int getTouchY() {
		return listView.getTouchY();
	}

	@Override
	public void onResume() {
		super.onResume();
		listView.resumeChildren();
	}

	public void setHeaderVisible(boolean visible) {
		// A page without an empty-tip child ignores this call.
		if (emptyTipView != null) {
			emptyTipView.setVisibility(visible ? VISIBLE : GONE); // 设置了提示语
		}
	}

	/** 设置编辑模式状态 */
	public void setEditModeEnabled(boolean editMode) {
		if (editMode) {
			listView.setEditMode(true);
			showBars();
		} else {
			listView.setEditMode(false);
			hideBars();
		}
	}

	/**
	 * Back is consumed in this order: leaving edit mode first, then any child PageView that can go
	 * back, then any list child that is playing; false lets the host go back.
	 */
	@Override
	public boolean canGoBack() {
		// 如果是在编辑模式下，则返回到非编辑状态
		if (isEditMode()) {
			setEditModeEnabled(false);
			return true; // 返回
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View item = getChildAt(i);
			if (item instanceof PageView) {
				if (((PageView)item).canGoBack()) {
					return true;
				}
			}
		}
		if (listView.isAnyChildPlaying()) {
			return true;
		}
		return false;
	}

	public void setOnLoadListener(CardEventListener listener) {
		// A null listener is ignored, so the default loadListener set in applyConfig stays in
		// place.
		if (listener != null) {
			listView.setOnLoadListener(listener);
		}
	}

	/** 显示或者隐藏下拉刷新 */
	public void setPullRefreshEnabled(boolean enabled) {
		if (refreshLayout != null) {
			refreshLayout.setEnableRefresh(enabled);
		}
	}

	/** 应用列表的背景色与内容页面的标题栏背景色保持一致 */
	public void applyBackground() {
		// The palette is loaded from data by PageController with workerPool and handler; only a
		// code 1 result holding a Palette changes the list background, using its dominant color or
		// the given fallback.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(int code, String action, Object value) {
				if (code == 1 && value instanceof Palette) {
					Palette colors = (Palette) value;
					int bgColor = colors.getDominantColor(0xff35374c);
					listView.setBackgroundColor(bgColor);
				}
			}
		};
        PageController.loadPalette(data, style, workerPool, handler, callback);
	}

	/** 生成编辑模式下底部栏的按钮组 */
	public ArrayList<FeedItem> createEditActions() {
		// The two buttons' urls name the deleteCheckedItems and toggleAll actions that
		// loadPageWithCallback handles.
		ArrayList<FeedItem> actions = new ArrayList<FeedItem>();
		Panel delete = new Panel();
		delete.cover = "@icon/f7_trash_circle";
		delete.title = PageController.localize("@delete");
		delete.url = "method://deleteCheckedItems()";
		actions.add(delete);

		Panel toggle = new Panel();
		toggle.cover = "@icon/f7_checkmark_alt_circle";
		toggle.title = getResources().getString(android.R.string.selectAll);
		toggle.url = "method://toggleAll()";
		actions.add(toggle);
		return actions;
	}

	/** 删除选中的条目（由子类实现） */
	public void deleteChecked() {
	}

	/** 创建（如果还没有）并刷新编辑模式下的底部栏 */
	public final void ensureBottomBar() {
		// The bar is built once, full width and 65 high at the bottom, with each item weighted 1
		// so the buttons share the width.
		if (bottomBar == null) {
			ViewItem config = new ViewItem(ViewType.BottomBar.getCode());
			config.putNestedExtra(null, "width", -1);
			config.putNestedExtra(null, "height", 65);
			config.putNestedExtra(null, "layout-gravity", "bottom");
			config.putNestedExtra(null, "background-color", -1);
			config.putNestedExtra(null, "divider", true);
			config.putNestedExtra("items", "id", ViewType.CellNine.getCode());
			config.putNestedExtra("items", "width", -1);
			config.putNestedExtra("items", "height", -1);
			config.putNestedExtra("items", "layout-weight", 1);
			ViewItem itemStyle = config.parseNested("items");
			itemStyle.putNestedExtra("cover", "margin-top", 5);
			itemStyle.putNestedExtra("cover", "width", 38);
			itemStyle.putNestedExtra("cover", "height", 38);
			itemStyle.putNestedExtra("cover", "padding", 5);
			itemStyle.putNestedExtra("cover", "tint", "#333333");
			itemStyle.putNestedExtra("title", "textColor", "#333333");
			bottomBar = new ImageRowCard(getContext(), config);
			bottomBar.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks on bar items go through the same CellHelper.openCellItem path as list
					// cards.
					if (v instanceof CardItem) {
						((CardItem) v).getData();
						CellHelper.openCellItem(v);
					}
				}
			});
		}
		// The actions are rebound on every call, so a changed createEditActions shows up the next
		// time the bars open.
		Panel actions = new Panel();
		actions.addAllItems(createEditActions());
		bottomBar.bind(actions, 0, null);
	}

	public void removeItem(FeedItem item, boolean executed) {
        listView.removeItem(item, executed);
	}

	public void removeItemById(long id, boolean execute) {
        listView.removeItemById(id, execute);
	}

	public void applyConfig(Context context, ViewItem config) {
		// Forced full size and a -1 background value are written into the config before the common
		// style is applied.
		config.putNestedExtra(null, "width", -1);
		config.putNestedExtra(null, "height", -1);
		config.putNestedExtra(null, "background-color", -1);
		// 加载公共的属性值
		ViewAttrs.applyViewStyle(this, config);
		this.historyEnabled = config.getBoolean(null, "history", true); // 默认启用
		this.refreshMode = ViewAttrs.parseLoadType(config.getStringValue("progress", "refresh"));
		// The spacing defaults to 10 and is converted from dp to pixels only when positive, so 0
		// or a negative value passes through unchanged.
		int space = config.getIntOrDefault("space", 10);
		if (space > 0) {
			space = ScreenUtils.dp2px(space); // 将间距转换为像素值
		}
		boolean includeEdge = config.getBoolean("include_edge", true);
		// The column count defaults to 60 and the orientation to 1; both go straight to the
		// ItemListView constructor.
		int columnCount = config.getIntOrDefault("column", 60);
		int orientation = config.getIntOrDefault("orientation", 1);
		config.putNestedExtra("list", "width", -1);
		config.putNestedExtra("list", "height", -1);
		ViewItem header = config.parseNested("header");
		// 显示列表
		nested = config.getBoolean("nested", false);
		if (header != null) {
			headerView = (View) CellHelper.createCell(getContext(), header);
			headerView.setId(ResourceIds.appara_list_header);
			addView(headerView);
		}
		boolean staggered = config.getBoolean("staggered", false); // 是否要求为交错视图
		listView = new ItemListView(context, orientation, columnCount, space, includeEdge, staggered);
		listView.setId(ResourceIds.appara_list);
		ViewItem span = config.parseNested("span");
		if (span != null) { // 需要自定义每个条目显示之间的间距
			// A "span" config replaces the default item spacing with its margin, using zeros for
			// any side not given.
			Rect margin = span.getMargin(null, new Rect(0, 0, 0, 0));
			listView.setItemSpacing(margin, columnCount, space, includeEdge);
		}
		boolean capture = config.getBoolean("capture", false);
		listView.setOnItemCreateListener(cellFactory);
		listView.setOnLoadListener(loadListener);
		listView.setItemClickListener(clickListener, capture);
		listView.setOnItemLongClickListener(longClickListener);
		ViewAttrs.applyViewStyle(listView, config.parseNested("list"));
		// 添加默认的空白提示
		if (config.hasKey("empty")) { // 如果有设置空白提示语，则使用...
			Panel empty = new Panel();
			ViewItem emptyItem = ViewItem.fromJson(config.getJsonObject("empty"));
			empty.template = emptyItem;
			if (emptyItem != null) {
				empty.title = emptyItem.getStringValue("text", null);
				listView.addCellType(empty.template);
				listView.setCustomInfoCell(empty);
			}
		}
		if (config.getBoolean("enable_refresh", true)) { // 默认下拉刷新
			boolean headerEnabled = config.getBoolean("enable_refresh_header", true);
			boolean footerEnabled = config.getBoolean("enable_refresh_footer", true);
			refreshLayout = new ScrollableView(context);
			refreshLayout.setEnableRefresh(headerEnabled);
			refreshLayout.setEnableLoadMore(footerEnabled);
			// Load-more runs only from the footer listener, which calls listView.notifyLoadMore;
			// pull-to-refresh calls listView.reloadPage.
			refreshLayout.setEnableAutoLoadMore(false);
			refreshLayout.setRefreshContent(listView);
			refreshLayout.setRefreshHeader(new ClassicsHeader(context));
			refreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(RefreshLayout refreshLayout) {
					listView.reloadPage();
				}
			});
			// 列表的底部显示更多内容
			refreshLayout.setRefreshFooter(new ClassicsFooter(context));
			refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(RefreshLayout refreshLayout) {
					listView.notifyLoadMore();
				}
			});
			// The "list" style is applied to both the list and its refresh wrapper.
			ViewAttrs.applyViewStyle(refreshLayout, config.parseNested("list"));
			// With a header, the wrapper gets HeaderScrollingBehavior2; without a wrapper, the
			// bare list gets HeaderScrollingBehavior on a copy of its own layout params.
			if (headerView == null) {
				addView(refreshLayout);
			} else {
				CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(-1, -1);
				CoordinatorLayout.Behavior behavior = new HeaderScrollingBehavior2(getContext());
				lp.setBehavior(behavior);
				addView(refreshLayout, lp);
			}
		} else if (headerView == null) {
			addView(listView);
		} else {
			CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(listView.getLayoutParams());
			CoordinatorLayout.Behavior behavior = new HeaderScrollingBehavior(getContext());
			lp.setBehavior(behavior);
			addView(listView, lp);
		}
		// 浮动按钮组
		if (config.getBoolean("enableFloatMenu", false)) {
			floatMenu = new ButtonBar(context);
			CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.rightMargin = ScreenUtils.dp2px(16);
			lp.bottomMargin = ScreenUtils.dp2px(12);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			floatMenu.setLayoutParams(lp);
			FloatingButton item = new FloatingButton(context);
			item.setIcon("@icon/f7_bolt_fill", Color.WHITE);
			item.setLabelText(PageController.localize("@view_as_webapp"));
			item.setColorNormal(0xff03a9f4);
			item.setButtonSize(0);
			floatMenu.addButton(item);
			item = new FloatingButton(context);
			item.setIcon("@icon/f7_play", Color.WHITE);
			item.setLabelText(PageController.localize("@start_play"));
			item.setColorNormal(0xff03a9f4);
			item.setButtonSize(0);
			floatMenu.addButton(item);
			addView(floatMenu);
		}
		// 应用其他子视图
		cellConfigs = config.getChildren();
		if (cellConfigs != null) {
			for (ViewItem viewItem : cellConfigs) {
				// Every child cell that is a View gets the shared click listener and is added
				// after the list, so it draws above it.
				CardItem item = CellHelper.createCellTraced(this, viewItem);
				if (item instanceof View) {
					View child = (View) item;
					child.setOnClickListener(clickListener);
					addView(child);
					if (item instanceof TopBarView) {
						topBar = (TopBarView) item;
						// The default "overlay" behavior anchors the top bar to the list's id with
						// ActionBarBehavior; "always" keeps the layout params the view already
						// has.
						String behavior = viewItem.getStringValue("behavior", "overlay");
						if ("overlay".equals(behavior)) {
							CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
							lp.setBehavior(new ActionBarBehavior());
							lp.setAnchorId(ResourceIds.appara_list);
							child.setLayoutParams(lp);
						} else if ("always".equals(behavior)) {
						}
					} else if (item instanceof SelectGroup) {
						SelectGroup selectBoxView = (SelectGroup) item;
						FeedItem select = selectBoxView.getCurrentSelected();
						if (select != null) {
							selectedContent = select.content;
						}
					}
					String oid = viewItem.o_id;
					// Any child type can become the empty tip, including the top bar.
					if (oid != null && oid.equals("empty_tips")) { // 空白提示控件
						emptyTipView = child;
					}
					int childWidth = child.getLayoutParams().width;
					int childHeight = child.getLayoutParams().height;
				}
			}
		}
	}

    /**
     * Cards are created through CellHelper and then passed to the onItemCreated and onItemBound
     * hooks that subclasses override.
     */
    public CardFactory cellFactory = new CardFactory() {
        @Override
        public CardItem createCard(ViewGroup parent, ViewItem template) {
            CardItem item = CellHelper.createCellTraced(parent, template);
            onItemCreated(item);
            return item;
        }

        @Override
        public void updateCard(CardItem item, int pos) {
            onItemBound(item, pos);
        }
    };
	/**
	 * A pressed index of 2 loads page 3, and a released index of 2 loads page 2.
	 */
	public CardEventListener loadListener = new CardEventListener() {
        @Override
        public void onCardPressed(ItemListView list, int pressedIndex) {
            loadPage(pressedIndex + 1);
        }

        @Override
        public void onCardReleased(ItemListView list, int pressedIndex) {
            loadPage(pressedIndex);
        }
    };
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CellHelper.openCellItem(v);
		}
	};
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long-click is consumed whenever the card's data has a long-click url, even when
			// opening it throws; the child's index in the list is sent as "viewIndex".
			if (v instanceof CardItem) {
				CardItem itemView = (CardItem) v;
				Panel data = itemView.getData();
				if (data != null) {
					String url = data.getLongClickUrl();
					if (url != null) {
						try {
							int viewIndex = listView.indexOfChild(v);
							JSONObject arg1 = new JSONObject();
							arg1.put("viewIndex", viewIndex);
							CellHelper.openSchemeWithCell(v.getContext(), url, arg1, (CardItem) v);
						} catch (Exception e) {
						}
						return true;
					}
				}
			}
			return false;
		}
	};

	public TopBarView getActionBar() {
		return (TopBarView) findViewById(ResourceIds.appara_action_bar);
	}
}
