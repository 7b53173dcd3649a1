/*
 * Implements a single-choice group of item views. A tap marks only the tapped child as selected,
 * clears every sibling, and then opens that item. When the props carry a panel, the constructor
 * binds it and preselects the first child. getCurrentSelected returns the data of the first
 * selected child that is a card item, or null.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.model.template.ViewItem;

public class SelectGroup extends ItemListView {

	public SelectGroup(Context context, ViewItem props) {
		super(context, props);
		// The click handler is assigned before the initial bind below.
		itemClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n = getChildCount();
				for (int i = 0; i < n; i++) {
					View child = getChildAt(i);
					if (child == v) {
						child.setSelected(true);
					} else {
						child.setSelected(false);
					}
				}
				CellHelper.openCellItem(v);
			}
		};

		Panel data=props.getData();
		if(data!=null){
			bind(data,0,null);
			View c=getChildAt(0);
			if(c!=null){
				c.setSelected(true);
			}
		}

	}
	public Panel getCurrentSelected(){
		int n = getChildCount();
		for (int i = 0; i < n ; i++) {
			View c = getChildAt(i);
			// Selected children that are not card items are skipped and have no data to return.
			if(c.isSelected() && c instanceof CardItem){
				return ((CardItem) c).getData();
			}
		}
		return null;
	}
}
