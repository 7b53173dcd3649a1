/*
 * Draws a fixed-height settings row with a label on the left and a short value on the right, each
 * cut with an ellipsis when too long. The constructor lays out both text views and the click
 * handler once. bind only swaps their texts, and a tap acts on whichever panel was bound last.
 * onMeasure keeps every row 50dp tall.
 */
package app.ui.card.row;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.theme.ThemeColors;

/**
 * Settings row with the title on the left and its value (content, else desc) on the right. A tap
 * opens the panel's url.
 */
public class TextRowView extends BaseView {
    public TextView titleView;
    public TextView valueView;

    public TextRowView(Context context, ViewItem view) {
        super(context, view);
        ThemeColors.init(context);
        setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        int m = ScreenUtils.dp2px(21);
        titleView = new TextView(context);
        titleView.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title wraps its text but keeps a 120dp right margin, which leaves room for the value
        // column on that side.
        addView(titleView, LayoutBuilder.frameParamsWithMargins(-2, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL, m, 0, ScreenUtils.dp2px(120), 0));
        valueView = new TextView(context);
        valueView.setTextColor(ThemeColors.get("windowBackgroundWhiteGrayText2"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        // The value has a fixed 110dp width, so a longer value ends in an ellipsis. RIGHT gravity
        // inside that width keeps short values flush against the 21dp right margin.
        addView(valueView, LayoutBuilder.frameParamsWithMargins(ScreenUtils.dp2px(110), -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, m, 0));
        valueView.setGravity(Gravity.RIGHT);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with no url do nothing when tapped.
                if (data != null && data.url != null) {
                    CellHelper.openItemDetail(data, TextRowView.this);
                }
            }
        });
    }

    @Override
    public void bind(Panel data, int position, JSONObject args) {
        super.bind(data, position, args);
        titleView.setText(data.getTitle());
        // content takes priority over desc. When both are null, the value shows empty, because
        // TextView treats null text as "".
        valueView.setText(data.content != null ? data.content : data.getDesc());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px(50), MeasureSpec.EXACTLY));
    }
}
