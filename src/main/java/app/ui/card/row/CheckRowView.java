/*
 * Builds a fixed-height row with a one-line title at the left and a check box at the right, and
 * sets both from a Panel on bind. A tap writes the new state back into that Panel and reports it
 * through sendSetting, which DialogRowView also uses.
 */
package app.ui.card.row;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.cell.helper.PageView;
import app.feed.Panel;
import app.feed.item.BaseView;
import app.model.template.ViewItem;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.theme.ThemeColors;
import app.ui.widget2.CheckBoxView;

/**
 * Settings row with a title and a check box. A tap flips the box, stores "true" or "false" in the
 * panel content and sends a "set" request with the panel's o_id to the enclosing section.
 */
public class CheckRowView extends BaseView {
    public TextView titleView;
    public CheckBoxView checkBox;

    public CheckRowView(Context context, ViewItem view) {
        super(context, view);
        // Runs before the colours below are read, since get returns black for a name init has not
        // stored, and it picks the set for the current night mode.
        ThemeColors.init(context);
        setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        int m = ScreenUtils.dp2px(21);
        titleView = new TextView(context);
        titleView.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The 64dp right margin keeps the title clear of the 22dp box placed 21dp from the right
        // edge, leaving 21dp between them.
        addView(titleView, LayoutBuilder.frameParamsWithMargins(-1, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL, m, 0, ScreenUtils.dp2px(64), 0));
        checkBox = new CheckBoxView(context);
        addView(checkBox, LayoutBuilder.frameParamsWithMargins(ScreenUtils.dp2px(22), ScreenUtils.dp2px(22), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, m, 0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked(), true);
                // Before bind there is no Panel: the box still flips, but nothing is stored or
                // sent.
                if (data != null) {
                    data.content = String.valueOf(checkBox.isChecked());
                    CheckRowView.sendSetting(CheckRowView.this, data.o_id, data.content);
                }
            }
        });
    }

    @Override
    public void bind(Panel data, int position, JSONObject args) {
        super.bind(data, position, args);
        titleView.setText(data.getTitle());
        // parseBoolean is true only for "true" in any letter case, so null or any other content
        // shows the box unchecked.
        checkBox.setChecked(Boolean.parseBoolean(data.content), false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 50dp whatever the parent offers; width follows the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px(50), MeasureSpec.EXACTLY));
    }

    /**
     * Sends a "set" request with the key and value to the section that holds the row; nothing
     * happens outside a section.
     */
    public static void sendSetting(View row, String key, String value) {
        PageView section = CellHelper.findSection(row);
        if (section != null) {
            JSONObject args = new JSONObject();
            // A null key or value does not throw here: org.json's put with null removes the name,
            // so the request goes without that entry.
            try {
                args.put("key", key);
                args.put("value", value);
            } catch (JSONException e) {
            }
            section.loadPageWithCallback("set", args, null);
        }
    }
}
