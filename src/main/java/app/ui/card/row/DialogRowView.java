/*
 * Builds a row with a title over a smaller grey value line and shows the value of the Panel it is
 * bound to. A tap offers the Panel's items in an ActionSheet, and the chosen item updates the
 * Panel, the shown value and, through CheckRowView.sendSetting, the enclosing section.
 */
package app.ui.card.row;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.theme.ThemeColors;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

/**
 * Settings row with the title above the chosen value. A tap lists the panel's items; picking one
 * makes its content (else its title) the value and sends a "set" request with the panel's o_id to
 * the enclosing section.
 */
public class DialogRowView extends BaseView {
    public TextView titleView;
    public TextView valueView;

    public DialogRowView(Context context, ViewItem view) {
        super(context, view);
        ThemeColors.init(context);
        setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int m = ScreenUtils.dp2px(21);
        // Padding is 21dp at the sides, matching CheckRowView's margins, and 10dp above and below;
        // with no onMeasure override, the row's height follows these two lines.
        column.setPadding(m, ScreenUtils.dp2px(10), m, ScreenUtils.dp2px(10));
        titleView = new TextView(context);
        titleView.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        column.addView(titleView);
        valueView = new TextView(context);
        valueView.setTextColor(ThemeColors.get("windowBackgroundWhiteGrayText2"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        column.addView(valueView);
        addView(column, LayoutBuilder.frameParamsWithMargins(-1, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Panel or no items, the tap does nothing and no sheet opens.
                if (data == null || data.items == null || data.items.size() == 0) {
                    return;
                }
                // Titles keep the order of data.items, so the position the sheet reports indexes
                // data.items directly below.
                CharSequence[] titles = new CharSequence[data.items.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = data.items.get(i).getTitle();
                }
                ActionSheet sheet = new ActionSheet(v.getContext());
                sheet.setMode(1);
                sheet.setItems(titles);
                sheet.setListener(new ActionMenu.ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int position, ActionSheetItem item) {
                        FeedItem choice = data.items.get(position);
                        // The stored and sent value is the item's content when it has one, while
                        // the shown text is its title. An item whose content is null stores its
                        // title, which bind can match back.
                        data.content = choice.content != null ? choice.content : choice.getTitle();
                        valueView.setText(choice.getTitle());
                        CheckRowView.sendSetting(DialogRowView.this, data.o_id, data.content);
                        return true;
                    }
                });
                sheet.show(v);
            }
        });
    }

    @Override
    public void bind(Panel data, int position, JSONObject args) {
        super.bind(data, position, args);
        titleView.setText(data.getTitle());
        // Maps the stored value back to a title, and the first item whose content or title equals
        // it wins. For an item with title "Large" and content "2", content "2" shows "Large"; with
        // no match the raw content shows, and null shows empty text.
        String value = data.content;
        if (data.items != null) {
            for (FeedItem choice : data.items) {
                if (value != null && (value.equals(choice.content) || value.equals(choice.getTitle()))) {
                    value = choice.getTitle();
                    break;
                }
            }
        }
        valueView.setText(value);
    }
}
