/*
 * Search page that connects a SearchBar child to the search-history list cell. When the bar
 * becomes ready, the search engine is resolved from the home site's config (a JSON object, then a
 * string, then the default search URL) and bound into the bar via addSearchResult. Message
 * 58000300 carrying a JSONObject binds it the same way. Tapping a history cell searches its title.
 * clearSearchHistory asks for confirmation, then wipes stored history and the list.
 * updateEmptyView shows or hides the empty_info view depending on whether the list has items.
 */
package com.raltarel.browser.component;

import app.core.MessageSender;

import android.content.Context;
import android.os.Message;
import android.view.View;

import app.browser.bookmark.SearchHistoryManager;
import app.common.ResultCallback;
import app.core.AppContext;
import app.menu.FormViews;
import app.netcache.asset.ScreenUtils;
import app.config.SiteManager;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.feed.item.SearchBar;
import app.browser.nav.TemplateContainerPage;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.ui.card.ListCell;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class PageSearch extends TemplateContainerPage {
	
	/**
	 * The page's SearchBar, null until onChildReady sees it; every method that uses it checks for
	 * null first.
	 */
	public SearchBar suggestionAdapter;
	/**
	 * The last ListCell attached, used for the search-history items and the empty-state check.
	 */
	public ListCell resultGrid;

	public PageSearch(Context context, ViewItem model) {
		super(context, model);
		
		// Ensures a minimum height of 300dp, converted to pixels for the current screen.
		setMinimumHeight(ScreenUtils.dp2px(300.0F));
	}
	
	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);

    	int what = msg.what;
    	// 20003 only refreshes the empty view; 58000300 acts only when its payload is a
    	// JSONObject.
    	if (what == 20003) {
    		updateEmptyView();
    	} else if (what == 58000300) {
    		Object obj = msg.obj;
    		if (obj instanceof JSONObject) {
    			addSearchResult((JSONObject)obj);
    		}
    	}
    }
	
	@Override
	public void onChildAttached(CardItem cell) {
		super.onChildAttached(cell);
		
		if (cell instanceof ListCell) {
			resultGrid = (ListCell)cell;
			if (resultGrid != null) {
				resultGrid.setCellClickListener(cellClickListener);
			}
		}
	}
	
	@Override
	public void onChildReady(CardItem cell, Panel item, int style, JSONObject params) {
		super.onChildReady(cell, item, style, params);
		
		if (cell instanceof SearchBar) {
			suggestionAdapter = (SearchBar)cell;
			
			// The engine is bound as soon as the bar exists, so the bar is never shown ready
			// without one when a config is found.
			loadSearchEngine();
		}
	}
	
	@Override
	public void loadPageWithCallback(String url, JSONObject data, LoadListener callback) {
		// The base load runs first for every URL before this page's actions are checked.
		super.loadPageWithCallback(url, data, callback);
		
		if ("onSearch".equals(url)) {
			goBack();
		} else if ("clearSearchHistory".equals(url)) {
        	FormViews.showMessageDialog(getContext(), "清空搜索记录", "确认是否继续？", new ResultCallback() {
				@Override
				public void onResult(int errorCode, String message, Object result) {
					// History is cleared only when the dialog reports code 10001; any other code
					// leaves everything unchanged.
					if (errorCode == 10001) {
						SearchHistoryManager.clearHistory();
						if (resultGrid != null) {
							// The list's items are nulled and the cell is rebound with style 1, so
							// it redraws empty before the empty view is shown.
							resultGrid.getData().items = null;
							resultGrid.bind(resultGrid.getData(), 1, null);

						}
						updateEmptyView();
					}
				}
           });
        } else if ("chooseEngine".equals(url)) {
            showEngineChooser();
        }
	}
	
	public final void addSearchResult(JSONObject params) {
		if (suggestionAdapter == null)
			return;
		
		if (params == null)
			return;
		
		FeedItem model = Panel.parseWithResolver(params, (Site)null);
		// Only a parsed item with a non-empty URL is bound; otherwise the bar keeps its current
		// engine.
		if (model != null && model.url != null && model.url.length() != 0) {
			Panel item = new Panel();
			item.url = model.url;
			item.cover = model.cover;
			item.copyFrom(model);
			// Position -1 is passed because the bar is not bound as a row of a list.
			suggestionAdapter.bind(item, -1, null);
		}
	}
	
	@Override
	public void initPageContext(String url, JSONObject data) {
		super.initPageContext(url, data);
		MessageSender.sendEmpty(58000300);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public CardItem.CardClickListener cellClickListener = new CardItem.CardClickListener() {
		@Override
		public boolean onClick(View v) {
			// Taps on the list cell itself or on its direct children return false and are left to
			// default handling.
			if (v instanceof ListCell)
				return false;
			
			if (v.getParent() instanceof ListCell)
				return false;
			
			if (v instanceof CardItem) {
				CardItem cell = (CardItem)v;
				FeedItem item = cell.getData();
				if (item != null && suggestionAdapter != null) {
					// The tapped entry's title is searched again through the bar.
					suggestionAdapter.search(item.title);
					return true;
				}
			}
			return false;
		}
	};
	
	public final void showEngineChooser() {
        if (suggestionAdapter == null)
        	return;
        
        // Returns when the bar has no child view at index 0.
        if (suggestionAdapter.getChildAt(0) == null)
    		return;
        
        String url = String.format("appara://dialog?url=https://%s/chooseengine", AppContext.getChannel());
        CellHelper.openSchemeWithCell(getContext(), url, null, suggestionAdapter);
    }

	public final void updateEmptyView() {
		if (resultGrid == null)
			return;
		
		FeedItem data = resultGrid.getData();
		View emptyView;
		// The empty view is hidden when the list holds at least one item and shown when data or
		// items are null or empty; if no "empty_info" view exists, nothing changes.
		if (data != null && data.items != null && data.items.size() > 0) {
			emptyView = findViewByKey("empty_info");
			if (emptyView == null)
				return;
			
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView = findViewByKey("empty_info");
			if (emptyView == null)
				return;
			
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void loadSearchEngine() {
		Site homeSite = SiteManager.getHomeSite();
		if (homeSite == null)
			return;
		
		// Precedence: the object config comes first, then the string config, then the default
		// search URL. For example, with no object but a string "s", params becomes {"url":"s"}.
		JSONObject params = homeSite.getConfig().getObject("search_engine");
		
		if (params == null) {
			String searchEngineScheme = homeSite.getConfig().getString("search_engine", null);
			if (searchEngineScheme == null) {
				String searchUrl = SiteManager.getDefaultSearchUrl();
				searchEngineScheme = searchUrl;
			}
			
			// A null or empty result ends here without binding anything into the bar.
			if (searchEngineScheme == null || searchEngineScheme.length() == 0)
				return;
			
			params = new JSONObject();
			try {
				params.put("url", searchEngineScheme);
			} catch (JSONException e) {}
		}
        
        addSearchResult(params);
	}
}
