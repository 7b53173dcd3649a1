/*
 * Hosts a user-chosen custom page, or a centered add button when none is stored. onCreate reads
 * the stored page's URL and reconciles the view against it. With no template view it builds one
 * through loadTemplate; if the URL has changed it replaces the view; if nothing is stored it
 * removes the view and shows the add button. Each pass logs an L_SCREEN event with the URL or
 * "empty". onUnselected reruns onCreate so a change made elsewhere shows on return, and
 * loadPageWithCallback forwards to the template view whenever one exists.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.view.View;

import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.CoverTextItemView;
import app.registry.LoadListener;
import app.browser.nav.TemplateContainerPage;
import app.model.template.ViewItem;
import app.pagestore.CustomPageStore;
import app.cell.helper.CellHelper;
import app.cell.helper.PageHostView;
import app.cell.helper.PageWeb;
import app.cell.helper.PageView;
import app.common.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class PageCustom extends TemplateContainerPage {

    public String currentUrl;
    public PageView templateView;
    public CoverTextItemView addButton;

    public PageCustom(Context context, ViewItem attrs) {
        super(context, attrs);
        // Auto-loading is turned off; content is set up by onCreate instead.
        this.autoLoad = false;
    }

    /**
     * Returns the URL of the page held by CustomPageStore, or null when none is stored.
     */
    public static String getCurrentUrl(Context context) {
        FeedItem item = CustomPageStore.loadCustomPage();
        if (item != null) {
            return item.url;
        }
        return null;
    }

    @Override
    public void bind(Panel panel, int position, JSONObject extra) {
        super.bind(panel, position, extra);
    }

    @Override
    public void loadPageWithCallback(String url, JSONObject extra, LoadListener callback) {
        // Loads go to the hosted page while one exists; otherwise the container handles them
        // itself.
        if (templateView != null) {
            templateView.loadPageWithCallback(url, extra, callback);
            return;
        }
        super.loadPageWithCallback(url, extra, callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String url = getCurrentUrl(getContext());
        if (url != null) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("url", url);
            Logger.log("L_SCREEN", args);
            if (templateView == null) {
                if (addButton != null) {
                    addButton.setVisibility(View.GONE);
                }
                loadTemplate(url);
                // The early returns after loadTemplate skip onResume(); only the unchanged-url and
                // empty paths reach it.
                return;
            }
            // currentUrl was set by the loadTemplate call that created templateView, so it is
            // non-null here; an unchanged URL keeps the existing view and falls through to
            // onResume().
            if (!currentUrl.equals(url)) {
                templateView.onPause();
                // The old view is paused and removed before the new one is added, so only one
                // template view is attached at a time.
                removeView((View)templateView);
                loadTemplate(url);
                return;
            }
        } else {
            if (templateView != null) {
                templateView.onPause();
                removeView((View)templateView);
                templateView = null;
            }
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("url", "empty");
            Logger.log("L_SCREEN", args);

            // The add button is built once and reused; later passes only rebind and show it.
            if (addButton == null) {
                ViewItem coverTextItem = new ViewItem();
                coverTextItem.putNestedExtra(null, "orientation", "vertical");
                coverTextItem.putNestedExtra(null, "width", -1);
                coverTextItem.putNestedExtra(null, "height", -2);
                coverTextItem.putNestedExtra(null, "divider", false);
                coverTextItem.putNestedExtra(null, "gravity", "center_horizontal");
                coverTextItem.putNestedExtra(null, "layout-gravity", "center");
                coverTextItem.putNestedExtra("cover", "width", 40);
                coverTextItem.putNestedExtra("cover", "height", 40);
                coverTextItem.putNestedExtra("cover", "tint", 0xFF666666);
                coverTextItem.putNestedExtra("title", "width", -1);
                coverTextItem.putNestedExtra("title", "margin-top", 10);
                coverTextItem.putNestedExtra("title", "gravity", "center_horizontal");
                addButton = new CoverTextItemView(getContext(), coverTextItem);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CellHelper.openCellItem(view);
                    }
                });
                addView(addButton);
            }

            Panel panel = new Panel();
            panel.cover = "@drawable/f7_plus_circle";
            // Tapping the button passes this method URL to CellHelper.openCellItem.
            panel.url = "method://select(2)?id=app_1";
            panel.title = PageController.localize("@add_custom_info");
            addButton.bind(panel, 0, null);
            addButton.setVisibility(View.VISIBLE);
        }
        onResume();
    }

    /**
     * Callers remove any previous template view first; this method only records the URL, then
     * creates, configures and attaches a new view.
     */
    public final void loadTemplate(String url) {
        currentUrl = url;
        templateView = CellHelper.createSection(getContext(), new ViewItem());
        // A page host gets a default template with system-window fitting and the leftScreen flag;
        // a web page gets no extra setup.
        if (templateView instanceof PageHostView) {
            ViewItem viewItem = new ViewItem(5);
            viewItem.putNestedExtra(null, "fitSystemWindow", true);
            viewItem.putNestedExtra(null, "leftScreen", true);
            ((PageHostView)templateView).setDefaultTemplate(viewItem);
        } else if (templateView instanceof PageWeb) {
        }

        Panel panel = new Panel();
        panel.url = currentUrl;
        templateView.bind(panel, 0, null);
        addView((View)templateView);
    }

    @Override
    public void onUnselected() {
        super.onUnselected();
        // Rerunning onCreate checks the view against the stored URL each time the page is
        // unselected.
        onCreate();
    }

    @Override
    public boolean canGoBack() {
        if (super.canGoBack()) {
            return true;
        }
        // When the container cannot go back, this opens the select(1) method URL and returns what
        // that call reports.
        return CellHelper.openSchemeWithCell(getContext(), "method://select(1)?id=app_1", null, this);
    }
}
