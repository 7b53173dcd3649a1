/*
 * Renders a fallback box whose only content is a title showing the localized "@unknown_cell" text,
 * whatever data is bound. The constructor styles the box and title from the config, and setStyle
 * fills missing style keys before reapplying the box style.
 */
package app.browser.nav;

import android.content.Context;
import android.widget.TextView;

import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.feed.Panel;
import app.expression.PageController;

import org.json.JSONObject;

public class UnknownCell extends ViewPage {

    private TextView titleView;

	public UnknownCell(Context context, ViewItem item) {
		super(context, item);

        // 背景设置
        ViewAttrs.applyViewStyle(this, item);

        // 构造子标签
        titleView = new TextView(getContext());
        ViewAttrs.applyTextView(titleView, item.parseNested("title"));
		
        addView(titleView);
	}
	
	@Override
    public void bind(Panel data, int page, JSONObject ext) {
		super.bind(data, page, ext);
		titleView.setText(PageController.localize("@unknown_cell"));
	}
	
	@Override
    public void setStyle(ViewItem item) {
	    // Each default is written only when its key is absent, so a configured color, size or
	    // title layout wins.
	    item.putNestedExtraIfAbsent(null, "background-color", 0xFFDDDDDD);
	    item.putNestedExtraIfAbsent(null, "width", -1);
	    item.putNestedExtraIfAbsent(null, "height", 300);
	    item.putNestedExtraIfAbsent("title", "textColor", 0xFF333333);
	    item.putNestedExtraIfAbsent("title", "layout-gravity", "center");
	    item.putNestedExtraIfAbsent("title", "gravity", "center");

        // 背景设置
        ViewAttrs.applyViewStyle(this, item);
	}
}
