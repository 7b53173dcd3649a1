/*
 * Draws one grid cell: a 56dp round icon above a single-line gray title, centered in a vertical
 * layout. setAppItem fills the views from an AppItem and keeps it for getItem.
 */
package app.ui;

import app.netcache.asset.ScreenUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.AppItem;
import app.file.util.FileTypeIcons;

import com.raltarel.core.ui.widget.RoundImageView;

public class AppItemView extends LinearLayout {

    public AppItem appItem;

    public RoundImageView icon;

    public TextView title;

    public TextView subtitle;

    /**
     * Only initLayout reads this, and the constructor calls it before anyone can change the value.
     * A new view therefore always gets the non-compact padding of 10dp vertical and 5dp
     * horizontal.
     */
    public boolean compact = false;

    public int iconSize;

    public AppItemView(final Context context) {
        super(context);

        iconSize = ScreenUtils.dp2px(56);

        initLayout(context);
    }

    public final void initLayout(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int vPadding;
        int hPadding;
        if (compact) {
            vPadding = ScreenUtils.dp2px(9);
            hPadding = vPadding;
        } else {
            vPadding = ScreenUtils.dp2px(10);
            hPadding = ScreenUtils.dp2px(5);
        }

        setPadding(hPadding, vPadding, hPadding, vPadding);

        icon = new RoundImageView(context);

        title = new TextView(context);
        title.setTextColor(Color.GRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setSingleLine();

        // subtitle is created but not added to the layout
        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        subtitle.setSingleLine();

        LayoutParams lp;
        lp = new LayoutParams(iconSize, iconSize);
        addView(icon, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.dp2px(10);
        lp.gravity = Gravity.CENTER;
        addView(title, lp);
    }

    public AppItem getItem(){
        return appItem;
    }

    public void setAppItem(AppItem app){
        this.appItem = app;
        // A null app throws here, after appItem has already been replaced.
        this.title.setText(app.name);
        this.subtitle.setText(app.count);

        // The stored icon int goes through FileTypeIcons.iconForCategory before it reaches
        // setImageResource, so it must be a value that method accepts.
        this.icon.setImageResource(FileTypeIcons.iconForCategory(app.icon));
    }
}
