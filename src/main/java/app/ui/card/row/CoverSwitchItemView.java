/*
 * Builds a list row with a cover image, a title, an optional description and a toggle switch, each
 * styled from a nested entry of the ViewItem. The constructor creates and adds the children,
 * setStyle fills in default values for them before handing the item to the base setStyle, and bind
 * copies a Panel's title, description, cover and checked state into them. A click on the switch
 * writes the new state into the bound Panel and then sends a "set" request keyed by the panel's
 * o_id through the enclosing PageView. onDraw paints an optional bottom divider and a short
 * vertical bar beside the switch.
 */
package app.ui.card.row;

import app.cell.helper.PageView;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.res2.DrawableRes;
import app.feature.FeatureSwitches;
import app.feed.item.BaseView;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.widget.SwitchView;
import app.cell.helper.CellHelper;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverSwitchItemView extends BaseView {
    public AspectRatioImageView cover;
    public TextView desc;
    /**
     * Nothing in this class clears it; when true, onDraw draws the bar beside the switch, but only
     * if the view draws at all.
     */
    public boolean drawAccent = true;
    /**
     * Read from the item's "divider" flag, default true; it also decides whether the view draws at
     * all.
     */
    public boolean showDivider;
    public SwitchView switchView;
    public TextView title;

    public CoverSwitchItemView(Context context, ViewItem item) {
        super(context, item);
        ViewAttrs.applyViewStyle(this, item);
        // Falls back to the list item background only when the style from the item set none.
        if (getBackground() == null) {
            setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);
        }
        ThemeColors.init(context);
        boolean willNotDraw = false;
        showDivider = item.getBoolean("divider", true);
        if (!showDivider) {
            willNotDraw = true;
        }
        // With the divider off the view is marked as not drawing, so onDraw is skipped and the
        // accent bar is lost too, even when drawAccent is true.
        setWillNotDraw(willNotDraw);
        ViewItem coverItem = item.parseNested("cover");
        cover = new AspectRatioImageView(context);
        ViewAttrs.applyImageBase(cover, coverItem);
        addView(cover);
        title = new TextView(context);
        title.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));
        // Title aligns right when FeatureSwitches.enabled is set and left otherwise, and is always
        // centred vertically.
        title.setGravity((FeatureSwitches.enabled ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        ViewItem titleItem = item.parseNested("title");
        ViewAttrs.applyTextView(title, titleItem);
        addView(title);
        desc = new TextView(context);
        desc.setTextColor(ThemeColors.get("windowBackgroundWhiteGrayText2"));
        desc.setGravity(FeatureSwitches.enabled ? Gravity.RIGHT : Gravity.LEFT);
        ViewItem descItem = item.parseNested("desc");
        ViewAttrs.applyTextView(desc, descItem);
        addView(desc);
        switchView = new SwitchView(context);
        // The colours are passed as theme key names, not as resolved colour values.
        switchView.setColors("switchTrack", "switchTrackChecked", "windowBackgroundWhite", "windowBackgroundWhite");
        ViewItem switchItem = item.parseNested("switch");
        ViewAttrs.applyViewStyle(switchView, switchItem);
        addView(switchView);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CoverSwitchItemView coverSwitchItemView = CoverSwitchItemView.this;
                // The switch has already toggled itself on the click. setChecked updates the panel
                // first, so the report below sends the new value.
                CoverSwitchItemView.this.setChecked(coverSwitchItemView.isChecked());
                // Sends the panel's value, which setChecked has just updated, rather than reading
                // the switch again.
                CoverSwitchItemView.this.reportSetting(CoverSwitchItemView.this.data.o_id, CoverSwitchItemView.this.data.isChecked());
            }
        });
    }

    @Override
    public void bind(Panel data, int position, JSONObject dt) {
        super.bind(data, position, dt);
        title.setText(data.title);
        // A null description is set to GONE so that it takes no space in the row.
        if (data.desc != null) {
            desc.setText(data.desc);
            desc.setVisibility(VISIBLE);
        } else {
            desc.setVisibility(GONE);
        }
        // The image is loaded only for a non-null cover; otherwise the image view is left as it
        // is.
        if (data.cover != null) {
            cover.loadImage(data.cover, null, 0);
        }
        switchView.setContentDescription(data.title);
        // Sets the switch directly rather than through this class's setChecked, so the panel is
        // not written and no report is sent while binding.
        switchView.setChecked(data.isChecked(), 0, false);
    }

    /**
     * Sends the key and the value, as the string "true" or "false", with the "set" action to the
     * nearest PageView; when no section is found, nothing is sent.
     */
    public final void reportSetting(String key, boolean value) {
        PageView section = CellHelper.findSection(this);
        if (section != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("key", key);
                data.put("value", value + "");
            } catch (JSONException e) {
            }
            section.loadPageWithCallback("set", data, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int dp4;
        if (showDivider) {
            // The line runs one pixel above the bottom edge and is inset 20dp on the left, or on
            // the right when FeatureSwitches.enabled is set; at density 3 with a width of 1080 it
            // spans 60 to 1080, or 0 to 1020.
            canvas.drawLine(FeatureSwitches.enabled ? 0.0f : (float) ScreenUtils.dp2px(20.0f), (float) (getMeasuredHeight() - 1), (float) (getMeasuredWidth() - (FeatureSwitches.enabled ? ScreenUtils.dp2px(20.0f) : 0)), (float) (getMeasuredHeight() - 1), ThemeColors.dividerPaint);
        }
        if (drawAccent) {
            // thin vertical bar in front of the switch
            if (FeatureSwitches.enabled) {
                dp4 = ScreenUtils.dp2px(76.0f);
            } else {
                // The bar sits 76dp plus one pixel in from the right edge; at density 3 with a
                // width of 1080, 1080 - 228 - 1 = 851.
                dp4 = (getMeasuredWidth() - ScreenUtils.dp2px(76.0f)) - 1;
            }
            // Centres a 22dp bar vertically; at density 3 with a height of 150, (150 - 66) / 2 =
            // 42, so the bar spans 42 to 108 and is 2px wide.
            int dot_top = (getMeasuredHeight() - ScreenUtils.dp2px(22.0f)) / 2;
            canvas.drawRect((float) dp4, (float) dot_top, (float) (dp4 + 2), (float) (ScreenUtils.dp2px(22.0f) + dot_top), ThemeColors.dividerPaint);
        }
    }

    /**
     * Reads the switch itself, not the bound panel.
     */
    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Writes the bound panel before the switch; unlike the click path, it sends no report.
     */
    public void setChecked(boolean checked) {
        data.setChecked(checked);
        switchView.setChecked(checked, true);
    }

    @Override
    public void setStyle(ViewItem item) {
        // Each default is added only when the key is absent, so values given in the item win; the
        // null section targets the row itself, and -1 and -2 equal Android's MATCH_PARENT and
        // WRAP_CONTENT constants.
        item.putNestedExtraIfAbsent(null, "width", Integer.valueOf(-1));
        item.putNestedExtraIfAbsent(null, "height", Integer.valueOf(-2));
        item.putNestedExtraIfAbsent(null, "padding", Integer.valueOf(20));
        item.putNestedExtraIfAbsent("cover", "width", Integer.valueOf(24));
        item.putNestedExtraIfAbsent("cover", "height", Integer.valueOf(24));
        item.putNestedExtraIfAbsent("cover", "radius", Integer.valueOf(12));
        item.putNestedExtraIfAbsent("cover", "layout-gravity", "left|top");
        item.putNestedExtraIfAbsent("cover", "tint", "#333333");
        item.putNestedExtraIfAbsent("title", "textSize", Integer.valueOf(16));
        item.putNestedExtraIfAbsent("title", "singleLine", Boolean.valueOf(true));
        item.putNestedExtraIfAbsent("title", "margin-left", Integer.valueOf(30));
        item.putNestedExtraIfAbsent("title", "margin-top", Integer.valueOf(4));
        // The right margin of 80 on the title and the description keeps the text clear of the
        // 40-wide switch placed at the right.
        item.putNestedExtraIfAbsent("title", "margin-right", Integer.valueOf(80));
        item.putNestedExtraIfAbsent("title", "layout-gravity", "left|top");
        item.putNestedExtraIfAbsent("desc", "textSize", Integer.valueOf(13));
        item.putNestedExtraIfAbsent("desc", "maxLines", Integer.valueOf(6));
        item.putNestedExtraIfAbsent("desc", "margin-top", Integer.valueOf(34));
        item.putNestedExtraIfAbsent("desc", "margin-right", Integer.valueOf(80));
        item.putNestedExtraIfAbsent("desc", "layout-gravity", "left|top");
        item.putNestedExtraIfAbsent("switch", "width", Integer.valueOf(40));
        item.putNestedExtraIfAbsent("switch", "height", Integer.valueOf(40));
        item.putNestedExtraIfAbsent("switch", "layout-gravity", "right|center_vertical");
        super.setStyle(item);
    }
}
