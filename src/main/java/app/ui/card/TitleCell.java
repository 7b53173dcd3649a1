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
        modelItem.putStyleValue(null, "width", -1);
        modelItem.putStyleValue(null, "height", -2);

        modelItem.putStyleValue("title", "margin-top", 10);
        modelItem.putStyleValue("title", "margin-left", 10);
        modelItem.putStyleValue("title", "width", -1);
        modelItem.putStyleValue("title", "height", -2);
        modelItem.putStyleValue("title", "textColor", 0xff333333);
        modelItem.putStyleValue("title", "textStyle", "bold");
        modelItem.putStyleValue("title", "textSize", 16);
        modelItem.putStyleValue("title", "maxLines", 1);
        modelItem.putStyleValue("title", "layout-weight", 1);


        modelItem.putStyleValue("sub_title", "width", -2);
        modelItem.putStyleValue("sub_title", "height", -2);
        modelItem.putStyleValue("sub_title", "textColor", 0xff333333);
        modelItem.putStyleValue("sub_title", "textSize", 14);
        modelItem.putStyleValue("sub_title", "maxLines", 1);
        modelItem.putStyleValue("sub_title", "margin-top", 10);
        modelItem.putStyleValue("sub_title", "margin-right", 10);

        super.setStyle(modelItem);
    }

}
