/*
 * Edits a single script entry on a settings page and dispatches page actions to it. bind loads the
 * draft from the page context's "item" extra, or creates a blank entry if none results, and
 * onItemCreated remembers the text editor cell. "set" actions change the draft's fields by key.
 * run and save first copy the editor's current text into the draft and do nothing if no editor
 * cell exists. save gives the draft a random UUID when it has none, then parses metadata and
 * stores it on a worker thread, reporting back on the handler thread.
 */
package com.raltarel.browser.component;

import android.content.Context;

import app.browser.bookmark.ScriptStore;
import app.core.MessageSender;
import app.ui.widget.SnackbarUtils;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.TextItemView;
import app.browser.nav.SettingsPage;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class PageScript extends SettingsPage {

	/**
	 * The in-memory draft that set, run and save all modify; each bind replaces it.
	 */
	public FeedItem scriptEntry;
	/**
	 * Holds the most recently created TextItemView cell, so with several such cells the last one
	 * wins.
	 */
	public TextItemView scriptEditor;
	public PageScript(Context context, ViewItem model) {
		super(context, model);
	}

	@Override
	public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int style) {
		if (items == null || items.size() == 0)
			return items;
		
		for (int i = 0; i < items.size(); i++) {
			FeedItem item = items.get(i);
			String src = item.content;
			// A content value of the literal text "null" becomes an empty string, so the editor
			// shows nothing instead of that word.
			if (src != null && src.equals("null")) {
				item.content = "";
			}
		}
		return items;
	}

	@Override
	public void bind(Panel item, int position, JSONObject params) {
		super.bind(item, position, params);
		
		if (pageContext != null) {
			JSONObject source = pageContext.extras;
			scriptEntry = FeedItem.fromJson(pageContext.extras.optJSONObject("item"));
		}
		
		// Ensures scriptEntry is non-null after bind, because the set, run and save paths use it
		// without null checks.
		if (scriptEntry == null) {
			scriptEntry = new FeedItem();
		}
	}

	@Override
    public void onItemCreated(CardItem cell) {
        super.onItemCreated(cell);
        if (cell instanceof TextItemView) {
        	this.scriptEditor = (TextItemView)cell;
        }
    }

	@Override
	public void loadPageWithCallback(String url, JSONObject data, LoadListener callback) {
		// The actions handled here never reach super.loadPageWithCallback; only unrecognised URLs
		// are passed on.
		if ("run".equals(url)) {
			runScript(data);
		} else if ("save".equals(url)) {
			saveScript(data);
		} else if ("deleteItem".equals(url)) {
			deleteItem(data);
		} else if ("set".equals(url)) {
			// A missing key gives null, which matches no branch, so the action is ignored.
			String setterId = data.optString("key", null);
			if ("sc_name".equals(setterId)) {
				scriptEntry.title = data.optString("value");
			} else if ("sc_desc".equals(setterId)) {
				scriptEntry.desc = data.optString("value");
			} else if ("sc_icon".equals(setterId)) {
				scriptEntry.cover = data.optString("value");
			} else if ("sc_match".equals(setterId)) {
				scriptEntry.setExtra("match", (Object) data.optString("value"));
			} else if ("sc_run_at".equals(setterId)) {
				// The run-at setting is stored in status and defaults to 1 when the value is
				// missing or not a number.
				scriptEntry.status = data.optLong("value", 1L);
			}
		} else {
			super.loadPageWithCallback(url, data, callback);
		}
	}

	public final void runScript(JSONObject data) {
		if (scriptEditor == null)
			return;

		// The editor's current text is copied into the draft before launching, so unsaved edits
		// are what runs.
		scriptEntry.content = scriptEditor.getText().toString();
		try {
			JSONObject params = new JSONObject();
			params.put("page_name", "PageBrowser");
			// The draft's JSON goes along under "devPlugin", with page_name selecting the browser
			// page.
			params.put("devPlugin", scriptEntry.toJson());
			String url = "https://baidu.com";
			CellHelper.openSchemeWithCell(getContext(), url, params, this);
		} catch (Throwable e) {}
	}

	public final void deleteItem(JSONObject data) {
	}

	public final void saveScript(JSONObject data) {
		if (scriptEditor == null)
			return;
		
		// An id is assigned only once, so later saves of the same draft keep the same UUID.
		if (scriptEntry.o_id == null || scriptEntry.o_id.length() == 0) {
			String uuid = UUID.randomUUID().toString();
			scriptEntry.o_id = uuid;
		}
		
		scriptEntry.content = scriptEditor.getText().toString();

		// refreshMode stays 3 (the full-screen spinner) while the save is in progress and returns to
		// 0 on the handler thread, together with the onWindowFocus pair.
		refreshMode = 3;
		onWindowFocus(true);
		workerPool.execute(new Runnable() {
			@Override
			public void run() {
				// Metadata parsing and the store call both run on the worker thread, in that
				// order, using the draft's content as set just above.
				ScriptStore.parseMetadata(scriptEntry);
				final long result = ScriptStore.saveScript(scriptEntry);
                handler.post(new Runnable() {
					@Override
					public void run() {
						PageScript.this.onWindowFocus(false);
						refreshMode = 0;
						// A negative result counts as failure: no snackbar and no broadcast,
						// although the spinner and focus state are still reset.
						if (result >= 0L) {
							SnackbarUtils.showDefault(PageScript.this.getContext(), "已保存脚本 ID：" + scriptEntry.o_id);
							MessageSender.sendToAll(58000600, 0, 0, null);
						}
					}
                });
			}
		});
	};
}
