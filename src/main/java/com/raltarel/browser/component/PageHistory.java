/*
 * Shows browsing history as a list with a bold date header before each new calendar day, and lets
 * the user open, bookmark, copy, pin or delete entries. prepareItems continues from the last item
 * already in the list, so a page appended later repeats no header for the same day. Tapping an
 * entry opens it and closes the parent page; long-pressing opens a six-item action sheet. In edit
 * mode, taps only toggle selection, and deleteChecked removes the selected entries from the
 * database on a worker thread before reloading on the handler thread. isDeleting tracks the same
 * flag that onWindowFocus receives.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;

import app.ui.widget.SnackbarUtils;

import app.browser.bookmark.BookmarkUtils;
import app.browser.bookmark.HistoryDatabase;
import app.common.TimeUtils;
import app.core.MessageSender;
import app.bridge.system.SystemApi;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 历史记录页面
 */
public class PageHistory extends PageListView {

	/**
	 * Template for the date header cells, parsed from the model's nested "date" object; setStyle
	 * gives it default text styling.
	 */
	public ViewItem dateComponent;
	public boolean isDeleting;
 
	public PageHistory(Context context, ViewItem model) {
		super(context, model);
		this.dateComponent = model.parseNested("date");
		this.historyEnabled = false;
	}

	@Override
	public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int style) {
		// An empty or null batch yields null rather than an empty list.
		if (items == null || items.size() == 0)
			return null;
		
		// The date template is registered as a cell type before any header Panel that uses it is
		// returned.
		listView.addCellType(dateComponent);
		int count = listView.getItemCount();
    	FeedItem lastFilter = null;
    	if (count > 0) {
    		ArrayList<FeedItem> list = listView.getList();
    		// Seeds the day comparison with the last row already shown. If the list ends on an
    		// item from day D and the batch holds items from D, D and D+1, only the third gets a
    		// header.
    		lastFilter = list.get(count - 1);
    	}
		ArrayList<FeedItem> newList = new ArrayList<FeedItem>();
		for (int i = 0; i < items.size(); i++) {
			FeedItem item = items.get(i);
			// insert a date header whenever the day changes
			if (lastFilter == null || !TimeUtils.isSameDay(lastFilter.create_time, item.create_time)) {
				Panel filter = new Panel();
				filter.template = dateComponent;
				// The header text is the day of the first item in that group, formatted as
				// yyyy-MM-dd.
				filter.title = TimeUtils.formatDateTime(item.create_time, "yyyy-MM-dd");
				newList.add(filter);
			}

			newList.add(item);
			// Tracks the previous real item, so the next comparison is always item to item and
			// never against a header.
			lastFilter = item;
		}
		return newList;
	}
  
	@Override
	public void applyConfig(Context context, ViewItem model) {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// In edit mode, a tap only flips the row's checked state and never navigates.
				if (listView.isEditMode()) {
					if (v instanceof Checkable) {
						Checkable checkable = (Checkable)v;
						checkable.toggle();
					}
					return; 
				}
				
				if (v instanceof CardItem) {
					CardItem cell = (CardItem)v;
					final Panel item = cell.getData();
					// The history URL is percent-encoded and wrapped in the webapp scheme, and the
					// full item JSON goes along under "cache".
					String scheme = "appara://webapp?url=" + Uri.encode(item.url);
					try {
						JSONObject data = new JSONObject();
						data.put("cache", item.toJson());
						if (CellHelper.openSchemeWithCell(v.getContext(), scheme, data, cell)) {
							// The parent page closes only when the scheme actually opened; any
							// exception leaves both pages as they are.
							PageHistory.this.dismissParentPage();
						}
					} catch (Throwable e) {}
				}
			}
        };

		longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false without a page context or in edit mode lets the view fall back
				// to its default long-press handling.
				if (pageContext == null)
					return false;

				if (listView.isEditMode())
					return false;

				if (v instanceof CardItem) {
					CardItem cell = (CardItem)v;
					final Panel item = cell.getData();

					ActionSheet dialog = new ActionSheet(v.getContext());
					dialog.setMode(1);
					// The menu indices used in onItemClick follow this order: 0 home screen, 1
					// left screen, 2 bookmark, 3 copy URL, 4 delete, 5 more.
					dialog.setItems(new String[]{PageController.localize("@add_home_screen"), PageController.localize("@add_left_screen"), pageContext.resolveString("@add_bookmark"), PageController.localize("@copy_url"), PageController.localize("@delete"), PageController.localize("@more")});
					dialog.setListener(new ActionMenu.ActionMenuListener() {
						@Override
						public boolean onItemClick(int index, ActionSheetItem menuItem) {
							if (index == 0) {
								// Only URLs starting with "http" are wrapped in the webapp scheme
								// for the home-screen shortcut; any other URL is passed unchanged.
								String url = item.url.startsWith("http") ? "appara://webapp?url=" + Uri.encode(item.url) : item.url;
								try {
									JSONObject params = new JSONObject();
									params.put("arg0", url);
									params.put("arg1", item.title);
									params.put("arg2", item.cover);
									if (SystemApi.BrowserActions.addHomeScreen(pageContext, params)) {
										String msg = String.format("%s %s", item.title, PageController.localize("@add_success"));
										SnackbarUtils.show(PageHistory.this.getContext(), msg);
									}
								} catch (Exception e) {}
								return true;
							} else if (index == 1) {
								try {
									JSONObject params = new JSONObject();
									// Unlike index 0, the left-screen entry always gets the raw,
									// unwrapped URL.
									params.put("arg0", item.url);
									params.put("arg1", item.title);
									params.put("arg2", item.cover);
									if (SystemApi.BrowserActions.addLeftScreen(pageContext, params)) {
										String msg = String.format("%s %s", item.title, PageController.localize("@add_success"));
										SnackbarUtils.show(PageHistory.this.getContext(), msg);
									}
								} catch (Exception e) {}
								return true;
							} else if (index == 2) {
								// URLs already in the in-app scheme are bookmarked by URL together
								// with the item's desc; everything else goes through addBookmark.
								if (item.url != null && item.url.startsWith("appara")) {
					            	BookmarkUtils.saveBookmarkByUrl(item, item.desc); 
					            } else {
									BookmarkUtils.addBookmark(item);
					            }
								// After either bookmark path, message 58000103 is broadcast and a
								// success snackbar is shown.
								MessageSender.sendToAll(58000103, 0, 0, null);
								SnackbarUtils.show(PageHistory.this.getContext(), PageController.localize("@add_success"));
							} else if (index == 3) {
								SystemApi.Clipboard.setClipboardText(PageHistory.this.getContext(), item.url);
							} else if (index == 4) {
								HistoryDatabase.getInstance(PageHistory.this.getContext()).deleteItem(item);
								// The entry is deleted from the database first and then removed
								// from the visible list.
								PageHistory.this.removeItem(item, true);
			    			} else if (index == 5) {
			    				// "More" switches on multi-select, whose checked rows
			    				// deleteChecked later removes.
			    				PageHistory.this.setEditModeEnabled(true);
			    			}
							return true;
						}
					});
					// The sheet is anchored at the list's last recorded touch point.
					dialog.show(v, new Point(listView.getTouchX(), listView.getTouchY()));
					return true;
				}
				return false;
			}
		};

		super.applyConfig(context, model);
	}

	@Override
	public void setStyle(ViewItem model) {
		// These defaults apply only where the model does not already define the key, so values
		// from the model win; they are set before super.setStyle sees the model.
		model.putNestedExtraIfAbsent("date", "name", "Text");
		model.putNestedExtraIfAbsent("date", "padding", Integer.valueOf(10));
		model.putNestedExtraIfAbsent("date", "textSize", Integer.valueOf(16));
		model.putNestedExtraIfAbsent("date", "textStyle", "bold");
		super.setStyle(model);
	}

	/**
	 * isDeleting blocks a second run while one is in progress. It is set through
	 * onWindowFocus(true) and cleared on the handler thread just before reload. An exception
	 * stops the remaining deletes, but the reload still runs.
	 */
	@Override
	public void deleteChecked() {
		if (isDeleting)
			return;

		final ArrayList<FeedItem> checked = listView.getCheckedList();
		// With nothing selected, this returns before the busy flag is set.
		if (checked.size() == 0)
			return;
		
		onWindowFocus(true);
		workerPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					for (FeedItem item : checked) {
						// The database is fetched inside the loop, once per item; the checked list
						// was captured as final before the worker started.
						HistoryDatabase.getInstance(PageHistory.this.getContext()).deleteItem(item);
					}

				} catch (Exception e) {
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						PageHistory.this.onWindowFocus(false);
						PageHistory.this.reload();
					}
				});
			}
		});
	}

	@Override
	public void onWindowFocus(boolean hasFocus) {
		// isDeleting mirrors every onWindowFocus call, so any caller that passes true also blocks
		// deleteChecked until a later false.
		this.isDeleting = hasFocus;
		super.onWindowFocus(hasFocus);
	}

}
