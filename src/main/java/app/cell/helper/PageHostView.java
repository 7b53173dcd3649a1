/*
 * Hosts a single page inside a FrameLayout, resolving the page's site and rule from a URL and
 * rendering a cell from the rule's template. bind parses the panel URL through PageController.
 * When site or rule is still unknown, it shows a spinner, runs PageTask on a background pool and
 * renders on the main thread only if the host is still active. renderPage checks the site's
 * minimum app version, builds the cell, lets a ContentScene or DialogScene wrap or size it, and
 * swaps it in as the current page. Most lifecycle and navigation calls are forwarded to that page.
 */
package app.cell.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.scene.ui.SceneActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.system.PageTask;
import app.common.ResultCallback;
import app.common.log.Logger;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.Panel;
import app.feed.Site;
import app.menu.FormViews;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.registry.LoadListener;
import app.rule.Rule;
import app.scene.ContentScene;
import app.scene.DialogScene;
import app.ui.widget2.LoadingView;

/**
 * 页面容器
 */
public class PageHostView extends FrameLayout implements PageView {

    /**
     * Created lazily by showLoading and reused across loads rather than rebuilt.
     */
    public LoadingView loadingView;

    /**
     * The currently rendered cell. It is replaced by renderPage and is the target of forwarded
     * lifecycle calls; it is null until the first render unless the deprecated constructor set it.
     */
    public CardItem page;

    /**
     * data, index and params are stored by bind and read again by renderPage, possibly after an
     * asynchronous load.
     */
    public Panel data;
    public int index;
    public ViewItem defaultTemplate;
    public PageController pageContext;
    public JSONObject params;

    /**
     * Payload from setPayload. It is handed to the rendered cell, and when it is a ContentScene or
     * DialogScene it also decides how the cell's view is wrapped or sized.
     */
    public Object extraData;

    /**
     * Set by onCreate and cleared by onDestroy; the background load checks it so a destroyed host
     * does not render.
     */
    public boolean active;

