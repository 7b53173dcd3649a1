/*
 * Header card that applies its style to itself and centres a single LoadingView inside. setStyle
 * fills a width of -1 and a height of 50 wherever the style has none.
 */
package app.feed.item;

import android.content.Context;
import android.view.Gravity;

import app.netcache.asset.LayoutBuilder;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.ui.widget2.LoadingView;

/**
 * 头卡片.
 */
public class HeaderCard extends BaseView {

    public LoadingView titleBar;

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public HeaderCard(Context context, ViewItem style) {
        super(context, style);

        ViewAttrs.applyViewStyle(this, style);

        titleBar = new LoadingView(context);
        // The builder gets -2 for both sizes and centre gravity, then yields frame layout params
        // for the loading view.
        LayoutBuilder layoutBuilder = new LayoutBuilder(-2, -2);
        layoutBuilder.setGravity(Gravity.CENTER);
        addView(titleBar, layoutBuilder.buildFrameParams());
    }

    @Override
    public void setStyle(ViewItem style) {
        style.putNestedExtraIfAbsent(null, "width", -1);
        style.putNestedExtraIfAbsent(null, "height", 50);
        super.setStyle(style);
    }

}
