/*
 * Shows a block of small grey explanatory text that spans the row's width and grows with its text.
 * bind picks the text from the panel each time it runs.
 */
package app.ui.card.row;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

/**
 * Explanatory text under a settings group: the panel desc (else its title) in small grey type on
 * the grey background.
 */
public class PrivacyRowView extends BaseView {
    public TextView textView;

    public PrivacyRowView(Context context, ViewItem view) {
        super(context, view);
        ThemeColors.init(context);
        setBackgroundColor(ThemeColors.get("windowBackgroundGray"));
        textView = new TextView(context);
        textView.setTextColor(ThemeColors.get("windowBackgroundWhiteGrayText2"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        int m = ScreenUtils.dp2px(21);
        // The spacing is padding inside the text view, not margins: 21dp each side, 10dp above and
        // 16dp below.
        textView.setPadding(m, ScreenUtils.dp2px(10), m, ScreenUtils.dp2px(16));
        addView(textView, LayoutBuilder.frameParams(-1, -2));
    }

    @Override
    public void bind(Panel data, int position, JSONObject args) {
        super.bind(data, position, args);
        // desc wins whenever it is non-null, even when empty; the title is used only when desc is
        // null.
        textView.setText(data.getDesc() != null ? data.getDesc() : data.getTitle());
    }
}
