/*
 * Backs a bottom-menu list of script panels that sits on a page hosting a PageWeb. Loaded panels
 * go through prepareItems: each one is marked selected when the PageWeb reports it injected, the
 * selected ones are sorted first, and the panels get a default template and cover. Taps toggle a
 * script's stored status and call the runPlugin bridge. Long taps open a sheet of that script's
 * menu commands. After each data load, a delayed task binds the avatar and nickname views and
 * fills them from the stored account.
 */
package com.raltarel.browser.component;

import app.cell.helper.PageView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.bookmark.ScriptStore;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.cell.helper.PageWeb;
import app.config.AccountStore;
import app.core.AppContext;
import app.core.ObserverHandler;
import app.expression.LinkTarget;
import app.expression.PageController;
import com.raltarel.browser.R;
import app.feed.FeedItem;
import app.feed.Panel;
import com.bytedance.scene.Scene;
import app.image.ImageLoader;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.scene.ContentScene;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class PageStmBottomMenu extends PageListView {
	public ViewItem menuItem;
	public TextView userName;
	public ImageView userAvatar;
	public ViewItem emptyItem;
	public CreateTimeComparator createTimeComparator = new CreateTimeComparator();
	/**
	 * Collections.sort is stable, so items with equal times keep the order they arrived in.
	 */
	public class CreateTimeComparator implements Comparator<FeedItem> {
		@Override
		public int compare(FeedItem arg0, FeedItem arg1) {
			long time0 = arg0.create_time;
			long time1 = arg1.create_time;
			// Sorts by create_time, larger first; prepareItems sets it to 0 or 1 for the
			// items it handles, while skipped items keep their own values.
			return Long.compare(time1, time0);
		}
	}
	
	// accessors used by PageLoader and PageResultTask
	public static boolean checkRefreshing(PageStmBottomMenu menu) {
		return menu.isRefreshing();
	}
	
	public static void refreshListOf(PageStmBottomMenu menu) {
		menu.updateTitle();
	}
	
	public static ObserverHandler handlerOf(PageStmBottomMenu menu) {
		return menu.handler;
	}
	
	/**
	 * Returns null when the scene root is not a ContentScene or when its page view holds no
	 * PageWeb anywhere in its tree.
	 */
	public final PageWeb getListView() {
		Scene host = LinkTarget.getSceneRoot(getContext());
		if (host instanceof ContentScene) {
			PageView pageView = findListView((View) ((ContentScene) host).getPageView()); 
			if (pageView instanceof PageWeb) {
				return (PageWeb) pageView;
			}
		}
		return null;
	}
	
	/**
	 * Depth-first, pre-order search that returns the first PageWeb found, checking the view itself
	 * before its children in index order; returns null for a non-group view that is not a PageWeb.
	 */
	public final PageView findListView(View view) {
		if (view instanceof PageWeb) {
			return (PageWeb)view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)view;
			int childCount = parent.getChildCount();
			for (int i=0; i<childCount; i++) {
				View child = parent.getChildAt(i);
				PageView pageView = findListView(child);
				if (pageView != null) {
					return pageView;
				}
			}
		}
		return null;
	}
	
	/**
	 * Needs both views bound by the delayed task in onDataLoaded and a page object id; otherwise
	 * it returns without changes. A null name or avatar leaves that view as it is.
	 */
	public final void updateUserInfo() {
		if (userAvatar == null || userName == null) {
			return;
		}
		if (pageContext.data == null || pageContext.data.o_id == null) {
			return;
		}
		String objectId = pageContext.data.o_id;
		JSONObject account = AccountStore.readAccount(objectId);
		FeedItem feedItem = Panel.parseWithContext(account, pageContext);
		if (feedItem == null) {
			return;
		}
		String avatar = feedItem.cover;
		String name = feedItem.title;
		if (name != null) {
			userName.setText(name);
		}
		if (avatar != null) {
			ImageLoader.getInstance().displayUrl(avatar, userAvatar);
		}
		if (userAvatar instanceof CardItem) {
			CardItem cardItem = (CardItem) userAvatar;
			FeedItem data = cardItem.getData();
			String profile = data.getExtraStringOrNull("profile");
			if (profile != null) {
				// Points the card's link at the profile base joined to the account id, e.g.
				// profile "p" and o_id "42" give "p/42".
				data.url = String.format("%s/%s", profile, feedItem.o_id);
			}
		}
		if (userName instanceof CardItem) {
			CardItem cardItem = (CardItem) userName;
			FeedItem data = cardItem.getData();
			String profile = data.getExtraStringOrNull("profile");
			if (profile != null) {
				data.url = String.format("%s/%s", profile, feedItem.o_id);
			}
		}
	}
	
	@Override
	public void onDataLoaded(int page, Object data) {
		super.onDataLoaded(page, data);
		// The avatar and nickname fields stay null until this runs 50 ms later, and updateUserInfo
		// does nothing while either is null.
		handler.postDelayed(new Runnable() {
			public void run() {
				// load user info;
				userAvatar = (ImageView) findViewById(R.id.avatar);
				String strAvatar = "mUserAvatar:" + userAvatar;
				userName = (TextView) findViewById(R.id.nickname);
				String strName = "mUserName:" + userName;
				updateUserInfo();
			}
		}, 50);
	}
	
	@Override
	public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int page) {
		// Returns early because the sort and the last-item lookup below need at least one element;
		// get(size - 1) throws on an empty list.
		if (items == null || items.size() == 0) {
			return items;
		}
		int i, n = items.size();
		// Looked up once per batch; if no PageWeb is found, every handled panel gets selected
		// false and time 0.
		PageWeb listView = getListView();
		for (i = 0; i < n; i++) {
			FeedItem feedItem = items.get(i);
			// Non-Panel items and items without an id are left untouched, so they keep their own
			// create_time for the sort.
			if (feedItem instanceof Panel == false) {
				continue;
			}
			if (feedItem.o_id == null) {
				continue;
			}
			boolean selected = false;
			long create_time = 0;
			if (listView != null) {
				selected = listView.isMenuInjected(feedItem.o_id);
				create_time = selected ? 1 : 0;
			}
			Panel panel = (Panel) feedItem;
			ViewItem template = panel.template;
			// A missing template or one with id 0 falls back to the configured menu_item, which is
			// null when the config has none.
			if (template == null || template.getIntId() == 0) {
				panel.template = menuItem;
			}
			feedItem.desc = null; // 不显示内部的描述信息；
			feedItem.create_time = create_time; // 将选中的条目排在前面;
			feedItem.setSelected(selected);
			if (feedItem.cover == null || feedItem.cover.length() == 0) {
				feedItem.cover = "@drawable/bookmark_script";
			}
		}
		// Example: three panels where only the second is injected get times 0, 1, 0, so the sort
		// puts the second first and the other two follow in their old order.
		Collections.sort(items, createTimeComparator);
		// Only the template of the last item after sorting is registered here; other templates
		// must already be known to the list view.
		FeedItem item = items.get(items.size() - 1);
		if (item instanceof Panel) {
			Panel panel = (Panel) item;
			this.listView.addCellType(panel.template);
		}
		return items;
	}
	
	public PageStmBottomMenu(Context context, ViewItem config) {
		super(context, config);
		// The parsed menu_item template is kept as the fallback for prepareItems and is registered
		// as a cell type only when present.
		menuItem = config.parseNested("menu_item");
		if (menuItem != null) {
			listView.addCellType(menuItem);
		}
	}

	@Override
	public void applyConfig(final Context context, ViewItem config) {
		// Builds a full-size, centred text template used for the empty-list cell set up below.
		emptyItem = new ViewItem(ViewType.Text.getCode());
		emptyItem.putNestedExtra(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
		emptyItem.putNestedExtra(null, "height", ViewGroup.LayoutParams.MATCH_PARENT);
		emptyItem.putNestedExtra(null, "gravity", "center");
		emptyItem.putNestedExtra(null, "textSize", 20);
		// As a 32-bit ARGB int this equals 0xFF777777, an opaque grey.
		emptyItem.putNestedExtra(null, "textColor", -0x888889);
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view instanceof CardItem) {
					CardItem cardItem = (CardItem)view;
					FeedItem item = cardItem.getData();
					// Toggles the item: status 1 when enabled, 2 when disabled. The stored status
					// is copied to the item only when updateStatus returns zero or more, but the
					// plugin call runs either way.
					boolean enabled = !item.isSelected();
					item.setSelected(enabled);
					view.setSelected(enabled);
					// enable script or disable ...
					long status = enabled ? 1 : 2;
					if (ScriptStore.updateStatus(item.o_id, status) >= 0) {
						item.status = status;
					}
					// bridge call plugins ...
					JSONObject params = new JSONObject();
					try {
						params.put("item", item.toJson());
						params.put("enabled", enabled);
						// Failures while building the JSON or making this call are caught, so a
						// tap never throws out of the listener.
						CellHelper.openSchemeWithCell(getContext(), "method://runPlugin()", params, getListView());
					} catch (Exception ex) {
						// ignore exception ...
					}
				}
			}
		};
		longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (view instanceof CardItem) {
					CardItem cardItem = (CardItem)view;
					// Consumes the long press only for card views whose data has an id; the sheet
					// lists one execScriptMenu scheme per sub-item of the PageWeb's menu item for
					// that id, then always a final entry opening the channel's /stm URL.
					final FeedItem item = (FeedItem) cardItem.getData();
					if (item == null || item.o_id == null) {
						return false;
					}
					FeedItem menuItem = null;
					Scene host = LinkTarget.getSceneRoot(getContext());
					if (host instanceof ContentScene) {
						PageView pageView = ((ContentScene) host).getPageView();
						pageView = findListView((View)pageView); 
						if (pageView instanceof PageWeb) {
							PageWeb listView = (PageWeb) pageView;
							menuItem = listView.getMenuItem(item.o_id);
						}
					}
					ActionSheet actionMenu = new ActionSheet(view.getContext(), -2, -2, 1);
					if (menuItem != null && menuItem.items != null) {
						for (FeedItem pageItem : menuItem.items) {
							String scheme = String.format("method://execScriptMenu('%s')", pageItem.o_id);
							actionMenu.addItem(pageItem.title, scheme);
						}
					}
					String url = String.format("https://%s/stm", AppContext.getChannel());
					actionMenu.addItem(PageController.localize("@stm"), url);
					actionMenu.build();
					actionMenu.setListener(new ActionMenu.ActionMenuListener() {
						@Override
						public boolean onItemClick(int index, ActionSheetItem menuItem) {
							String url = menuItem.getUrl();
							CellHelper.openSchemeWithCell(getContext(), url, null, getListView());
							return true;
						}
					});
					actionMenu.show(view);
					return true;
				}
				return false;
			}
		};
		super.applyConfig(context, config);
		// The empty-state panel shows the localized "@list_empty" text using emptyItem, which is
		// registered as a cell type before the panel is set as the custom info cell.
		Panel panel = new Panel();
		panel.template = emptyItem;
		panel.title = PageController.localize("@list_empty");
		listView.addCellType(emptyItem);
		listView.setCustomInfoCell(panel);
	}

	@Override
	public void loadPage(int page) {
		// Loading is handed to workerPool as a PageLoader for this menu and page number instead of
		// running in this call.
		workerPool.execute(new PageLoader(this, page));
	}
}
