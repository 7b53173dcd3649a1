/*
 * Shows the recent tasks as a paging banner of rounded image cards. The constructor reads paging
 * and indicator options from the style and applies them to a BannerViewPager. Every bind reloads
 * the task list into the banner, and pause and resume stop and restart its auto-play loop. Tapping
 * a page opens that item's url through a webapp scheme. setStyle fills in defaults, only for keys
 * the style lacks, before BaseView applies the style.
 */
package com.raltarel.browser.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import app.core.AppContext;
import app.netcache.asset.ScreenUtils;
import app.feed.item.BaseView;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.pagemodel.BitmapPage;
import app.fitview.FillImageView;
import d.b.task.TaskHelper;
import app.theme.ThemeColors;
import app.cell.helper.CellHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class StackCell extends BaseView {
    private BannerViewPager<FeedItem, BannerAdapter> banner;
    public StackCell(Context context, ViewItem style) {
        super(context, style);

        //建立banner和子控件的关联关系
        style.parseNested("items");

        banner = new BannerViewPager<>(getContext());

        ViewAttrs.applyViewStyle(banner, style);
        this.addView(banner);

        // The style gives space in dp. Only positive values are converted to px; zero and negative
        // values pass through unchanged.
        int space = style.getIntOrDefault("space", 0);
        if (space > 0) {
            space = ScreenUtils.dp2px(space);
        }
        // The page interval defaults to 3000. Looping and auto-play both default to off.
        int delay = style.getIntOrDefault("interval", 3000);
        boolean loop = style.getBoolean("loop", false);
        boolean automatic = style.getBoolean("auto", false);
        // The pageStyle value is not interpreted here; it is handed straight to setPageStyle.
        int pageStyle = style.getIntOrDefault("pageStyle", 8);

        // revealWidth defaults to 70 dp and is converted to px only when it is positive.
        int pagerWidth = style.getIntOrDefault("revealWidth", 70);

        if (pagerWidth > 0) {
            pagerWidth = ScreenUtils.dp2px(pagerWidth);
        }

        // All indicator options come from the nested "indicator" object. The visibility default of
        // 8 is View.GONE, and the selected colour falls back to the theme's PrimaryColor.
        int indicatorStyle = style.getIntIn("indicator", "style", 0);
        int indicatorGravity = style.getIntIn("indicator", "gravity", 0);
        int indicatorMode = style.getIntIn("indicator", "mode", 2);
        int indicatorVisibility = style.getVisibility("indicator", 8);
        int normalColor = style.getColor("indicator", "normalColor", 0xFF935656);
        int selectColor = style.getColor("indicator", "selectColor", ThemeColors.get("PrimaryColor"));
        // Each page view comes from a fresh BannerAdapter, produced by the holder creator.
        banner.setInterval(delay).setCanLoop(loop).setPageMargin(space).setAutoPlay(automatic).setPageStyle(pageStyle).setRevealWidth(pagerWidth)
                .setIndicatorStyle(indicatorStyle).setIndicatorSlideMode(indicatorMode).setIndicatorColor(normalColor, selectColor).setIndicatorGravity(indicatorGravity).setIndicatorVisibility(indicatorVisibility)
                .setScrollDuration(1000).setHolderCreator(new HolderCreator<BannerAdapter>() {
            @Override
            public BannerAdapter createViewHolder() {
                return new BannerAdapter();
            }
        }).setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int index) {
                // The list is null until bind has called create, so a tap that comes earlier is
                // ignored.
                if (banner.getList() != null) {
                    FeedItem item = banner.getList().get(index);
                    // The url is URI-encoded so that it can travel as the value of the scheme's
                    // url query parameter.
                    CellHelper.openScheme(getContext(), String.format("appara://webapp?url=%s", Uri.encode(item.url)), null);
                }
            }
        });
    }

    /**
     * Builds each page in code rather than inflating a layout, which is why getLayoutId returns 0.
     */
    private class BannerAdapter implements ViewHolder<FeedItem> {

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public View createView(ViewGroup parent, int viewType) {
            FillImageView photoView = new FillImageView(parent.getContext());
            //实现提升Z轴高度读
            photoView.setElevation(ScreenUtils.dp2px(5));
            photoView.setClipToOutline(true);
            final int radius = ScreenUtils.dp2px(5);
            photoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is taken from the view's current width and height, so it follows
                    // any change in size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            return photoView;
        }

        @Override
        public void onBind(View holder, FeedItem item, int position, int size) {
            // Only ImageView holders get a picture: the item's bitmap is wrapped in a
            // BitmapDrawable.
            if (holder instanceof ImageView) {
                Bitmap bitmap = ((BitmapPage) item).bitmap;
                ((ImageView) holder).setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
            }
        }
    }

    @Override
    public void bind(Panel panel, int position, JSONObject extInfo) {
        super.bind(panel, position, extInfo);

        // The tasks are fetched again on every bind, and create rebuilds the banner's pages from
        // that list.
        ArrayList<FeedItem> list = TaskHelper.getRecentTasks(AppContext.getContext());
        banner.create(list);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Auto-play stops while the cell is paused and starts again in onResume.
        banner.stopLoop();
    }

    @Override
    public void onResume() {
        super.onResume();

        banner.startLoop();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void setStyle(ViewItem item) {

        // A null key writes to the top-level style. A value is only added when the key is missing,
        // so values from the style always win. height 160 and space 20 are in dp, the unit the
        // constructor expects.
        item.putNestedExtraIfAbsent(null, "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent(null, "height", 160);
        item.putNestedExtraIfAbsent(null, "space", 20);

        // These defaults go into the nested "items" style, which the constructor parses. They
        // describe each page as an image with 5 dp corners that fills the width.
        item.putNestedExtraIfAbsent("items", "id", ViewType.Image.getCode());
        item.putNestedExtraIfAbsent("items", "background-color", Color.CYAN);
        item.putNestedExtraIfAbsent("items", "width", ViewGroup.LayoutParams.MATCH_PARENT);
        item.putNestedExtraIfAbsent("items", "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtraIfAbsent("items", "radius", 5);
        item.putNestedExtraIfAbsent("items", "scaleType", "fitStart");

        // BaseView receives the style only after the defaults have been merged in.
        super.setStyle(item);
    }
}
