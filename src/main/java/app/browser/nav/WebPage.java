/*
 * Page whose content comes from a script run by the PageHost rather than from a PageTask. loadUrl
 * turns the url into a .js script address through the controller's fallback request, shows a
 * loading view, then fetches and evaluates the script on the worker pool. It then asks the script
 * to create a page under the id the script returned. loadPageWithCallback handles "render", which
 * builds or rebinds one child page, and forwards "onLoadFinish" to that child. Child list loads
 * and onDestroy are reported back as script calls keyed by this view's id.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.content.Context;
import android.view.View;

import app.expression.PageHost;
import app.feed.Panel;
import app.feed.Site;
import app.registry.LoadListener;
import app.rule.Request;
import app.model.template.ViewItem;
import app.common.ResultCallback;
import app.netcache.asset.LayoutBuilder;
import app.ui.widget2.LoadingView;
import app.cell.helper.CardEventListener;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;
import app.cell.helper.PageListView;

import org.json.JSONObject;

public class WebPage extends ViewPage {
    /**
     * Created on the first showLoading and reused afterwards; attached only while loading.
     */
    public LoadingView loadingView;
    /**
     * The single page created by the first render; later renders rebind it.
     */
    public PageView childPage;

    public WebPage(Context context, ViewItem viewItem) {
        super(context, viewItem);
    }

    @Override
    public void loadUrl(final String url) {
        // Without a controller, or without its rule, nothing loads and no loading view appears.
        if (this.pageContext == null) {
            return;
        }
        if (this.pageContext.rule == null) {
            return;
        }

        // The web view is prepared before the worker task starts using the host.
        PageHost.from(getContext()).ensureWebView();

        Request fallback = this.pageContext.rule.fallback;
        if (fallback != null) {
            final String scriptUrl = fallback.replaceText(url);
            // Only a fallback that yields a url ending in ".js" starts a load; any other result
            // returns without showing the loading view.
            if (scriptUrl != null && scriptUrl.endsWith(".js")) {
                if (this.pageContext.cache != null) {
                    // The controller's cache is stored on data before the script runs, so data
                    // must already be bound.
                    this.data.setExtra("cache", this.pageContext.cache.toJson());
                }
                showLoading();
                // Needs the pool that initPageContext creates; the script fetch and its evaluation
                // run on that pool.
                workerPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        PageHost.from(WebPage.this.getContext()).loadAppScript();
                        Site storeId = WebPage.this.pageContext.site;
                        String scriptText = PageHost.loadRemoteText(storeId, scriptUrl);
                        PageHost.from(WebPage.this.getContext()).evalScript(scriptText, new ResultCallback() {
                            @Override
                            public void onResult(int code, String message, Object value) {
                                // A non-numeric result creates no page and removes the loading
                                // view.
                                try {
                                    // the script returns the id of the created page
                                    int tabId = Integer.parseInt((String) value);
                                    // The returned id becomes this view's id, which renderPage's
                                    // list listener and onDestroy put into their script calls. The
                                    // page data is inserted with %s, so through its toString(). On
                                    // success the loading view stays until renderPage removes it.
                                    WebPage.this.setId(tabId);
                                    String script = String.format("appara.createPage(%s,%s)", (String) value, WebPage.getPageData(WebPage.this));
                                    PageHost.from(WebPage.this.getContext()).evalScript(script, new ResultCallback() {
                                        @Override
                                        public void onResult(int code, String message, Object value) {

                                        }
                                    });
                                } catch (Throwable t) {
                                    // hideLoading is posted to the view rather than called
                                    // directly from this callback.
                                    WebPage.this.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    public void loadPage(String action, JSONObject args) {
        // ViewPage.loadPage is empty, so this only evaluates action as script, with no callback.
        super.loadPage(action, args);
        PageHost.from(getContext()).evalScript(action, null);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener loadListener) {
        // The base call handles "back" before the actions below are checked.
        super.loadPageWithCallback(action, args, loadListener);
        if ("render".equals(action)) {
            renderPage(args);
        } else if ("onLoadFinish".equals(action)) {
            if (this.childPage != null) {
                this.childPage.loadPageWithCallback(action, args, loadListener);
            }
        }
    }

    /**
     * The child page is created once, from the first render's template; later renders only rebind
     * data. A template that isn't a PageView adds nothing.
     */
    public final void renderPage(JSONObject args) {
        // The loading view shown by loadUrl is removed on every render, including rebinds.
        hideLoading();
        Panel data = Panel.parseWithContext(args, this.getPageContext());
        if (this.childPage == null) {
            ViewItem viewItem = data.template;
            CardItem child = CellHelper.createCell(getContext(), viewItem);
            if (child instanceof PageView) {
                this.childPage = (PageView) child;
                if (this.childPage instanceof PageListView) {
                    ((PageListView) this.childPage).setOnLoadListener(new CardEventListener() {
                        @Override
                        public void onCardPressed(ItemListView listView, int viewType) {
                            // A press is reported as a release with viewType + 1: a press with 2
                            // sends onLoad(3).
                            onCardReleased(listView, viewType + 1);
                        }

                        @Override
                        public void onCardReleased(ItemListView listView, int viewType) {
                            // Tells the script page registered under this view's id which list
                            // load happened.
                            String key = String.format("appara.findPage(%s).onLoad(%s)", WebPage.this.getId(), viewType);
                            WebPage.this.loadPage(key, null);
                        }
                    });
                }
                this.childPage.bind(data, 0, null);
                addView((View) child);
            }
        } else {
            this.childPage.bind(data, 0, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown; getId() is View.NO_ID if the script never returned an id.
        String script = String.format("appara.destroyPage(%s)", getId());
        PageHost.from(getContext()).evalScript(script, new ResultCallback() {
            @Override
            public void onResult(int code, String message, Object value) {
            }
        });
    }

    public static Panel getPageData(WebPage page) {
        return page.data;
    }

    public void hideLoading() {
        if (this.loadingView != null && this.loadingView.getParent() != null) {
            removeView(this.loadingView);
        }
    }

    public void showLoading() {
        if (this.loadingView == null) {
            this.loadingView = new LoadingView(getContext());
        }
        // Adding only when the view is unattached keeps repeated calls from adding it twice, just
        // as hideLoading removes it only when it is attached.
        if (this.loadingView.getParent() == null) {
            LayoutBuilder layoutBuilder = new LayoutBuilder(-2, -2);
            layoutBuilder.setGravity(17);
            addView(this.loadingView, layoutBuilder.buildFrameParams());
        }
    }
}
