/*
 * Shows each item of a panel as a child cell. Every bind clears the previous cells, then creates
 * one cell per item from that item's template, adds it and binds it with its position. Styling is
 * applied by setStyle during construction.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

public class ItemListView2 extends BaseView {

	public ItemListView2(Context context, ViewItem style) {
		super(context, style);
	}

	@Override
	public void setStyle(ViewItem style) {
		ViewAttrs.applyViewStyle(this, style);
	}

	@Override
	public void bind(Panel panel, int index, JSONObject options) {
		super.bind(panel, index, options);
		ArrayList<FeedItem> items = panel.items;
		// The cells of an earlier bind give way to this panel's.
		removeAllViews();
		if (items != null) {
			int i = 0;
			for (FeedItem item : items) {
				// Every item must be a Panel; any other FeedItem throws ClassCastException here.
				Panel subItem = (Panel) item;
				CardItem cell = CellHelper.createCellTraced(this, subItem.template);
				addView((View) cell);
				cell.bind(subItem, i, null);
				i++;
			}
		}
	}

}
