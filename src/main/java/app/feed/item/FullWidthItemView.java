/*
 * Cell view stretched to the parent's width, with its height set to the status bar height read at
 * construction.
 */
package app.feed.item;

import android.content.Context;
import android.view.ViewGroup;

import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;

public class FullWidthItemView extends CellView {

	public FullWidthItemView(Context context, ViewItem style) {
		super(context, style);
		int height = ScreenUtils.getStatusBarHeight(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

}
