/*
 * Draws a settings-style row with a title, a subtitle and a toggle switch; when
 * FeatureSwitches.enabled, text gravity, margins, the switch side and the drawn marks are all
 * mirrored. bind reads the checked state from the panel's content string. A tap on the row flips
 * the switch and writes "true" or "false" back into that content, then sendChangeEvent sends a
 * "set" request with the panel's o_id and new value through the enclosing page. onMeasure fixes
 * the height to itemHeight dp unless the subtitle is multi-line.
 */
package app.ui.card.row;

import app.cell.helper.PageView;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.cell.helper.CellHelper;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.feature.FeatureSwitches;
import app.feed.item.BaseView;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.widget.SwitchView;
import app.theme.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchRowView extends BaseView {

    public TextView titleView;
    public TextView subtitleView;
    public SwitchView switchView;
    public boolean showDivider;
    public boolean drawMarker = true;
    public boolean multiLine;
    public int itemHeight;

    public SwitchRowView(Context context, ViewItem view) {
        super(context, view);

        setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);

        int m;
        // Positive template margins are treated as dp and converted, zero or negative ones are
        // used as raw pixels; for example, the default 21 becomes dp2px(21), while -5 stays -5.
        int marginLeftX = view.getIntOrDefault("margin-left", 21);
        if (marginLeftX > 0) {
            m = ScreenUtils.dp2px(marginLeftX);
        } else {
            m = marginLeftX;
        }

        // Initialised before any ThemeColors.get call below, which reads from it.
        ThemeColors.init(context);

        // ViewGroups skip onDraw by default; this is needed for the divider and marker to be
        // painted.
        setWillNotDraw(false);
        itemHeight = 70;
        titleView = new TextView(context);
        titleView.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity((FeatureSwitches.enabled ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Text sits 21 dp from its own edge and 80 dp from the switch side, leaving room for the
        // switch and the marker drawn at 76 dp.
        int mLeft = ScreenUtils.dp2px(FeatureSwitches.enabled ? 80 : 21);
        // With itemHeight 70 the offset term is (70 - 70) / 2 = 0, so the title sits 13 dp from
        // the top and the subtitle 38 dp.
        int mTop = ScreenUtils.dp2px(((itemHeight - 70) / 2) + 13);
        int mRight = ScreenUtils.dp2px(FeatureSwitches.enabled ? 21 : 80);
        int mBottom = 0;
        int gravity = (FeatureSwitches.enabled ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        addView(titleView, LayoutBuilder.frameParamsWithMargins(-1, -2, gravity, mLeft, mTop, mRight, mBottom));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(ThemeColors.get("windowBackgroundWhiteGrayText2"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setGravity(FeatureSwitches.enabled ? Gravity.RIGHT : Gravity.LEFT);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
        subtitleView.setPadding(0, 0, 0, 0);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        int mLeft2 = ScreenUtils.dp2px(FeatureSwitches.enabled ? 80 : 21);
        int mTop2 = ScreenUtils.dp2px(((itemHeight - 70) / 2) + 38);
        int mRight2 = ScreenUtils.dp2px(FeatureSwitches.enabled ? 21 : 80);
        int mBottom2 = 0;
        int gravity2 = (FeatureSwitches.enabled ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        addView(subtitleView, LayoutBuilder.frameParamsWithMargins(-2, -2, gravity2, mLeft2, mTop2, mRight2, mBottom2));
        switchView = new SwitchView(context);
        switchView.setColors("switchTrack", "switchTrackChecked", "windowBackgroundWhite", "windowBackgroundWhite");
        // The 37 by 40 dp switch is vertically centred on the side opposite the text, with the
        // template margin on both sides.
        addView(switchView, LayoutBuilder.frameParamsWithMargins(ScreenUtils.dp2px(37), ScreenUtils.dp2px(40), (FeatureSwitches.enabled ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, m, 0, m, 0));
        switchView.setFocusable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the switch is flipped first, then its state is written to
                // content, so sendChangeEvent sends the new value.
                setChecked(!isChecked());
                SwitchRowView.getItem(SwitchRowView.this).content = String.valueOf(isChecked());
                SwitchRowView.notifyValueChanged(SwitchRowView.this);
            }
        });
    }

    public static Panel getItem(SwitchRowView view) {
        return view.data;
    }

    public static void notifyValueChanged(SwitchRowView view) {
        view.sendChangeEvent();
    }

    @Override
    public void bind(Panel data, int section, JSONObject args) {
        super.bind(data, section, args);

        // parseBoolean yields true only for "true" in any letter case; anything else, or null
        // content, leaves the row unchecked.
        boolean checked = false;
        try {
            if(data.content != null) {
                checked = Boolean.parseBoolean(data.content);
            }
        } catch (Exception e) {
            // ignore
        }

        // Rows bound from panels always use the multi-line layout with a divider, so their height
        // comes from content, not itemHeight.
        setContentCompact(data.getTitle(), data.getDesc(), checked, true);
    }


    public void setContent(String text, CharSequence value, boolean checked, int resId, boolean isMultiline, boolean divider) {
        titleView.setText(text);
        subtitleView.setText(value);
        switchView.setChecked(checked, resId, false);
        subtitleView.setVisibility(View.VISIBLE);
        showDivider = divider;
        multiLine = isMultiline;
        // Multi-line mode drops the one-line limit and ellipsis and adds 14 dp bottom padding;
        // onMeasure then leaves the height unconstrained.
        if (multiLine) {
            subtitleView.setLines(0);
            subtitleView.setMaxLines(0);
            subtitleView.setSingleLine(false);
            subtitleView.setEllipsize(null);
            subtitleView.setPadding(0, 0, 0, ScreenUtils.dp2px(14));
        } else {
            subtitleView.setLines(1);
            subtitleView.setMaxLines(1);
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setPadding(0, 0, 0, 0);
        }
        switchView.setContentDescription(text);
    }

    /**
     * Shorthand that passes resId 0 and always turns on multi-line layout.
     */
    public void setContentCompact(String text, CharSequence value, boolean checked, boolean divider) {
        setContent(text, value, checked, 0, true, divider);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked, true);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setDrawLine(boolean value) {
        drawMarker = value;
    }

    /**
     * Does nothing when there is no enclosing page; a JSONException is ignored and the request is
     * still sent with whatever args holds.
     */
    public final void sendChangeEvent() {
        PageView loadPage = CellHelper.findSection(this);
        if (loadPage != null) {
            JSONObject args = new JSONObject();
            try {
                args.put("key", this.data.o_id);
                // With org.json, putting a null value removes the key, so null content sends args
                // without "value".
                args.put("value", this.data.content);
            } catch (JSONException e) {}
            loadPage.loadPageWithCallback("set", args, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (showDivider) {
            // Divider runs along the bottom pixel row, inset 20 dp on the text side and flush on
            // the other.
            canvas.drawLine((float) (FeatureSwitches.enabled ? 0 : ScreenUtils.dp2px(20)), (float) (getMeasuredHeight() - 1), (float) (getMeasuredWidth() - (FeatureSwitches.enabled ? ScreenUtils.dp2px(20) : 0)), (float) (getMeasuredHeight() - 1), ThemeColors.accentColor);
        }
        if (drawMarker) {
            int x;
            if (FeatureSwitches.enabled) {
                x = ScreenUtils.dp2px(76);
            } else {
                // The marker is 2 px wide and 22 dp tall, 76 dp in from the switch side; for a 70
                // dp row its top is at (70 - 22) / 2 = 24 dp, centring it.
                x = (getMeasuredWidth() - ScreenUtils.dp2px(76)) - 1;
            }
            int y = (getMeasuredHeight() - ScreenUtils.dp2px(22)) / 2;
            canvas.drawRect((float) x, (float) y, (float) (x + 2), (float) (y + ScreenUtils.dp2px(22)), ThemeColors.accentColor);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to exactly the offered size; height is exactly itemHeight dp, or
        // unspecified (mode 0) when multi-line so the children decide it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), multiLine ? MeasureSpec.makeMeasureSpec(0, 0) : MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px((float) itemHeight), MeasureSpec.EXACTLY));
    }
}
