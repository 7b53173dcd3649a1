package app.cell.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.ui.widget2.OffsetPopupMenu;
import app.webview.BrowserWebView;

public class LongPressMenu implements View.OnLongClickListener {
    /**
     * Bound to the main looper so the popup is built on the UI thread when the web view answers
     * requestFocusNodeHref; the message data carries the link url, image src and link title.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String url = bundle.getString("url");
            String src = bundle.getString("src");
            String title = bundle.getString("title");
            float rawX = bundle.getFloat("rawX");
            float rawY = bundle.getFloat("rawY");

            PageWeb pageWeb = host;
            // The hit test is read again here rather than carried in the message; when it is null
            // no menu appears.
            WebView.HitTestResult hitTestResult = pageWeb.webView.getHitTestResult();

            if (hitTestResult != null) {
                showHitMenu(hitTestResult, url, src, title, rawX, rawY);
            }
        }
    };

    public PageWeb host;

    public LongPressMenu(PageWeb host) {
        this.host = host;
    }

    public final void openItem(int index, FeedItem feedItem) {
        Context context = host.getContext();
        CellHelper.openSchemeWithCell(context, feedItem.url, null, host);
    }

    public final void showMenu(final Panel panel) {
        int count = panel.getItemCount();
        // An empty panel stops here, so a popup is never built with zero entries.
        if (count == 0) {
            return;
        }
        CharSequence[] titles = new CharSequence[count];
        for (int i = 0; i < count; ++i) {
            FeedItem item = panel.items.get(i);
            titles[i] = PageController.localize(item.getTitle());
        }
        Context context = host.getContext();
        OffsetPopupMenu popup = new OffsetPopupMenu(context, host);
        // Each entry's id is its position in panel.items, so the click listener maps the id
        // straight back to the item; e.g. the third title gets id 2 and opens panel.items.get(2).
        // All entries share group 100.
        for (int i = 0, item = 0; item < titles.length; ++i, ++item) {
            CharSequence title = titles[i];
            popup.getMenu().add(100, item, item, title);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                openItem(0, panel.items.get(itemId));
                return true;
            }
        });
        // The popup is anchored to the host view and offset by the host's recorded touch
        // coordinates.
        popup.setOffset(host.getTouchX(), host.getTouchY());
    }

    public final void showHitMenu(WebView.HitTestResult hitTestResult, String url, String imageUrl, String title, float x, float y) {
        int type = hitTestResult.getType();
        // 7: link; 5, 6 and 8: image or linked image
        if (type == 7) {
            Panel panel = buildLinkMenu(url);
            // Copy entries are added only when the link has a title: one copies the title through
            // a clipboard method call, the other triggers freeCopy().
            if (title != null) {
                FeedItem copyText = new Panel();
                copyText.title = "@copy_text";
                // quoteArg escapes backslashes and single quotes, so a title containing a quote
                // stays inside the quoted argument of the method string.
                copyText.url = String.format("method://system.clipboard.set('%s')", quoteArg(title));
                panel.addItem(copyText);

                FeedItem freeCopy = new Panel();
                freeCopy.title = "@free_copy";
                freeCopy.url = String.format("method://freeCopy()");
                panel.addItem(freeCopy);
            }
            showMenu(panel);
            return;
        }
        // Any other hit type, such as plain text or an editable field, shows no menu.
        if (type != 5 && type != 8 && type != 6) {
            return;
        }
        Panel imgMenu = buildImageMenu(url, imageUrl);
        // Image menus get only the copy-text entry, not free copy.
        if (title != null) {
            FeedItem copyText = new Panel();
            copyText.title = "@copy_text";
            copyText.url = String.format("method://system.clipboard.set('%s')", title);
            imgMenu.addItem(copyText);
        }
        showMenu(imgMenu);
    }

    /**
     * Always two entries: open the raw URL in a new window, and copy it through a clipboard method
     * call.
     */
    public final Panel buildLinkMenu(String url) {
        Panel panel = new Panel();
        FeedItem item = new Panel();
        item.title = "@open_new_window";
        item.url = url;
        panel.addItem(item);
        item = new Panel();
        item.title = "@copy_url";
        item.url = String.format("method://system.clipboard.set('%s')", url);
        panel.addItem(item);
        return panel;
    }

    /**
     * Five entries in fixed order: open link, view picture, download, save to gallery, copy image
     * URL.
     */
    public final Panel buildImageMenu(String url, String imageUrl) {
        Panel panel = new Panel();
        FeedItem item = new Panel();
        item.title = "@open_new_window";
        item.url = url;
        panel.addItem(item);
        item = new Panel();
        item.title = "@view_pic";
        item.url = String.format("appara://page?type=9&url=%s&page_name=PageGallery", Uri.encode(imageUrl));
        panel.addItem(item);
        item = new Panel();
        item.title = "@download_pic";
        item.url = String.format("method://downloadPicture('%s')", quoteArg(imageUrl));
        panel.addItem(item);
        item = new Panel();
        item.title = "@save_to_gallery";
        item.url = String.format("method://saveGallery('%s')", quoteArg(imageUrl));
        panel.addItem(item);
        item = new Panel();
        item.title = "@copy_url";
        item.url = String.format("method://system.clipboard.set('%s')", quoteArg(imageUrl));
        panel.addItem(item);
        return panel;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only BrowserWebView instances get the menu; returning false leaves the long press to
        // other handling.
        if (!(v instanceof BrowserWebView)) {
            return false;
        }
        WebView webView = (BrowserWebView) v;
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }
        int type = hitTestResult.getType();
        // For link and image types the event is consumed now and the menu appears later, when the
        // handler receives the href message.
        if (type == 7 || type == 5 || type == 8 || type == 6) {
            hitTestResult.getExtra();
            webView.requestFocusNodeHref(handler.obtainMessage());
            return true;
        }
        return false;
    }

    public static PageWeb getHost(LongPressMenu longPressMenu) {
        return longPressMenu.host;
    }

    public static void dispatchMenuAction(LongPressMenu longPressMenu, int index, FeedItem item) {
        longPressMenu.openItem(index, item);
    }

    public static void dispatchHitResult(LongPressMenu longPressMenu, WebView.HitTestResult hitTestResult, String url, String imageUrl, String title, float x, float y) {
        longPressMenu.showHitMenu(hitTestResult, url, imageUrl, title, x, y);
    }

    /**
     * Null stays null; otherwise backslashes are doubled first, then quotes escaped, e.g. a'b\c
     * becomes a\'b\\c.
     */
    private static String quoteArg(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }
}
