/*
 * Shows a one-column list page and, when asked to load the "addBookShelf" URL, saves the shown
 * panel to the site record store as a bookshelf entry. applyConfig fixes the list settings before
 * the superclass reads them. loadPageWithCallback always runs the normal load first and then, for
 * that one URL only, calls addToBookshelf. That method copies the panel, attaches the last URL and
 * title from arg0 and arg1 of the extra data, skips URLs already stored, and reports the result in
 * a snackbar.
 */
package app.cell.helper;

import android.content.Context;

import app.browser.bookmark.SiteRecordStore;
import app.ui.widget.SnackbarUtils;
import app.core.AppContext;
import app.core.MessageSender;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.registry.LoadListener;

import org.json.JSONObject;

public class BookshelfPage extends PageListView {

    public BookshelfPage(Context context, ViewItem config) {
        super(context, config);
    }

    @Override
    public void applyConfig(Context context, ViewItem p) {
        p.putNestedExtra(null, "column", 1);
        p.putNestedExtra(null, "space", 0);
        p.putNestedExtra(null, "enable_refresh", false);
        p.putNestedExtra(null, "progress", "frame");
        p.putNestedExtra(null, "actionBar", "always");
        // The settings are written before this call so the superclass sees them, and listView is
        // touched only after it.
        super.applyConfig(context, p);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void loadPageWithCallback(String url, JSONObject extra, LoadListener callback) {
        super.loadPageWithCallback(url, extra, callback);


        if ("addBookShelf".equals(url)) {
            addToBookshelf(extra);
        }
    }

    public final void addToBookshelf(JSONObject extra) {
        Panel panel = data;
        if (panel == null)
            return;

        new FeedItem(panel);
        if (data == null || data.title == null) {
            SnackbarUtils.show(getContext(), PageController.localize("@add_bookshelf_not_support"));

            return;
        }

        Panel newPanel = new Panel((FeedItem) data);
        // Both values must be present; if either key is missing the method returns without saving
        // or showing anything.
        String lastUrl = extra.optString("arg0",null);
        String lastTitle = extra.optString("arg1",null);

        if (lastUrl == null || lastTitle ==null){
            return;
        }

        newPanel.putExtra("last_url",(Object) lastUrl);
        newPanel.putExtra("last_title",(Object) lastTitle);


        // An id of zero or more means the URL is already stored, so the duplicate is skipped with
        // no message.
        if (SiteRecordStore.getRecordIdByUrl(AppContext.getContext(),newPanel.url) >=0){
            return;
        }

        // A row id of zero or more counts as success; only then does the page reload and send
        // message 58000107.
        long row = SiteRecordStore.saveSite(AppContext.getContext(),newPanel);
        Context context = getContext();
        if (row >= 0) {
            SnackbarUtils.show(context,PageController.localize("@add_bookshelf") + " " + PageController.localize("@success"));

            reload();
            MessageSender.sendEmpty(58000107);
        } else {
            SnackbarUtils.show(context,PageController.localize("@add_bookshelf") + " " + PageController.localize("@fail"));
        }
    }
}
