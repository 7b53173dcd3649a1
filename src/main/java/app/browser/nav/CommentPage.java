/*
 * Shows a comment list with a CommentBar pinned to the bottom. Text typed in the bar arrives
 * through messageCallback, which wraps it in a Panel, appends it to the list, scrolls to it, and
 * then sends it by opening a scheme URL built from the page data's "sendMsgUrl". setStyle reserves
 * a bottom margin on the list section.
 */
package app.browser.nav;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.common.ResultCallback;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.widget.CommentBar;

public class CommentPage extends PageListView {
    /**
     * Acts only on code 1, and expects the text as data. The panel is appended before it is sent,
     * so it appears in the list even when no send URL is configured.
     */
    public ResultCallback messageCallback = new ResultCallback() {
        @Override
        public void onResult(int code, String message, Object data) {
            if (code == 1) {
                Panel feedItem = new Panel();
                feedItem.template = new ViewItem(234);
                feedItem.title = (String) data;

                appendMessage(feedItem);
                sendMessage(feedItem);
            }
        }
    };

    public CommentPage(Context context, ViewItem template) {
        super(context, template);
        CommentBar commentBar = new CommentBar(context);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        addView(commentBar, lp);
        commentBar.setCallBack(messageCallback);
    }

    /**
     * Appends through addItemInfo, then scrolls to the new last row: with 5 rows after appending,
     * it scrolls to position 4.
     */
    public void appendMessage(Panel feedItem) {
        listView.addItemInfo(feedItem, true);
        listView.scrollToPosition(listView.getItemCount() - 1);
    }

    /**
     * Uses the page's own FeedItem, not the posted panel, to find the target URL.
     */
    public void sendMessage(Panel feedItem) {
        FeedItem site = this.data;
        if (site != null) {
            String sendUrl = site.getExtraStringOrNull("sendMsgUrl");
            if (sendUrl != null) {
                // Every "$1" is replaced by the url-encoded text. Nothing is sent without a feedItem or a
                // "sendMsgUrl".
                sendUrl = sendUrl.replace("$1", Uri.encode(feedItem.title));
                // For example, "send?t=$1" with the text "hi there" becomes "send?t=hi%20there",
                // which is opened as a scheme.
                CellHelper.openSchemeWithCell(getContext(), sendUrl, null, null);
            }
        }
    }

    /**
     * Adds the bottom margin to the "list" section only when it is absent, so a value set in the
     * template wins.
     */
    @Override
    public void setStyle(ViewItem template) {
        template.putNestedExtraIfAbsent("list", "margin-bottom", 69);
    }
}
