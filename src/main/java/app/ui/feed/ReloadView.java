/*
 * Builds, entirely in code, a placeholder for a failed feed load: a vertical LinearLayout centred
 * in the FrameLayout holds an icon above a localized retry message. init runs from the constructor
 * and stores the three views in public fields, so callers can change the icon, text or container
 * after construction.
 */
package app.ui.feed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;
import app.res2.Colors;
import app.res2.DrawableRes;
import app.expression.PageController;

public class ReloadView extends FrameLayout {

    public LinearLayout buildLayout;
    public ImageView icon;
    public TextView messageView;

    public ReloadView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context)
    {
        this.setBackgroundResource(Colors.araapp_feed_white);

        buildLayout = new LinearLayout(context);
        buildLayout.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT with CENTER gravity keeps the icon and text grouped in the middle of the
        // frame whatever its size.
        FrameLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.addView(buildLayout, lp);

        icon = new ImageView(context);
        icon.setImageResource(DrawableRes.araapp_feed_not_network_loading);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.CENTER_HORIZONTAL;
        buildLayout.addView(icon, tlp);

        messageView = new TextView(context);
        messageView.setText(PageController.localize("@network_failed_click_retry"));
        messageView.setTextColor(getResources().getColor(Colors.araapp_feed_ssxinheihui3));
        // dp2px turns 14 dp into pixels first, so the size is passed with COMPLEX_UNIT_PX to stop
        // setTextSize converting it a second time.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(14.0f));

        tlp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The same converted 14 dp value spaces the message below the icon.
        tlp.topMargin = ScreenUtils.dp2px(14.0f);
        tlp.gravity = Gravity.CENTER_HORIZONTAL;
        buildLayout.addView(messageView, tlp);
    }
    
}
