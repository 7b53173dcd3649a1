/*
 * Builds a row of cover image, title and description from a template style, and can draw a
 * one-pixel divider along its bottom edge. The constructor applies the nested "cover", "title" and
 * "desc" styles to those children before adding them, then binds the style's own Panel, if it has
 * one, at position 0 with no params.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import app.feed.Panel;
import app.feature.FeatureSwitches;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import org.json.JSONObject;

public class CoverTextItemView extends StyledLinearView {
	public AspectRatioImageView coverView;
	public TextView titleView;
	public TextView descView;
	public boolean showDivider;

	public CoverTextItemView(Context context, ViewItem style) {
		super(context, style);

		ViewAttrs.applyLinearLayout(this, style);

		coverView = new AspectRatioImageView(context);
		ViewAttrs.applyImageBase(coverView, style.parseNested("cover"));
		this.addView(coverView);

		titleView = new TextView(context);
		ViewAttrs.applyTextView(titleView, style.parseNested("title"));
		this.addView(titleView);

		descView = new TextView(context);
		ViewAttrs.applyTextView(descView, style.parseNested("desc"));
		this.addView(descView);

		this.showDivider = style.getBoolean("divider", true);
		// Linear layouts skip onDraw by default; clearing that flag is what lets the divider be
		// drawn.
		this.setWillNotDraw(!showDivider);

		Panel item = style.getData();
		if (item != null) {
			bind(item, 0, null);
		}
	}

	@Override
	public void bind(Panel item, int position, JSONObject params) {
		super.bind(item, position, params);
		// Only children the style left visible are filled; a hidden child keeps whatever it held
		// before.
		if (coverView.getVisibility() == VISIBLE) {
			coverView.loadImage(item.cover, item.title, 0);
		}
		if (titleView.getVisibility() == VISIBLE) {
			titleView.setText(item.title);
		}
		if (descView.getVisibility() == VISIBLE) {
			descView.setText(item.desc);
		}
	}

	@Override
	public void onDraw(Canvas c) {
		if (showDivider) {
			c.drawLine(FeatureSwitches.enabled ?0  : ScreenUtils.dp2px(20), getMeasuredHeight() - 1, getMeasuredWidth()
					- (FeatureSwitches.enabled ? ScreenUtils.dp2px(20) : 0), getMeasuredHeight() - 1,
					ThemeColors.dividerPaint);
		}
	}
}
