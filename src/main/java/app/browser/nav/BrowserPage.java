/*
 * Wraps a web page in a bottom navigation toolbar with home, back, title, forward and menu cells,
 * and keeps that toolbar in step with the web view's history and screen state. The constructor
 * builds the toolbar from Panel items and per-cell styles, binds it, then wires long-press history
 * sheets and click handlers that open channel-hosted dialogs. Base-class callbacks (page started,
 * progress, title, focus count) refresh the back/forward enabled state, the title cell and the
 * badge. Full-screen requests and orientation changes both go through setToolbarVisible and
 * setFullScreenButton, which move the web view and progress bar margins and swap the toolbar for a
 * floating button.
 */
package app.browser.nav;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.core.MessageSender;
import app.dialog.DialogController;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.CoverItemView;
import app.feed.item.ItemListView;
import app.feed.item.TemplateImageView;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.WindowUtils;
import app.registry.LoadListener;
import app.theme.ThemeColors;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 包含导航容器的浏览器Page
 */
public class BrowserPage extends PageWeb {

    /**
     * Builds the toolbar in a fixed cell order (0 home, 1 back, 2 title, 3 forward, 4 menu).
     * updateBackButton and updateForwardButton reach cells by those child indexes, so inserting or
     * reordering panels here changes which cell they toggle.
     */
    public BrowserPage(Context context, ViewItem template) {
        super(context, template);
        // The base constructor is expected to have set style. Later code reads style.o_id and
        // style's webview margin, so construction fails fast instead of failing on the first
        // click.
        if (this.style == null) {
            throw new IllegalArgumentException("template is null");
        }

        // Each icon cell gets its own style with fixed dp-like sizes and a grey tint. The o_id
        // values give the home, back and forward cells the names that findViewByName looks up
        // below.
        ViewItem homeStyle = new ViewItem(ViewType.Image.getCode());
        homeStyle.o_id = "goHome";
        homeStyle.putNestedExtra(null, "width", 65);
        homeStyle.putNestedExtra(null, "height", 50);
        homeStyle.putNestedExtra(null, "padding", 12);
        homeStyle.putNestedExtra(null, "tint", 0xff555555);
        homeStyle.putNestedExtra((String)null,"background-image",(Object)"@drawable/araapp_framework_tabbar_item_bg");

        ViewItem backStyle = new ViewItem(ViewType.Image.getCode());
        backStyle.o_id = "goBack";
        backStyle.putNestedExtra(null, "width", 55);
        backStyle.putNestedExtra(null, "height", 50);
        // Back and forward use asymmetric horizontal padding (6/18 vs 18/6), which mirrors the two
        // chevrons within cells of equal width.
        backStyle.putNestedExtra(null, "padding-top", 12);
        backStyle.putNestedExtra(null, "padding-left", 6);
        backStyle.putNestedExtra(null, "padding-right", 18);
        backStyle.putNestedExtra(null, "padding-bottom", 12);
        backStyle.putNestedExtra(null, "tint", 0xff555555);
        backStyle.putNestedExtra((String)null,"background-image",(Object)"@drawable/araapp_framework_tabbar_item_bg");

        ViewItem forwardStyle = new ViewItem(ViewType.Image.getCode());
        forwardStyle.o_id = "goForward";
        forwardStyle.putNestedExtra(null, "width", 55);
        forwardStyle.putNestedExtra(null, "height", 50);
        forwardStyle.putNestedExtra(null, "padding-top", 12);
        forwardStyle.putNestedExtra(null, "padding-left", 18);
        forwardStyle.putNestedExtra(null, "padding-right", 6);
        forwardStyle.putNestedExtra(null, "padding-bottom", 12);
        forwardStyle.putNestedExtra(null, "tint", 0xff555555);
        forwardStyle.putNestedExtra((String)null,"background-image",(Object)"@drawable/araapp_framework_tabbar_item_bg");

        ViewItem menuStyle = new ViewItem(ViewType.Image.getCode());
        menuStyle.putNestedExtra(null, "width", 65);
        menuStyle.putNestedExtra(null, "height", 50);
        menuStyle.putNestedExtra(null, "padding", 12);
        menuStyle.putNestedExtra(null, "tint", 0xff555555);
        menuStyle.putNestedExtra((String)null,"background-image",(Object)"@drawable/araapp_framework_tabbar_item_bg");

        // The toolbar is 50 high and pinned to the bottom. setStyle defaults the web view's bottom
        // margin to the same 50 so page content is not covered by it.
        ViewItem toolbarStyle = new ViewItem();
        toolbarStyle.putNestedExtra(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarStyle.putNestedExtra(null, "height", 50);
        toolbarStyle.putNestedExtra((String)null, "layout-gravity", (Object)"bottom");
        toolbarStyle.putNestedExtra(null, "background-color", Color.WHITE);
        this.toolbar = new ItemListView(context, toolbarStyle);
        this.addView(toolbar);

        // leftScreen switches the home cell between a house icon calling backToHome() and a dot
        // icon calling home().
        boolean leftScreen = template.getBoolean("leftScreen", false);
        Panel panel = new Panel();
        Panel item = new Panel();
        item.template = homeStyle;
        if (leftScreen) {
            item.cover = "@icon/f7_house_alt";
            item.url = "method://backToHome()";
        } else {
            item.cover = "@icon/f7_smallcircle_fill_circle";
            item.url = "method://home()";
        }
        panel.addItem((FeedItem) item);

        item = new Panel();
        item.template = backStyle;
        item.cover = "@icon/f7_chevron_left";
        item.url = "method://goBack()";
        panel.addItem((FeedItem) item);

        // The title cell stretches with layout-weight 1 to fill the space between the fixed-width
        // icon cells. Its cover and desc parts are hidden, leaving only a single centred title
        // line.
        item = new Panel();
        item.template = new ViewItem(ViewType.ConstraintOne.getCode());
        item.template.putNestedExtra(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.template.putNestedExtra(null, "height", ViewGroup.LayoutParams.MATCH_PARENT);
        item.template.putNestedExtra(null, "layout-weight", 1);
        item.template.putNestedExtra(null, "margin-top", 9);
        item.template.putNestedExtra(null, "margin-bottom", 9);
        item.template.putNestedExtra(null, "padding-left", 9);
        item.template.putNestedExtra(null, "padding-right", 9);
        item.template.putNestedExtra((String)null, "background", (Object)"#f7f8f9 radius(20)");
        item.template.putNestedExtra("cover", "visibility", (Object)"gone");
        item.template.putNestedExtra("desc", "visibility", (Object)"gone");
        item.template.putNestedExtra("title", "textColor", 0xff333333);
        item.template.putNestedExtra("title", "gravity", (Object)"center");
        item.template.putNestedExtra("title", "margin-top", 0);
        item.template.putNestedExtra("title", "maxLines", 1);
        item.template.putNestedExtra("title", "top_top", (Object)"parent");
        item.template.putNestedExtra("title", "bottom_bottom", (Object)"parent");

        //badge
        try {
            JSONObject badge = new JSONObject();
            badge.put("name", "Text");
            badge.put("o_id", "abp_msg");
            badge.put("width", 18);
            badge.put("height", 18);
            badge.put("radius", 9);
            badge.put("textColor", 0xffffffff);
            badge.put("textSize", 12);
            badge.put("visibility", "gone");
            badge.put("gravity", "center");
            badge.put("background-color", "#FF9800");
            badge.put("right_right", "parent");
            badge.put("top_top", "parent");
            badge.put("bottom_bottom", "parent");
            item.template.setChild(badge);
        } catch (Exception e){
            //ignore
        }

        item.title = PageController.localize("@no_title");
        panel.addItem((FeedItem) item);

        item = new Panel();
        item.template = forwardStyle;
        item.cover = "@icon/f7_chevron_right";
        item.url = "method://goForward()";
        panel.addItem((FeedItem) item);

        // The menu cell has no url. Its click is handled by the listener attached to menuButton
        // further down.
        item = new Panel();
        item.template = menuStyle;
        menuStyle.o_id = "bottom_menu";
        item.cover = "@icon/f7_ellipsis";
        panel.addItem((FeedItem) item);

        // Binding creates the child views, so every lookup by name or id below must come after
        // this call.
        toolbar.bind(panel, 0, null);

        View btn = toolbar.findViewByName("goHome");
        if (btn != null) {
            // Long-pressing home offers a one-item sheet whose only entry (position 0) closes the
            // activity.
            btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActionSheet sheet = new ActionSheet(v.getContext());
                    sheet.setMode(1);
                    sheet.getMenu().setLargeUI(true);
                    sheet.setItems(new String[]{PageController.localize("@app_exit")});
                    sheet.setListener(new ActionMenu.ActionMenuListener() {
                        @Override
                        public boolean onItemClick(int position, ActionSheetItem item) {
                            switch (position) {
                                case 0:
                                    closeActivity();
                                    break;
                            }
                            return true;
                        }
                    });
                    sheet.show(v);
                    return true;
                }
            });
        }

