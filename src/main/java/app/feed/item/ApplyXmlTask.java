/*
 * Finishes a remote layout load posted by LoadXmlTask. It stores the fetched XML on the card's
 * style, inflates it into the card, then looks up the card's named child views.
 */
package app.feed.item;

import android.view.View;

import app.model.template.ViewItem;

public class ApplyXmlTask implements Runnable {

	public final LoadXmlTask loader;
	public final String content;

	public ApplyXmlTask(LoadXmlTask loader, String content) {
		this.loader = loader;
		this.content = content;
	}

	@Override
	public void run() {
		ViewItem viewItem = loader.viewItem;
		viewItem.content = content;
		View view = loader.cardView.loadXml(content);
		loader.cardView.bindGroupViews(view);
	}

}
