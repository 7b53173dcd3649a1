/*
 * Parses link URLs into a typed target (page, window, method call, web app, app link, dialog,
 * external app, JavaScript) and then opens that target in the given context. parse() uses the
 * scheme to pick the type and to fill the parameter object. open() first closes an auto-dismissing
 * dialog that encloses the clicked card, then runs the action for the type. The static helpers
 * climb the view tree from a card to find its PageView or page data, and handle back-key and
 * dismiss events for the bottom dialogs that open() creates. LinkType's integer codes match the
 * enum's declaration order, and fromCode depends on that.
 */
package app.expression;

import app.cell.helper.PageView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.scene.ui.SceneActivity;

import com.bytedance.scene.Scene;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageHostView;
import app.common.log.Logger;
import app.core.AppContext;
import app.dialog.BottomDialog;
import app.dialog.DialogController;
import app.bridge.system.SystemApi;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ToastUtil;
import app.route.AppRouter;
import app.scene.ContentScene;
import app.scene.DialogScene;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed link: a LinkType code, the URL or method name to act on, and the parameters merged from
 * the link and the caller.
 */
public class LinkTarget {
    public String url;
    public JSONObject params;
    public int type;

    /**
     * Stores the values as given; parse() is the normal way to build one.
     */
    public LinkTarget(int paramType, String url, JSONObject args) {
        this.type = paramType;
        this.url = url;
        this.params = args;
    }

    /**
     * Currently the same as parse(); returns null for any URL that parse() rejects.
     */
    public static LinkTarget resolve(String url, JSONObject params) {
        LinkTarget link = parse(url, params);
        if (link != null) {
            JSONObject linkParams = link.params;
        }
        return link;
    }

    /**
     * Builds the page config for a dialog: a positive "page_type" is used first, then "page_name",
     * and with neither present (or null json) a ViewItem of type 0.
     */
    public static ViewItem pageConfigOf(JSONObject json) {
        if (json == null) {
            return new ViewItem(0);
        }
        // A missing key or a key with value 0 gives 0 here, so the code falls through to the name
        // lookup.
        int type = json.optInt("page_type", 0);
        if (type > 0) {
            return new ViewItem(type);
        }
        String prefix = json.optString("page_name", null);
        return prefix == null ? new ViewItem(0) : new ViewItem(prefix);
    }

    /**
     * Returns null when the context is not an Activity, so callers must check for null.
     */
    public static View getDecorView(Context context) {
        return context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
    }

    /**
     * Returns the current scene of the navigation stack, or null outside a SceneActivity.
     */
    public static Scene getSceneRoot(Context context) {
        return context instanceof SceneActivity ? ((SceneActivity) context).getNavigationScene().getCurrentScene() : null;
    }

    /**
     * Returns the card itself if it is a PageView, otherwise the nearest PageView above it in the
     * view hierarchy, or null. A card that is not a PageView is cast to View, so it must be one.
     */
    public static PageView findPageView(CardItem card) {
        if (card == null) return null;
        if (card instanceof PageView) return (PageView) card;
        ViewParent parent = ((View) card).getParent();
        // Stops at the first PageView found, even if that page has no data.
        while (parent != null && !(parent instanceof PageView)) {
            parent = parent.getParent();
        }
        return parent instanceof PageView ? (PageView) parent : null;
    }

    /**
     * Returns null when the page has no page context.
     */
    public static Object getPageData(PageView pageView) {
        if (pageView == null) return null;
        return pageView.getPageContext() == null ? null : pageView.getPageContext().data;
    }

