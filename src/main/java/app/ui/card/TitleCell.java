package app.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.feed.Panel;
import app.feed.item.StyledLinearView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;

import org.json.JSONObject;

/**
 * A title and subtitle cell whose text views are styled from the "title" and "sub_title" nested
 * styles.
 */
public class TitleCell extends StyledLinearView {

    public TextView titleView;
    public TextView subTitleView;

    public TitleCell(Context context, ViewItem style) {
        super(context, style);
        ViewAttrs.applyLayoutParams(this, this.style);
        titleView = new TextView(context);
        ViewAttrs.applyTextView(titleView, this.style.parseNested("title"));
        addView(titleView);
        subTitleView = new TextView(context);
        ViewAttrs.applyTextView(subTitleView, this.style.parseNested("sub_title"));
        addView(subTitleView);
    }

    @Override
    public void bind(Panel feed, int index, JSONObject context) {
        super.bind(feed, index, context);
        // An empty title or subtitle hides its view instead of showing blank space.
        if (!TextUtils.isEmpty(feed.getTitle())) {
            titleView.setText(feed.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feed.getSubTitle())) {
            subTitleView.setText(feed.getSubTitle());
        } else {
            subTitleView.setVisibility(View.GONE);
        }

    }


    /**
     * These defaults are written into the model before super.setStyle runs. The title has
     * layout-weight 1 and the subtitle wraps its content, so the subtitle ends up at the right end
     * of the row. Both are single-line.
     */
    @Override
    public void setStyle(ViewItem modelItem) {
        modelItem.putNestedExtraIfAbsent(null, "width", -1);
        modelItem.putNestedExtraIfAbsent(null, "height", -2);

        modelItem.putNestedExtraIfAbsent("title", "margin-top", 10);
        modelItem.putNestedExtraIfAbsent("title", "margin-left", 10);
        modelItem.putNestedExtraIfAbsent("title", "width", -1);
        modelItem.putNestedExtraIfAbsent("title", "height", -2);
        modelItem.putNestedExtraIfAbsent("title", "textColor", 0xff333333);
        modelItem.putNestedExtraIfAbsent("title", "textStyle", "bold");
        modelItem.putNestedExtraIfAbsent("title", "textSize", 16);
        modelItem.putNestedExtraIfAbsent("title", "maxLines", 1);
        modelItem.putNestedExtraIfAbsent("title", "layout-weight", 1);


        modelItem.putNestedExtraIfAbsent("sub_title", "width", -2);
        modelItem.putNestedExtraIfAbsent("sub_title", "height", -2);
        modelItem.putNestedExtraIfAbsent("sub_title", "textColor", 0xff333333);
        modelItem.putNestedExtraIfAbsent("sub_title", "textSize", 14);
        modelItem.putNestedExtraIfAbsent("sub_title", "maxLines", 1);
        modelItem.putNestedExtraIfAbsent("sub_title", "margin-top", 10);
        modelItem.putNestedExtraIfAbsent("sub_title", "margin-right", 10);

        super.setStyle(modelItem);
    }

}
