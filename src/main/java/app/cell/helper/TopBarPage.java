/*
 * Builds a page with a TopBarView action bar stacked over a TabPagerCell, and fills both when
 * message 20003 brings a Panel. The constructor adjusts the actionBar config, reads the search and
 * login flags and adds the two children in that order. dispatchMessage builds a separate panel for
 * the bar, adding a search field and a login icon when enabled, and binds the incoming Panel to
 * the pager. Lifecycle and back handling are passed on to the pager.
 */
package app.cell.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import app.browser.nav.BasePage;
import app.browser.nav.TabPagerCell;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.TopBarView;
import app.json.JsonBuilder;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.res2.DrawableRes;

public class TopBarPage extends BasePage {

    public TopBarView actionBar;
    public TabPagerCell viewPager;
    public boolean showSearch;
    public boolean showLogin;

    public TopBarPage(Context context, ViewItem config) {
        super(context, config);
        // Layout params come from the page's own config before any child is added.
        ViewAttrs.applyLayoutParams(this, config);
        ViewItem actionBarConfig = config.parseNested("actionBar");

        actionBarConfig.putNestedExtra("cover", "src", "");

        // -2 and -1 are the values of Android's WRAP_CONTENT and MATCH_PARENT; with weight 0 the
        // title keeps its text width and leaves the rest of the row to weighted items.
        actionBarConfig.putNestedExtra("title", "width", -2);
        actionBarConfig.putNestedExtra("title", "height", -2);
        actionBarConfig.putNestedExtra("title", "textStyle", "bold");
        actionBarConfig.putNestedExtra("title", "padding-left", 10);
        actionBarConfig.putNestedExtra("title", "padding-right", 10);
        actionBarConfig.putNestedExtra("title", "layout-weight", 0);

        // Both flags default to true, so the search field and login icon appear unless the config
        // turns them off.
        showSearch = actionBarConfig.getBoolean("search", true);
        showLogin = actionBarConfig.getBoolean("login", true);

        actionBar = new TopBarView(context, actionBarConfig);
        this.addView(actionBar);

        ViewItem pagerConfig = config.parseNested("viewPager");
        viewPager = new TabPagerCell(context, pagerConfig);
        this.addView(viewPager);
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch(msg.what) {
            case 20001:
                break;
            case 20003:
                if ((msg.obj instanceof Panel)) {
                    this.data = ((Panel)msg.obj);
                    Panel actionBarData = new Panel();
                    // The bar title prefers the Panel's own title and falls back to the site
                    // title; otherwise no title is assigned.
                    if (((Panel)msg.obj).title != null) {
                        actionBarData.title = ((Panel)msg.obj).title;
                    } else if (pageContext != null && pageContext.site != null) {
                        actionBarData.title = pageContext.site.getTitle();
                    }
                    actionBarData.cover = ((Panel)msg.obj).cover;
                    // The site URL is percent-encoded so its own query cannot split this one: a
                    // site URL of a.b/x?y=1 becomes url=a.b%2Fx%3Fy%3D1.
                    actionBarData.url = "appara://page?url=" + Uri.encode(pageContext.site.url) + "&page_name=PageBrowser";
                    if (showSearch) {
                        ViewItem searchConfig = new ViewItem("Search");
                        searchConfig.putNestedExtra(null, "width", -1);
                        searchConfig.putNestedExtra(null, "height", 30);
                        // Weight 1 lets the search field take the row width left after the title;
                        // radius 15 is half its height of 30, which gives fully rounded ends.
                        searchConfig.putNestedExtra(null, "layout-weight", 1);
                        searchConfig.putNestedExtra((String) null, "background", (Object) "#ffffff border(#eeeeee) radius(15)");
                        searchConfig.putNestedExtra(null, "margin-right", 15);
                        searchConfig.putNestedExtra(null, "margin-left", 15);
                        searchConfig.putNestedExtra(null, "showCamera", false);
                        searchConfig.putNestedExtra(null, "iconPadding", 5);
                        Panel searchPanel = new Panel();
                        searchPanel.template = searchConfig;
                        searchPanel.cover = "@drawable/ic_search_24";
                        searchPanel.url = pageContext.site.getSearchUrl();
                        searchPanel.extras = JsonBuilder.of("hint", PageController.localize("@search"));
                        // Added before the login item, so the search field comes ahead of it in
                        // the bar's items.
                        actionBarData.addItem((FeedItem) searchPanel);
                    }
                    if (showLogin) {
                        String loginUrl = pageContext.site.getLoginUrl();
                        // The login icon is added only when the site supplies a login URL, even if
                        // showLogin is true.
                        if (loginUrl != null) {
                            ViewItem loginItem = new ViewItem("Image");
                            loginItem.putNestedExtra(null, "width", 44);
                            loginItem.putNestedExtra(null, "height", 44);
                            loginItem.putNestedExtra(null, "padding", 10);
                            loginItem.putNestedExtra((String) null, "background-image", (Object) ("@id/" + DrawableRes.araapp_framework_topbar_item_bg));
                            Panel loginPanel = new Panel();
                            loginPanel.template = loginItem;
                            loginPanel.cover = "@icon/f7_person_circle";
                            loginPanel.url = loginUrl;
                            actionBarData.addItem((FeedItem) loginPanel);
                        }
                    }
                    // The site theme color is applied only when no background exists yet, so a
                    // background from the config takes precedence.
                    if (actionBar.getBackground() == null) {
                        int color = pageContext.site.getThemeColor();
                        actionBar.setBackgroundColor(color);
                    }
                    // The bar gets the built panel at position 0 and the pager gets the incoming
                    // Panel at position 1; the host is notified only after both are bound.
                    actionBar.bind(actionBarData, 0, null);
                    viewPager.bind(((Panel)msg.obj), 1, null);
                    pageContext.notifyHost();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReselected() {
        // Each lifecycle override runs the superclass first and then forwards the same event to
        // the pager.
        super.onReselected();
        viewPager.onReselected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.onDestroy();
    }

    @Override
    public void onSelected() {
        super.onSelected();
        viewPager.onSelected();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.onPause();
    }

    @Override
    public void onUnselected() {
        super.onUnselected();
        viewPager.onUnselected();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.onResume();
    }

    @Override
    public boolean canGoBack() {
        // Whether back is consumed is decided by the pager alone.
        return viewPager.handleBackPressed();
    }

    @Override
    public void setStyle(ViewItem base) {
        // IfAbsent keeps any value already in the config; the defaults are set before
        // super.setStyle so it sees them.
        base.putNestedExtraIfAbsent(null, "orientation", "vertical");
        base.putNestedExtraIfAbsent(null, "background-color", -1);
        base.putNestedExtraIfAbsent("actionBar", "width", -1);
        base.putNestedExtraIfAbsent("viewPager", "width", -1);
        super.setStyle(base);
    }
}
