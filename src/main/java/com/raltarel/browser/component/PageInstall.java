/*
 * Handles the "install" page action. It takes a site URL from arg0, imports the site on a
 * background executor, then on the handler thread adds the site as a web app to the home_list_1
 * target through a method scheme. A toast reports success or failure, and the page goes back
 * whatever the outcome.
 */
package com.raltarel.browser.component;

import android.content.Context;

import app.netcache.asset.ToastUtil;
import app.config.SiteManager;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.browser.nav.ScrollablePage;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.cell.helper.CellHelper;

import org.json.JSONObject;

public class PageInstall extends ScrollablePage {

	public PageInstall(Context context, ViewItem model) {
		super(context, model);
	}

	@Override
	public void loadPageWithCallback(String url, JSONObject data, LoadListener listener) {
		// The normal page load runs first for every URL, and only "install" triggers the extra
		// step.
		super.loadPageWithCallback(url, data, listener);

		if ("install".equals(url)) {
			installApp(data);
		}
	}

	public final void installApp(JSONObject data) {
		final String url = data.optString("arg0");
		// org.json's optString returns an empty string for a missing key, so a missing or empty
		// arg0 fails right away with a toast and goes back.
		if (url == null || url.length() <= 0) {
			ToastUtil.show(getContext(), PageController.localize("@add_failed"));
			goBack();
			return;
		}
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The site import runs off the UI thread; its result, possibly null, is passed to
				// the handler thread.
				final Site site = SiteManager.importSite(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (site != null) {
			        		FeedItem item = new Panel();
			                item.title = site.getTitle();
			                item.cover = site.getCoverUrl();
			                item.url = site.getUrl();
			                
		                    // The new item's string form is embedded as the argument of addWebApp
		                    // in the method scheme.
		                    String scheme = String.format("method://addWebApp(%s)?id=home_list_1", item.toString());
		                    CellHelper.openSchemeWithCell(PageInstall.this.getContext(), scheme, null, null);
		                    
			        		ToastUtil.show(PageInstall.this.getContext(), PageController.localize("@add_success"));
						} else {
							ToastUtil.show(PageInstall.this.getContext(), PageController.localize("@add_failed"));
						}
		    			// Going back runs on both success and failure, so the page never stays
		    			// open after an install attempt.
		    			PageInstall.this.goBack();
					}
				});
			}
		});
	}
}
