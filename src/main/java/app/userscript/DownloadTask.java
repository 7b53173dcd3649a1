/*
 * Fetches a toggle script from a URL and runs it in the page. ResourceRequest loads the bytes with
 * a max age of 180, ByteTruncator trims them using the URL, and the result is decoded as UTF-8 and
 * evaluated with a DownloadCallback.
 */
package app.userscript;

import app.cell.helper.PageWeb;
import app.common.ByteTruncator;
import app.common.ResourceRequest;

public class DownloadTask implements Runnable {
    public final String url;
    public final PageWeb page;
    public final String name;

    public DownloadTask(final UserScriptManager manager, final String url, final PageWeb page, final String name) {
        this.url = url;
        this.page = page;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            ResourceRequest resourceRequest = new ResourceRequest(url);
            resourceRequest.setMaxAge(180);
            byte[] data = resourceRequest.loadWithFlags();
            // A null or empty download stops here, so nothing is evaluated.
            if (data == null || data.length <= 0) {
                return;
            }
            byte[] script = ByteTruncator.truncate(data, url);
            String js = new String(script, "utf-8");
            // Any exception, from loading, decoding or evaluation, ends the task without
            // rethrowing.
            page.evaluateScript(js, new DownloadCallback(this));
        } catch (Exception e) {
        }
    }
}
