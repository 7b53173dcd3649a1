/*
 * Builds a one-line bold title row for a settings list. The constructor styles the view once with
 * theme colours; bind, run for each panel, only changes the text, so one instance can be bound to
 * different panels in turn.
 */
package app.ui.card.row;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONObject;

import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

/**
 * Settings section header: the panel title in the accent colour, bold.
 */
public class HeaderRowView extends BaseView {
    public TextView titleView;

    public HeaderRowView(Context context, ViewItem view) {
        super(context, view);
        ThemeColors.init(context);
        setBackgroundColor(ThemeColors.get("windowBackgroundWhite"));
        titleView = new TextView(context);
        titleView.setTextColor(ThemeColors.get("PrimaryColor"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        // Width -1 and height -2 match Android's MATCH_PARENT and WRAP_CONTENT values. The title
        // has 21dp side margins, 15dp above and 8dp below, so the row's height follows the text
        // plus those margins.
        addView(titleView, LayoutBuilder.frameParamsWithMargins(-1, -2, Gravity.LEFT | Gravity.TOP,
                ScreenUtils.dp2px(21), ScreenUtils.dp2px(15), ScreenUtils.dp2px(21), ScreenUtils.dp2px(8)));
    }

    @Override
    public void bind(Panel data, int position, JSONObject args) {
        super.bind(data, position, args);
        titleView.setText(data.getTitle());
    }
}
