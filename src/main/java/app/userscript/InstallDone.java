/*
 * Main-thread follow-up of InstallTask that opens the install page for a parsed user script. The
 * page URL uses the app channel as host, and the parsed item's JSON is sent in the params under
 * "item"; a null item from a failed parse opens nothing.
 */
package app.userscript;

import app.cell.helper.CellHelper;
import app.core.AppContext;
import app.feed.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallDone implements Runnable {
    public final InstallTask installTask;
    public final FeedItem item;

    public InstallDone(final InstallTask installTask, final FeedItem item) {
        this.installTask = installTask;
        this.item = item;
    }

    @Override
    public void run() {
        if (item == null) {
            return;
        }
        try {
            String format = String.format("https://%s/stm/install", AppContext.getChannel());
            JSONObject params = new JSONObject();
            params.put("item", item.toJson());
            CellHelper.openSchemeWithCell(installTask.page.getContext(), format, params, installTask.page);
        } catch (JSONException e) {
        }
    }
}
