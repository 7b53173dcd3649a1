/*
 * Draws a list row with a one-line title on the left and a round-cornered cover image on the
 * right, both styled from the "title" and "cover" sub-templates. setStyle fills default sizes,
 * margins and gravities for any absent keys before delegating to the base class. bind takes the
 * view id from the panel's o_id hash and treats the panel's content string as the image URL.
 * setContent also turns a bottom divider on or off, and setEnabled dims the row only when
 * canDisable is set.
 */
package app.ui.card.row;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.netcache.asset.ScreenUtils;
import app.res2.DrawableRes;
import app.feature.FeatureSwitches;
import app.feed.item.BaseView;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.theme.ThemeColors;

import org.json.JSONObject;

public class TitleCoverRowView extends BaseView {

    public TextView titleView;
    public AspectRatioImageView coverImage;
    public boolean showDivider;
    public boolean canDisable;

    public TitleCoverRowView(Context context, ViewItem view) {
        super(context, view);

        setBackgroundResource(DrawableRes.araapp_framework_list_view_item_bg);

        ViewAttrs.applyViewStyle(this, view);

        ThemeColors.init(context);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ThemeColors.get("windowBackgroundWhiteBlackText"));

        // Template values are applied after the hard-coded text defaults, so the template can
        // override size, lines and colour.
        ViewAttrs.applyTextView(titleView, view.parseNested("title"));

        addView(titleView);

        coverImage = new AspectRatioImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewAttrs.applyImageBase(coverImage, view.parseNested("cover"));
        addView(coverImage);
    }

    @Override
    public void setStyle(ViewItem view) {
        view.putNestedExtraIfAbsent(null, "width", -1);
        view.putNestedExtraIfAbsent(null, "height", 80);

        view.putNestedExtraIfAbsent("title", "width", -2);
        view.putNestedExtraIfAbsent("title", "height", -2);
        view.putNestedExtraIfAbsent("title", "layout-gravity", "left|center_vertical");
        view.putNestedExtraIfAbsent("title", "margin-left", 21);

        view.putNestedExtraIfAbsent("cover", "width", 70);
        view.putNestedExtraIfAbsent("cover", "height", 70);
        // Radius 35 is half of the 70 by 70 default size.
        view.putNestedExtraIfAbsent("cover", "radius", 35);
        view.putNestedExtraIfAbsent("cover", "margin-left", 21);
        view.putNestedExtraIfAbsent("cover", "margin-right", 21);
        view.putNestedExtraIfAbsent("cover", "layout-gravity", "right|center_vertical");

        // The defaults are written before the base class runs, so it sees them already present.
        super.setStyle(view);
    }

    @Override
    public void bind(Panel data, int section, JSONObject args) {
        super.bind(data, section, args);
        if(data.o_id != null) {
            // A panel without o_id leaves the id from a previous bind in place.
            this.setId(Math.abs(data.o_id.hashCode()));
        }

        // The panel's content string is used as the cover URL, and the divider is always shown for
        // bound rows.
        setContent(data.getTitle(), data.content, true);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setContent(String name, String url, boolean divider) {
        titleView.setText(name);

        coverImage.setVisibility(View.VISIBLE);
        // Setting the cover visible here keeps setEnabled's visibility check true for every row
        // filled through setContent.
        coverImage.loadImage(url, name, 0);

        showDivider = divider;
        // onDraw only runs while a divider is shown, since the row draws nothing else.
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (showDivider) {
            canvas.drawLine((float) (FeatureSwitches.enabled ? 0 : ScreenUtils.dp2px(20)), (float) (getMeasuredHeight() - 1), (float) (getMeasuredWidth() - (FeatureSwitches.enabled ? ScreenUtils.dp2px(20) : 0)), (float) (getMeasuredHeight() - 1), ThemeColors.accentColor);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports the view's own enabled state to accessibility services, matching the dimming
        // applied in setEnabled.
        info.setEnabled(isEnabled());
    }

    public void setCanDisable(boolean value) {
        canDisable = value;
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // Dimmed to half opacity only when both disabled and canDisable are true; otherwise the
        // row stays fully opaque.
        titleView.setAlpha((value || !canDisable) ? 1.0f : 0.5f);
        if (coverImage.getVisibility() == View.VISIBLE) {
            coverImage.setAlpha((value || !canDisable) ? 1.0f : 0.5f);
        }
    }

}