        btn = toolbar.findViewByName("goBack");
        if (btn != null) {
            btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getBackList returns the nearest entry first. The loop reverses it so the
                    // sheet lists the oldest page at the top. Example with three back entries:
                    // items[0] is the page three steps back, and tapping position 0 gives len - 0
                    // = 3, so goHistory(-3).
                    ArrayList<FeedItem> list = getBackList();
                    // Returning false when there is no history leaves the long press unconsumed,
                    // so no sheet appears.
                    boolean ret = (list != null) && (list.size() != 0);
                    if (ret) {
                        final int len = list.size();
                        CharSequence items[] = new CharSequence[len];
                        for (int i = 0; i < len; ++i) {
                            int idx = (len - 1) - i;
                            items[i] = list.get(idx).getTitle() + "\n" + list.get(idx).getUrl();
                        }
                        ActionSheet sheet = new ActionSheet(v.getContext());
                        sheet.setMode(1);
                        sheet.setItems(items);
                        sheet.setListener(new ActionMenu.ActionMenuListener() {
                            @Override
                            public boolean onItemClick(int position, ActionSheetItem item) {
                                position = len - position;
                                goHistory(-position);
                                return true;
                            }
                        });
                        sheet.show(v);
                    }
                    return ret;
                }
            });
        }

        btn = toolbar.findViewByName("goForward");
        if (btn != null) {
            btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same reversal as the back list: the farthest forward page is shown first.
                    // With len 2, tapping position 0 goes forward 2 and position 1 goes forward 1.
                    ArrayList<FeedItem> list = getForwardList();
                    boolean ret = (list != null) && (list.size() != 0);
                    if (ret) {
                        final int len = list.size();
                        CharSequence items[] = new CharSequence[len];
                        for (int i = 0; i < len; ++i) {
                            int idx = (len - 1) - i;
                            items[i] = list.get(idx).getTitle() + "\n" + list.get(idx).getUrl();
                        }
                        ActionSheet sheet = new ActionSheet(v.getContext());
                        sheet.setMode(1);
                        sheet.setItems(items);
                        sheet.setListener(new ActionMenu.ActionMenuListener() {
                            @Override
                            public boolean onItemClick(int position, ActionSheetItem item) {
                                position = len - position;
                                goHistory(position);
                                return true;
                            }
                        });
                        sheet.show(v);
                    }
                    return ret;
                }
            });
        }

        // The search cell, the badge inside it and the menu cell are found by numeric view id.
        // Each may be null, and listeners are attached only when found.
        searchButton = toolbar.findViewById(Math.abs(-995424086));
        if (searchButton != null) {

            searchButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String title = webView.getTitle();
                                                    String url = webView.getUrl();
                                                    String addUrl = String.format("appara://dialog?position=bottom&auto_dismiss=false&url=https://%s/search", AppContext.getChannel());

                                                    try {
                                                        JSONObject info = new JSONObject();
                                                        info.put("title", title);
                                                        info.put("weburl", url);
                                                        CellHelper.openSchemeWithCell(v.getContext(), addUrl, info, menuButton);
                                                    } catch (Exception e) {
                                                        //ignore
                                                    }
                                                }
                                            }
            );
        }

        if (searchButton != null) {
            // The badge is looked up inside the search cell, so it exists only when the search
            // cell was found.
            badgeView = searchButton.findViewById(Math.abs(-1194426447));
        }
        if (badgeView != null) {
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the badge opens the channel's log page for the current URL, passing
                    // the URL in the info object.
                    String addUrl = String.format("https://%s/adblock/log", AppContext.getChannel());
                    try {
                        JSONObject info = new JSONObject();
                        info.put("weburl", webView.getUrl());
                        CellHelper.openSchemeWithCell(v.getContext(), addUrl, info, menuButton);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            });
        }

        menuButton = toolbar.findViewById(Math.abs(-609167629));
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  String title = webView.getTitle();
                                                  String url = webView.getUrl();
                                                  String addUrl = String.format("appara://dialog?pageID=%s&position=bottom&url=https://%s/menu&title=%s&weburl=%s",
                                                          style.o_id,
                                                          AppContext.getChannel(), Uri.encode(title), Uri.encode(url));
                                                  CellHelper.openSchemeWithCell(v.getContext(), addUrl, null, menuButton);
                                              }
                                          }
            );
        }
    }

    /**
     * Does nothing unless the view is hosted directly in an Activity. Otherwise the task is
     * finished and removed, then an empty message with a fixed code is sent.
     */
    public final void closeActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finishAndRemoveTask();
            MessageSender.sendEmpty(58000105);
        }
    }

    /**
     * n is a relative step count: negative goes back, positive goes forward, as used by the
     * history sheets. No-op when there is no web view.
     */
    public final void goHistory(int n) {
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        webView.goBackOrForward(n);
    }

    /**
     * Returns null (not an empty list) when there is no web view, no back history or an empty
     * history copy. Otherwise it returns entries from the one just before the current index down
     * to index 0, skipping null items. Callers must check for both null and empty.
     */
    private ArrayList<FeedItem> getBackList() {
        ArrayList<FeedItem> list = null;

        WebView webView = getWebView();
        if (webView == null) {
            return list;
        }

        if (!webView.canGoBack()) {
            return list;
        }

        // copyBackForwardList gives a snapshot, so indexes stay consistent while the loop reads
        // them even if navigation continues.
        WebBackForwardList wbfl = null;
        wbfl = webView.copyBackForwardList();

        if (wbfl == null || wbfl.getSize() == 0) {
            return null;
        }

        list = new ArrayList<>();

        for (int i = wbfl.getCurrentIndex() - 1; i >= 0; --i) {
            WebHistoryItem whi = wbfl.getItemAtIndex(i);
            if (whi == null) {
                continue;
            }

            Panel item = new Panel();
            item.title = whi.getTitle();
            item.url = whi.getUrl();
            list.add(item);
        }

        return list;
    }

    /**
     * Mirror of getBackList. It walks from the entry after the current index up to the end, so the
     * first element is the next page. It has the same null-versus-empty results.
     */
    private ArrayList<FeedItem> getForwardList() {
        ArrayList<FeedItem> list = null;

        WebView webView = getWebView();
        if (webView == null) {
            return list;
        }

        if (!webView.canGoForward()) {
            return list;
        }


        WebBackForwardList wbfl = null;
        wbfl = webView.copyBackForwardList();

        if (wbfl == null || wbfl.getSize() == 0) {
            return null;
        }

        list = new ArrayList<>();

        for (int i = wbfl.getCurrentIndex() + 1; i < wbfl.getSize(); ++i) {
            WebHistoryItem whi = wbfl.getItemAtIndex(i);
            if (whi == null) {
                continue;
            }

            Panel item = new Panel();
            item.title = whi.getTitle();
            item.url = whi.getUrl();
            list.add(item);
        }

        return list;
    }

    /**
     * When the page is shown inside a dialog, the toolbar is hidden and margins are zeroed through
     * setToolbarVisible(true).
     */
    @Override
    public void setPayload(final Object object) {
        super.setPayload(object);
        if (object instanceof DialogController) {
            setToolbarVisible(true);
        }
    }

    /**
     * searchButton, badgeView and menuButton are filled only by constructor lookups and may stay
     * null. fullScreenButton is created lazily by setFullScreenButton.
     */
    public ItemListView toolbar;
    public TemplateImageView fullScreenButton;
    public TemplateImageView menuButton;
    public CoverItemView searchButton;
    public TextView badgeView;
    @Override
    public void loadPageWithCallback(String scheme, JSONObject params, LoadListener callback) {
        if ("fullScreen".equals(scheme)) {
            boolean fs = params.optBoolean("arg0", true);
            Context context = getContext();
            boolean isWithinActivity = (context instanceof Activity);
            if (fs) {
                if (isWithinActivity) {
                    WindowUtils.hideStatusBar((Activity) context);
                }
            } else {
                if (isWithinActivity) {
                    WindowUtils.showStatusBar((Activity) context);
                }
            }
            // Entering full screen shows the floating button and hides the toolbar, and leaving
            // does the reverse. setToolbarVisible(true) is the hiding branch.
            setFullScreenButton(fs);
            setToolbarVisible(fs);
            return;
        }
        super.loadPageWithCallback(scheme, params, callback);
    }

    @Override
    public void onProgressChanged(int progress, Object payload) {
        super.onProgressChanged(progress, payload);
        // Only the progress value exactly equal to 10 refreshes the buttons. Other values just go
        // to the base class.
        if (progress == 10) {
            boolean value = getWebView().canGoBack();
            updateBackButton(value);

            value = getWebView().canGoForward();
            updateForwardButton(value);
        }
    }

    /**
     * Child 1 is the back cell. Its Panel is re-bound with the new enabled flag so the view
     * redraws. Position -1 is passed as the bind index.
     */
    public final void updateBackButton(boolean enable) {
        View view = toolbar.getChildAt(1);
        if (view instanceof CardItem) {
            CardItem cardItem = (CardItem) view;
            Panel panelItem = cardItem.getData();
            panelItem.setEnabled(enable);
            cardItem.bind(panelItem, -1, null);
        }
    }

    /**
     * Child 3 is the forward cell. The same re-bind approach is used as for back.
     */
    public final void updateForwardButton(boolean enable) {
        View view = toolbar.getChildAt(3);
        if (view instanceof CardItem) {
            CardItem cardItem = (CardItem) view;
            Panel panelItem = cardItem.getData();
            panelItem.setEnabled(enable);
            cardItem.bind(panelItem, -1, null);
        }
    }

    @Override
    public void onFocusChanged(int active) {
        if (badgeView != null) {
            if (active > 0) {
                badgeView.setText("" + active);
                badgeView.setVisibility(VISIBLE);
            } else {
                badgeView.setText("");
                badgeView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Each page start re-reads canGoBack and canGoForward so the arrows match the new history.
        super.onPageStarted(url);
        boolean value = getWebView().canGoBack();
        updateBackButton(value);

        value = getWebView().canGoForward();
        updateForwardButton(value);
    }

    @Override
    public void setPageTitle(String title) {
        super.setPageTitle(title);
        // Rebinds the search cell with a fresh Panel that carries only the title, at bind position
        // 1.
        if (searchButton != null) {
            Panel panel = new Panel();
            panel.title = title;
            searchButton.bind(panel, 1, null);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        int cur = getResources().getConfiguration().orientation;
        int neo = config.orientation;
        // The new orientation is applied before the base class handles the change.
        applyOrientation(config.orientation);
        super.onConfigurationChanged(config);
    }

    @Override
    public void setStyle(ViewItem template) {
        // A page with no o_id gets a random UUID, which the menu dialog later sends as pageID. The
        // IfAbsent calls keep values that the template already sets.
        if (template.o_id == null) {
            template.o_id = UUID.randomUUID().toString();
        }
        template.putNestedExtraIfAbsent(null, "override", false);
        template.putNestedExtraIfAbsent(null, "statusbar-light", true);
        // The 50 here matches the toolbar height and is the value setToolbarVisible(false) reads
        // back when restoring the bottom margin.
        template.putNestedExtraIfAbsent("webview", "margin-bottom", 50);
        super.setStyle(template);
    }

    /**
     * true hides the toolbar and zeroes the web view and progress bar margins. false restores a
     * status-bar-height top margin and the styled bottom margin, then shows the toolbar. If the
     * web view's layout params carry no margins, both branches return early and leave the
     * toolbar's visibility as it was.
     */
    public final void setToolbarVisible(boolean fs) {
        if (fs) {
            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            params.topMargin = 0;
            params.bottomMargin = 0;
            webView.setLayoutParams(lp);

            lp = progressBar.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
                progressBar.setLayoutParams(lp);
            }
            toolbar.setVisibility(GONE);
        } else {
            // The top margin equals the status bar height so content starts below the bar that
            // full screen hid.
            int top = ScreenUtils.getStatusBarHeight(getContext());

            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            params.topMargin = top;
            // The style value is in dp and converted to pixels. A value of 0 or less leaves the
            // current bottom margin unchanged rather than setting it.
            int bottom = style.getIntIn("webview", "margin-bottom", 50);
            if (bottom > 0) {
                params.bottomMargin = ScreenUtils.dp2px(bottom);
            }
            webView.setLayoutParams(lp);

            lp = progressBar.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
                progressBar.setLayoutParams(lp);
            }
            toolbar.setVisibility(VISIBLE);
        }
    }

    public final void applyOrientation(int orientation) {
        // Landscape hides the toolbar. Any other orientation shows it and also removes the
        // floating button.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setToolbarVisible(true);
        } else {
            setToolbarVisible(false);
            setFullScreenButton(false);
        }
    }

    /**
     * The button is created on first use, then reused. It is added only when it has no parent, so
     * repeated calls never add it twice.
     */
    public final void setFullScreenButton(boolean visible) {
        if (fullScreenButton == null) {
            ViewItem style = new ViewItem(ViewType.Image.getCode());
            style.putValue("margin-right", 10);
            style.putValue("margin-bottom", 60);
            int color = ThemeColors.get("PrimaryColor");
            // The idle background is a fixed translucent dark grey formatted as an 8-digit hex
            // string. The pressed background uses the theme's primary color with the same 24
            // radius.
            style.putValue("background", (Object) String.format("#%08x radius(24)", 0x7f282828));
            style.putValue("background-active", (Object) String.format("#%08x radius(24)", color));
            style.putValue("layout-gravity", (Object) "bottom|right");
            style.putValue("tint", (Object) "#dddddd");
            style.putValue("width", 48);
            style.putValue("padding", 10);
            style.putValue("height", 48);
            fullScreenButton = new TemplateImageView(getContext(), style);
            Panel panel = new Panel();
            panel.cover = "@drawable/ic_fullscreen";
            // Tapping the button triggers the fullScreen method with false.
            panel.url = "method://fullScreen(false)";
            fullScreenButton.bind(panel, 1, null);
        }

        if (visible) {
            if (fullScreenButton.getParent() == null) {
                this.addView(fullScreenButton);
            }
        } else {
            this.removeView(fullScreenButton);
        }
    }
}
