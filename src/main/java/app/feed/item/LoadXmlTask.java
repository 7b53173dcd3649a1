/*
 * Fetches layout text from the URL when run, which CardView2 does on a single-thread executor.
 * Non-empty text is posted to the main handler as an ApplyXmlTask. Null or empty text leaves the
 * card without content.
 */
package app.feed.item;

import app.common.ResourceRequest;
import app.core.AppContext;
import app.model.template.ViewItem;

public class LoadXmlTask implements Runnable {

	public final CardView2 cardView;
	public final String url;
	public final ViewItem viewItem;

	public LoadXmlTask(CardView2 v, String u, ViewItem i) {
		this.cardView = v;
		this.url = u;
		this.viewItem = i;
	}

	@Override
	public void run() {
		String content = ResourceRequest.loadText(url);
		if (content != null && content.length() > 0) {
			AppContext.getMainHandler().post(new ApplyXmlTask(this, content));
		}
	}

}
