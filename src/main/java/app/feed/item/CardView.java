/*
 * Builds a feed card with a cover image, a title and a description, each styled from its own
 * nested section of the template props, and optionally draws a divider along its bottom edge. The
 * constructor creates and styles the three children once. bind then fills only the children the
 * template left visible with the panel's cover, title and description. onDraw runs only when the
 * divider is enabled.
 */
package app.feed.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import org.json.JSONObject;

import app.feed.Panel;
import app.feature.FeatureSwitches;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

public class CardView extends BaseView {
	public AspectRatioImageView coverView;
	public TextView titleView;
	public TextView descView;
	public boolean showDivider;

	public CardView(Context context, ViewItem props) {
		super(context, props);

		// Styles the card itself first, before any child is added.
		ViewAttrs.applyViewStyle(this, props);

		coverView = new AspectRatioImageView(context);
		ViewAttrs.applyImageBase(coverView,props.parseNested("cover"));
		addView(coverView);
		titleView = new TextView(context);
		ViewAttrs.applyTextView(titleView, props.parseNested("title"));
		addView(titleView);

		descView = new TextView(context);
		ViewAttrs.applyTextView(descView, props.parseNested("desc"));
		addView(descView);

		// The divider is on unless the template sets "divider" to false.
		showDivider = props.getBoolean("divider", true);
		// Turning off drawing when there is no divider lets Android skip onDraw entirely; with the
		// divider on, the flag must be cleared or onDraw would never be called.
		setWillNotDraw(!showDivider);
	}

	@Override
	public void bind(Panel engine, int position, JSONObject action) {
		super.bind(engine, position, action);
		// Children hidden by their template style are left unbound, so a hidden cover never starts
		// an image load.
		if (coverView.getVisibility() == View.VISIBLE) {
			coverView.loadImage(engine.cover, engine.title, 0);
		}

		if (titleView.getVisibility() == View.VISIBLE) {
			titleView.setText(engine.title);
		}
		if (descView.getVisibility() == View.VISIBLE) {
			descView.setText(engine.desc);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (showDivider) {
			// The line sits one pixel above the bottom edge and is inset 20dp on one side only:
			// with the switch on it runs from 0 to width minus 20dp, otherwise from 20dp to the
			// full width. For example, at 1080px wide and 60px per 20dp, the spans are 0 to 1020
			// and 60 to 1080.
			canvas.drawLine(FeatureSwitches.enabled ? 0 : ScreenUtils.dp2px(20), getMeasuredHeight() - 1,
					getMeasuredWidth() - (FeatureSwitches.enabled ? ScreenUtils.dp2px(20) : 0),
					getMeasuredHeight() - 1, ThemeColors.dividerPaint);
		}
	}

}