    /**
     * Unlike findPageView, this skips PageViews whose data is null and keeps climbing until it
     * finds one that has data.
     */
    public static Object findPageData(CardItem card) {
        if (card == null) return null;
        if (card instanceof PageView) {
            Object data = getPageData((PageView) card);
            if (data != null) return data;
        }

        ViewParent parent = ((View) card).getParent();
        while (parent != null) {
            if (parent instanceof PageView) {
                Object data = getPageData((PageView) parent);
                if (data != null) return data;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Key handler used by dialogs that open() builds; returns true when the back key was consumed.
     */
    public static boolean onBackPressed(DialogInterface dialog) {
        return consumeBack(dialog);
    }

    /**
     * Returns true only when the hosted PageView reports canGoBack(); otherwise false, so the
     * dialog handles back as usual. Any exception counts as "not consumed".
     */
    public static boolean consumeBack(DialogInterface dialog) {
        try {
            // The content is either the PageView itself or a FrameLayout that holds it as its
            // first child, matching the two layouts built in open().
            if (dialog instanceof BottomDialog) {
                View contentView = ((BottomDialog) dialog).getCustomView();
                if (contentView instanceof PageView) {
                    PageView page = (PageView) contentView;
                    if (page.canGoBack()) return true;
                } else if (contentView instanceof FrameLayout) {
                    // Only the first child is checked, because open() wraps the page alone in the
                    // container.
                    contentView = ((FrameLayout) contentView).getChildAt(0);
                    if (contentView instanceof PageView) {
                        PageView page = (PageView) contentView;
                        if (page.canGoBack()) return true;
                    }
                }
            }

        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Dismiss handler for dialogs built in open(); it destroys the hosted page.
     */
    public static void onDialogDismiss(DialogInterface dialog) {
        dismissPage(dialog);
    }

    /**
     * Looks for the hosted PageView the same way as consumeBack and calls onDestroy on it; any
     * exception is ignored.
     */
    public static void dismissPage(DialogInterface dialog) {
        try {
            if (dialog instanceof BottomDialog) {
                BottomDialog bottomSheetDialog = (BottomDialog) dialog;
                View contentView = bottomSheetDialog.getCustomView();
                if (contentView instanceof PageView) {
                    PageView page = (PageView) contentView;
                    page.onDestroy();
                } else if (contentView instanceof FrameLayout) {
                    contentView = ((FrameLayout) contentView).getChildAt(0);
                    if (contentView instanceof PageView) {
                        PageView page = (PageView) contentView;
                        page.onDestroy();
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Maps a "position" value to a dialog gravity. Unknown names give center, and name must not be
     * null because switching on a null String throws NullPointerException.
     */
    public static int gravityOf(String name) {
        int gravity;
        switch (name) {
            case "top":
                gravity = DialogController.GRAVITY_TOP;
                break;
            case "left":
                gravity = DialogController.GRAVITY_LEFT;
                break;
            case "right":
                gravity = DialogController.GRAVITY_RIGHT;
                break;
            case "bottom":
                gravity = DialogController.GRAVITY_BOTTOM;
                break;
            // "fill" sets all four edge flags together instead of using a DialogController
            // constant.
            case "fill":
                gravity = Gravity.TOP | Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                gravity = DialogController.GRAVITY_CENTER;
                break;
        }
        return gravity;
    }

    /**
     * Returns null for a null or empty URL, a URL without a scheme, or a scheme that cannot be
     * resolved. A non-null params object may be changed in place by the http, view-source and
     * method branches.
     */
    public static LinkTarget parse(String url, JSONObject params) {
        if (url == null || url.length() == 0) return null;
        LinkTarget link = null;

        // The scheme is everything before the first colon; a colon at index 0 or no colon at all
        // gives no scheme.
        int idx = url.indexOf(':');
        String protocol = (idx > 0) ? url.substring(0, idx) : null;
        if (protocol == null) return null;

        if (protocol.equals("method")) {
            SystemApi.ApiCall call = SystemApi.parseMethodUrl(url);
            if (call == null) return null;
            // Parameters taken from the method URL are merged with the caller's, and the link
            // keeps only the method name as its url.
            params = call.mergeParams(params);
            link = new LinkTarget(LinkType.codeOf(LinkType.method), call.name, params);
        } else if (protocol.equals("http") || protocol.equals("https") || protocol.equals("content") || protocol.equals("chrome") || protocol.equals("file")) {
            // Web and file schemes always become pages, and the full URL is also stored as "url"
            // in the params.
            if (params == null) {
                params = new JSONObject();
            }
            try {
                params.put("url", url);
            } catch (JSONException e) {

            }
            link = new LinkTarget(LinkType.codeOf(LinkType.page), url, params);
        } else if (protocol.equals("appara")) {  //appara协议
            String typeName = null;
            idx += 3;
            int end = url.indexOf('/', idx);
            int endQuery = url.indexOf('?', idx);
            if (end == -1) {
                if (endQuery == -1) {
                    typeName = url.substring(idx);
                } else {
                    typeName = url.substring(idx, endQuery);
                }
            } else if (end > idx) {
                if (endQuery == -1 || end < endQuery) {
                    typeName = url.substring(idx, end);
                } else {
                    typeName = url.substring(idx, endQuery);
                }
            }
            // A '/' right after "://" gives an empty name, which leaves typeName null and rejects
            // the link.
            if (typeName == null) return null;
            try {
                // valueOf throws for an unknown name, and the catch below turns that into null.
                int type = LinkType.codeOf(LinkType.valueOf(typeName));
                params = AppRouter.mergeQueryToJson(url, params);
                if (params == null) return null;

                // Only the app type keeps the whole appara URL; every other type needs a "url"
                // query parameter and fails without one.
                if (type == LinkType.codeOf(LinkType.app)) {
                    link = new LinkTarget(type, url, params);
                } else {
                    String openUrl = params.optString("url", null);
                    if (openUrl == null) return null;
                    link = new LinkTarget(type, openUrl, params);
                }

            } catch (Exception e) {
                return null;
            }
        } else if (protocol.equals("javascript")) {
            // JavaScript links keep the whole "javascript:" URL and the caller's params unchanged.
            link = new LinkTarget(LinkType.codeOf(LinkType.javascript), url, params);
        } else if (protocol.equals("intent")) {
            link = new LinkTarget(LinkType.codeOf(LinkType.applink), url, params);
        } else if (protocol.equals("view-source")) {
            // view-source is forced into a web page by naming "PageWeb" as the page to create.
            if (params == null) {
                params = new JSONObject();
            }
            try {
                params.put("page_name", "PageWeb");
                params.put("url", url);
            } catch (JSONException e) {

            }
            link = new LinkTarget(LinkType.codeOf(LinkType.page), url, params);
        } else {
            // For any other scheme, the link is an app link only if at least one installed
            // activity can handle ACTION_VIEW for it; otherwise parse returns null.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            List<ResolveInfo> results = null;
            try {
                PackageManager pm = AppContext.getContext().getPackageManager();
                // A failed package query is logged and leaves results null, which rejects the
                // link.
                results = pm.queryIntentActivities(intent, 0);
            } catch (Throwable e) {
                Logger.log("APP_LINK_QUERY", e.getMessage());
            }
            if (results != null && results.size() > 0) {
                link = new LinkTarget(LinkType.codeOf(LinkType.applink), url, params);
            }
        }
        return link;
    }

    @Override
    public String toString() {
        if (type == LinkType.codeOf(LinkType.method)) {
            return String.format("method://%s?%s", url, AppRouter.jsonToQueryString(this.params));
        }
        // fromCode indexes values(), which is correct only while each constant's code equals its
        // position in the enum.
        return String.format("appara://%s?url=%s", LinkType.fromCode(type).name(), Uri.encode(url));
    }

    /**
     * Does nothing when url is empty. Opens the target in the given context; card is the view that
     * triggered it, used to find the enclosing dialog or page.
     */
    public void open(Context context, CardItem card) {
        if (this.url == null || this.url.length() == 0) return;
        // Records whether an enclosing dialog was closed; the card's own page is then no longer
        // usable, so page lookup below falls back to the scene's page.
        boolean dismissed = false;
        if (card != null) {
            Object data = findPageData(card);
            if (data instanceof DialogController) {
                DialogController dialog = ((DialogController) data);
                if (dialog.isAutoDismiss()) {
                    dialog.dismiss();
                    dismissed = true;
                }
            }
        }

        // Page and window links open a scene only from a SceneActivity; in any other context they
        // do nothing.
        if (type == LinkType.codeOf(LinkType.page)) {
            if (context instanceof SceneActivity) {
                ((SceneActivity) context).openScene(ContentScene.class.getName(), this.params);
            }
        } else if (type == LinkType.codeOf(LinkType.window)) {
            if (context instanceof SceneActivity) {
                ((SceneActivity) context).openScene(DialogScene.class.getName(), this.params);
            }
        } else if (type == LinkType.codeOf(LinkType.webapp)) {
            // Intent building goes through the appara form produced by toString().
            Intent intent = AppRouter.getInstance().buildIntent(context, toString());
            if (intent != null) {
                // The full params travel as a JSON string extra named "args", and a non-empty
                // "cache" value is also copied as its own extra.
                if (params != null) {
                    String value = params.optString("cache", null);
                    if (value != null && value.length() > 0) {
                        intent.putExtra("cache", value);
                    }
                    intent.putExtra("args", params.toString());
                }
                context.startActivity(intent);
            }
        } else if (type == LinkType.codeOf(LinkType.applink)) {
            String dest = this.url;
            AppRouter.openUri(context, dest);
        } else if (type == LinkType.codeOf(LinkType.app)) {
            // A toast is shown when params is null or the component could not be started.
            boolean ret = false;
            if (params != null) {
                JSONObject extras = null;
                // With "share.DATA" present, the app is started with a send intent whose text is
                // the item title, followed by a newline and its URL when it has one.
                String shareInfo = params.optString("share.DATA", null);
                if (shareInfo != null && shareInfo.length() > 0) {
                    FeedItem feedItem = Panel.fromString(shareInfo);
                    if (feedItem != null) {
                        extras = new JSONObject();
                        try {
                            extras.put("action", Intent.ACTION_SEND);
                            extras.put("type", "text/*");
                            String text = ((feedItem.getUrl() != null) ? feedItem.getTitle() + '\n' + feedItem.getUrl() : feedItem.getTitle());
                            extras.put(Intent.EXTRA_TEXT, text);
                        } catch (JSONException e) {

                        }
                    }
                }
                ret = AppRouter.startComponent(context, params.optString("pkg", null), params.optString("cls", null), extras);
            }
            if (!ret) {
                ToastUtil.show(context, PageController.localize("@app_not_install"));
            }
        } else if (type == LinkType.codeOf(LinkType.dialog)) {
            // A dialog opens only when a card view triggered the link.
            if (!(card instanceof View)) return;

            ViewItem pageConfig = pageConfigOf(params);
            PageView page = CellHelper.createSection(context, pageConfig);
            View contentView;
            // A PageHostView is used directly as dialog content; any other page is wrapped in a
            // FrameLayout, and consumeBack and dismissPage unwrap it the same way.
            if (page instanceof PageHostView) {
                contentView = (View) page;
            } else {
                FrameLayout container = new FrameLayout(context);
                container.addView((View) page);
                contentView = container;
            }
            DialogController dialog = DialogController.create(context, contentView);
            dialog.setCanceledOnTouchOutside(true);

            // The back key is passed to onBackPressed only on ACTION_DOWN, so one press is not
            // handled twice.
            dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        return onBackPressed(dialogInterface);
                    }
                    return false;
                }
            });
            dialog.setDismissListener(new DialogController.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onDialogDismiss(dialogInterface);
                }
            });

            // The page is given the dialog as its payload and bound to a new panel that carries
            // only this link's URL.
            page.setPayload(dialog);
            Panel feedItem = new Panel();
            feedItem.url = url;
            page.bind(feedItem, 0, params);

            int gravity = DialogController.GRAVITY_CENTER;
            // Full height by default; a positive "height" in params replaces it below.
            dialog.setHeight(-1, false);
            dialog.setBackground(DrawableUtils.createRoundRect(Color.TRANSPARENT, 0));
            if (params != null) {
                String value = params.optString("position", null);
                if (value != null) {
                    gravity = gravityOf(value);
                }
                // -1 marks "dim" as absent, keeping the dialog's default dim amount.
                double dim = params.optDouble("dim", -1);
                if (dim != -1) {
                    dialog.setDimAmount((float) dim);
                }
                int height = params.optInt("height", 0);
                if (height > 0) {
                    dialog.setHeight(height, true);
                }
                // Dialogs close automatically unless "auto_dismiss" is false; a later link from
                // inside them reads this at the top of open().
                dialog.setAutoDismiss(params.optBoolean("auto_dismiss", true));
            }
            dialog.showAt(gravity);
        } else if (type == LinkType.codeOf(LinkType.method)) {
            // A dotted name is a system API call and is dispatched with the card's page context,
            // or with none when no page is found; a name without a dot is loaded as a page method.
            if (url.contains(".")) {
                SystemApi.ApiCall call = new SystemApi.ApiCall(url, null, params);
                PageView page = findPageView(card);
                if (page != null) {
                    SystemApi.dispatch(page.getPageContext(), call);
                } else {
                    SystemApi.dispatch(null, call);
                }
            } else {
                // Page lookup order: the view whose id is the absolute hash of params "id",
                // searched first in the current scene and then in the window decor view; then the
                // card's own page if no dialog was dismissed; then the ContentScene's page if one
                // was.
                PageView page = null;
                Scene appHost = getSceneRoot(context);
                if (params != null) {
                    String value = params.optString("id", null);
                    if (value != null && value.length() > 0) {
                        // View ids for named pages are taken from the absolute hash code of the
                        // name, so the same name always maps to the same id.
                        int id = Math.abs(value.hashCode());
                        if (appHost != null) {
                            View temp = appHost.findViewById(id);
                            if (temp instanceof PageView) {
                                page = (PageView) temp;
                            }
                        }

                        // The decor-view search runs only when a scene root exists.
                        if (page == null && appHost != null) {
                            View contentView = getDecorView(context);
                            if (contentView != null) {
                                View temp = contentView.findViewById(id);
                                if (temp instanceof PageView) {
                                    page = (PageView) temp;
                                }
                            }
                        }
                    }
                }
                if (page == null && !dismissed) {
                    page = findPageView(card);
                }
                if (page == null && dismissed && appHost instanceof ContentScene) {
                    page = ((ContentScene) appHost).getPageView();
                }

                // If no page is found, the method call is dropped silently.
                if (page != null) {
                    page.loadPageWithCallback(url, params, null);
                }
            }
        } else if (type == LinkType.codeOf(LinkType.javascript)) {
            // Finds the target page in the same order as the method branch, but runs the script
            // with loadPage and no callback.
            PageView page = null;
            Scene appHost = getSceneRoot(context);
            if (params != null) {
                String value = params.optString("id", null);
                if (value != null && value.length() > 0) {
                    int id = Math.abs(value.hashCode());
                    if (appHost != null) {
                        View temp = appHost.findViewById(id);
                        if (temp instanceof PageView) {
                            page = (PageView) temp;
                        }
                    }

                    if (page == null && appHost != null) {
                        View contentView = getDecorView(context);
                        if (contentView != null) {
                            View temp = contentView.findViewById(id);
                            if (temp instanceof PageView) {
                                page = (PageView) temp;
                            }
                        }
                    }
                }
            }
            if (page == null && !dismissed) {
                page = findPageView(card);
            }
            if (page == null && dismissed && appHost instanceof ContentScene) {
                page = ((ContentScene) appHost).getPageView();
            }

            if (page != null) {
                page.loadPage(url, params);
            }
        }
    }

    /**
     * Link kinds with stable integer codes; each code equals the constant's declaration index,
     * which fromCode relies on.
     */
    public enum LinkType {
        page(0), webapp(1), window(2), method(3), applink(4), dialog(5), app(6), data(7), javascript(8);
        public int value;

        LinkType(int i) {
            this.value = i;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for a code outside 0 to 8.
         */
        public static LinkType fromCode(int code) {
            return LinkType.values()[code];
        }

        public static int codeOf(LinkType type) {
            return type.value;
        }

        public int getValue() {
            return value;
        }
    }
}