    /**
     * Fills full-size defaults only where the template has none, then reads fitSystemWindow so
     * renderPage can pass it on to the page template.
     */
    public PageHostView(Context context, ViewItem viewItem) {
        super(context);
        viewItem.putNestedExtraIfAbsent(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        viewItem.putNestedExtraIfAbsent(null, "height", ViewGroup.LayoutParams.MATCH_PARENT);
        ViewAttrs.applyViewStyle(this, viewItem);

        fitSystemWindow = viewItem.getBoolean("fitSystemWindow", false);
    }

    /**
     * Wraps an already-built card as the page, with no URL parsing; TabPageView uses this for tab
     * cells that are not PageViews.
     */
    @Deprecated
    public PageHostView(Context context, CardItem page) {
        super(context);
        if (page instanceof View) {
            addView((View) page);
        }
        this.page = page;
    }

    @Override
    public void onCreate() {
        // onCreate must run before an asynchronous bind finishes; otherwise active is still false
        // and the loaded page is discarded.
        active = true;
        if (page != null) {
            page.onCreate();
        }
    }

    @Override
    public void setPayload(Object data) {
        this.extraData = data;
    }

    /**
     * Logs a SITE event with the site id and version, plus the rule key when a rule exists; a null
     * site logs nothing.
     */
    public static void reportSite(Site site, Rule rule) {
        if (site != null) {
            HashMap<String, String> event = new HashMap<>();
            event.put("o_id", site.o_id);
            event.put("version", site.version + "");
            if (rule != null) {
                event.put("rule", rule.key);
            }
            Logger.log("SITE", event);
        }
    }

    @Override
    public void bind(final Panel panel, final int index, JSONObject params) {
        // A panel without a URL is ignored entirely; data, index and params keep their previous
        // values.
        if (panel.url == null) {
            return;
        }
        data = panel;
        this.index = index;
        this.params = params;
        pageContext = PageController.parseLight(panel.url, params, true);
        if (pageContext == null) {
            return;
        }
        // Either part missing triggers the asynchronous load; when both are present the page
        // renders synchronously.
        if (pageContext.site == null || pageContext.rule == null ) {
            showLoading();
            AppContext.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The load runs on the pool thread; the result is posted to the main handler
                    // because views may only be changed on the UI thread.
                    new PageTask(pageContext, true).load();
                    AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // If onDestroy ran during the load, the URL is logged and nothing is
                            // rendered; the spinner is not removed either.
                            if (!active) {
                                Logger.log("PL_DES", data.url);
                                return;
                            }
                            removeLoadingPage(PageHostView.this);
                            renderPage();
                        }
                    });
                }
            });
        } else {
            renderPage();
        }
    }

    @Override
    public void loadUrl(String url) {
        if (page instanceof PageView) {
            ((PageView)page).loadUrl(url);
        }
    }

    @Override
    public void loadPage(String url, JSONObject jsonObject) {
        if (page instanceof PageView) {
            ((PageView)page).loadPage(url, jsonObject);
        }
    }

    @Override
    public void loadPageWithCallback(String url, JSONObject jsonObject, LoadListener listener) {
        if (page instanceof PageView) {
            ((PageView)page).loadPageWithCallback(url, jsonObject, listener);
        }
    }

    /**
     * Intentionally empty; visibility changes are not forwarded to the page.
     */
    public void onUserVisible(boolean isVisible) {}

    @Override
    public void onReselected() {
        if (page instanceof PageView) {
            ((PageView)page).onReselected();
        }
    }

    @Override
    public void onDestroy() {
        active = false;
        if (page != null) {
            page.onDestroy();
        }
    }

    @Override
    public void onViewCreated() {
        // Delivered to the section found by CellHelper.findSection rather than to page.
        CardItem cardItem = CellHelper.findSection(this);
        if (cardItem != null) {
            cardItem.onViewCreated();
        }
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    @Override
    public void onSelected() {
        if (page instanceof PageView) {
            ((PageView)page).onSelected();
        }
    }

    @Override
    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public void onUnselected() {
        if (page instanceof PageView) {
            ((PageView)page).onUnselected();
        }
    }

    @Override
    public void onResume() {
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    @Deprecated
    public Panel getData() {
        // Returns the rendered page's data, not the data field stored by bind; it is null until a
        // page exists. getData3 reads the field instead.
        if (page != null) {
            return page.getData();
        }
        return null;
    }

    @Override
    public PageController getPageContext() {
        // Prefers the rendered page's own context, so after rendering this may differ from the one
        // parsed in bind.
        if (page instanceof PageView) {
            return ((PageView)page).getPageContext();
        }
        return pageContext;
    }

    @Override
    public boolean canGoBack() {
        if (page instanceof PageView) {
            return ((PageView)page).canGoBack();
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    /**
     * Returns false only when a site exists and the app's version code is below its minAppVersion.
     * For example, minAppVersion 120 with versionCode 118 gives false. pageContext must be set,
     * which bind guarantees before renderPage runs.
     */
    public final boolean isVersionSupported() {
        if (pageContext.site != null) {
            final int version = pageContext.site.minAppVersion;
            if (AppContext.getVersionCode() < version) {
                return false;
            }
        }
        return true;
    }

    public int renderCount = 0;
    public static void exitPage(final PageHostView hostView) {
        hostView.exitScene();
    }

    /**
     * An Activity whose simple class name is MainSceneActivity is treated as a SceneActivity and
     * popped to its root scene; any other Activity is finished, and a non-Activity context does
     * nothing.
     */
    public final void exitScene() {
        Context context = getContext();
        if (context instanceof Activity) {
            String name = context.getClass().getSimpleName();
            if (name.equals("MainSceneActivity")) {
                SceneActivity sceneActivity = (SceneActivity) context;
                sceneActivity.getNavigationScene().popToRoot();
            } else {
                ((Activity)context).finish();
            }
        }
    }

    /**
     * Read in the constructor. When true, renderPage adds the flag to the chosen page template
     * unless the template already sets it.
     */
    public boolean fitSystemWindow;
    public void renderPage() {
        final Site site = pageContext.site;
        final Rule rule = pageContext.rule;
        // Reported before the version check, so visits to unsupported pages are logged too.
        reportSite(site, rule);
        if (!isVersionSupported()) {
            // A site may supply an upgrade_rule whose title and description form the dialog.
            // Otherwise a generic localized message has minAppVersion formatted into it. Either
            // dialog's callback leaves the page.
            final Rule upgradeRule = pageContext.site.loadRule("upgrade_rule");
            if (upgradeRule != null) {
                String title = upgradeRule.title.value;
                String message = upgradeRule.desc.value;

                FormViews.showOptionalButtonsDialog(getContext(),
                        title, message, PageController.localize("@confirm"), null,
                        new ResultCallback() {
                    @Override
                    public void onResult(int code, String result, Object obj) {
                        exitPage(PageHostView.this);
                    }
                });
            } else {
                FormViews.showOptionalButtonsDialog(getContext(),
                        PageController.localize("@require_version"),
                        String.format(PageController.localize("@update_version"), pageContext.site.minAppVersion),
                        PageController.localize("@confirm"), null,
                        new ResultCallback() {
                    @Override
                    public void onResult(int code, String result, Object obj) {
                        exitPage(PageHostView.this);
                    }
                });
            }
            // Nothing is rendered for an unsupported version and renderCount is not incremented.
            return;
        }
        // Counts only renders that pass the version check.
        renderCount++;
        Rule rule1 = pageContext.rule;
        if (defaultTemplate == null) {
            // Built only if setDefaultTemplate has not supplied one, and kept for later renders.
            defaultTemplate = new ViewItem(5);
        }
        // the rule's template wins unless it is missing or has no id
        ViewItem template;
        if (rule1 == null || (template = rule1.template).id == 0L) {
            template = defaultTemplate;
        }

        if (fitSystemWindow) {
            // The flag is written into the chosen template object itself, so a rule template or
            // the default keeps it for later renders.
            template.putNestedExtraIfAbsent(null, "fitSystemWindow", true);
        }
        CardItem card = CellHelper.createCell(getContext(), template);

        if (card instanceof PageView) {
            ((PageView)card).setPayload(extraData);
        }
        View view = (View) card;
        // A ContentScene may return a wrapper view around the cell, while a DialogScene only
        // adjusts the peek height and the cell view is added as is.
        if (extraData instanceof ContentScene) {
            view = ((ContentScene)extraData).wrapView(this, view, template);
        } else if (extraData instanceof DialogScene) {
            ((DialogScene)extraData).applyPeekHeight(this, view, template);
        }

        // If the view or the card is missing, the previous page stays in place.
        if (view != null && card != null) {
            // Adds the site id and rule key to the caller's params object, so a page bound with
            // {"url":...} also sees "site" and "rule". A JSONException is ignored.
            if (params != null && site != null && rule1 != null) {
                try {
                    params.put("site", site.o_id);
                    params.put("rule", pageContext.rule.key);
                } catch (JSONException e) {}
            }

            // The new card is bound before the old page's view is removed; page is reassigned only
            // after the new view is attached.
            card.bind(data, index, params);
            if (page instanceof View) {
                removePageView((View) page);
            }
            addView(view);
            page = card;
        }
    }

    public void setDefaultTemplate(ViewItem template) {
        defaultTemplate = template;
    }

    /**
     * Walks up from the child to the ancestor that is a direct child of this host, so a scene
     * wrapper is removed together with the page. If that chain never reaches this host, nothing is
     * removed.
     */
    private void removePageView(View child) {
        while (child.getParent() instanceof View && child.getParent() != this) {
            child = (View) child.getParent();
        }
        if (child.getParent() == this) {
            removeView(child);
        }
    }

    public final void removeLoading() {
        // Safe before showLoading ever ran; removing a view that is not a child has no effect.
        if (loadingView != null) {
            removeView(loadingView);
        }
    }

    public static Panel getData3(PageHostView hostView) {
        return hostView.data;
    }

    public static void removeLoadingPage(final PageHostView hostView) {
        hostView.removeLoading();
    }

    /**
     * Reuses a single LoadingView centred at wrap size. It is added only when it has no parent,
     * because adding a view that already has a parent throws IllegalStateException.
     */
    public final void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext());
        }
        LayoutBuilder builder = new LayoutBuilder(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setGravity(Gravity.CENTER);
        if (loadingView.getParent() == null) {
            addView(loadingView, builder.buildFrameParams());
        }
    }

    @Override
    public String toString() {
        // Includes the hosted page so debug output shows which cell is inside.
        return super.toString() + " page:" + page;
    }
}
