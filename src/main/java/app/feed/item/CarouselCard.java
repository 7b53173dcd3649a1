/*
 * Carousel card built on a BannerViewPager. The constructor reads timing, looping, paging and
 * indicator settings from the style and applies them to the pager. bind hands the panel's child
 * items to the pager, and each page is an image view built from the nested "items" style. Tapping
 * a page opens that page's Panel, and pause and resume stop and restart the automatic cycling.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;

import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import android.view.ViewGroup;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.ScreenUtils;
import app.theme.ThemeColors;

/**
 * 轮播图.
 */
public class CarouselCard extends BaseView {

    public BannerViewPager<FeedItem, CarouselAdapter> pager;

    /**
     * Nested "items" style, parsed once in the constructor and shared by every page view that
     * CarouselAdapter creates.
     */
    private ViewItem itemsConfig;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CarouselCard(Context context, ViewItem style) {
        super(context, style);
        this.itemsConfig = style.parseNested("items");

        pager = new BannerViewPager<>(getContext());
        ViewAttrs.applyViewStyle(pager, style);

        addView(pager);

        // Space and reveal width go through dp2px only when positive, so 0 or negative values pass
        // unchanged; a style space of 10 becomes dp2px(10.0f).
        int space = style.getIntOrDefault("space", 0);
        if (space > 0) {
            space = ScreenUtils.dp2px((float) space);
        }
        // Defaults when a key is absent: interval 3000, looping and autoplay on, page style 8,
        // reveal width 15.
        int interval = style.getIntOrDefault("interval", 3000);
        // 是否循环轮播
        boolean loop = style.getBoolean("loop", true);
        // 是否自动轮播
        boolean auto = style.getBoolean("auto", true);

        // 分页样式
        int pageStyle = style.getIntOrDefault("pageStyle", 8);
        int revealWidth = style.getIntOrDefault("revealWidth", 15);
        if (revealWidth > 0) {
            revealWidth = ScreenUtils.dp2px((float) revealWidth);
        }
        // 指示器
        int indicatorStyle = style.getIntIn("indicator", "style", 0);
        // Indicator values come from the nested "indicator" object; the selected colour falls back
        // to the theme's PrimaryColor.
        int gravity = style.getIntIn("indicator", "gravity", 0);
        int indicatorMode = style.getIntIn("indicator", "mode", 2);
        int visibility = style.getVisibility("indicator", View.VISIBLE);
        int normalColor = style.getColor("indicator", "normalColor", 0xFF935656);
        int selectColor = style.getColor("indicator", "selectColor", ThemeColors.get("PrimaryColor"));
        pager.setInterval(interval);
        pager.setCanLoop(loop);
        pager.setPageMargin(space);
        pager.setAutoPlay(auto);
        pager.setPageStyle(pageStyle);
        pager.setRevealWidth(revealWidth);
        pager.setIndicatorStyle(indicatorStyle);
        pager.setIndicatorSlideMode(indicatorMode);
        pager.setIndicatorColor(normalColor, selectColor);
        pager.setIndicatorGravity(gravity);
        pager.setIndicatorVisibility(visibility);
        pager.setScrollDuration(1000);
        // Each page holder is a new CarouselAdapter, whose createView builds the page view in
        // code.
        pager.setHolderCreator(new HolderCreator<CarouselAdapter>() {
                @SuppressWarnings("WeakerAccess")
                @Override
                public CarouselAdapter createViewHolder() {
                    return new CarouselAdapter();
                }
            });
        pager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {

                @Override
                public void onPageClick(int position) {
                    // Guards against a click arriving before any list is set; the clicked entry is
                    // cast to Panel, so pages must hold Panel instances.
                    if (pager.getList() != null) {
                        CellHelper.openItemDetail((Panel) pager.getList().get(position), CarouselCard.this);
                    }
                }

            });
    }

    @Override
    public void bind(Panel item, int position, JSONObject row) {
        super.bind(item, position, row);
        // create rebuilds the pages from the panel's child items on every bind.
        pager.create(item.items);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Automatic cycling stops while the card is paused; onResume restarts it.
        pager.stopLoop();
    }

    @Override
    public void onResume() {
        super.onResume();
        pager.startLoop();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void setStyle(ViewItem style) {
        // Fills defaults only where the style lacks a key: outer width -1, height 160 and space
        // 10, and for each page the image type, width and height -1, radius 5 and centerCrop
        // scaling.
        style.putNestedExtraIfAbsent(null, "width", -1);
        style.putNestedExtraIfAbsent(null, "height", 160);

        style.putNestedExtraIfAbsent(null, "space", 10);

        style.putNestedExtraIfAbsent("items", "id", ViewType.Image.getCode());
        style.putNestedExtraIfAbsent("items", "width", -1);
        style.putNestedExtraIfAbsent("items", "height", -1);
        style.putNestedExtraIfAbsent("items", "radius", 5);
        style.putNestedExtraIfAbsent("items", "scaleType", "centerCrop");

        super.setStyle(style);
    }

    /**
     * Page holder: createView builds a TemplateImageView from itemsConfig, and onBind binds the
     * page's item only when the view is a CardItem, passing no row.
     */
    public class CarouselAdapter implements ViewHolder<FeedItem> {

        @Override
        public View createView(ViewGroup parent, int viewType) {
            return new TemplateImageView(parent.getContext(), itemsConfig);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBind(View view, FeedItem data, int position, int total) {
            if (view instanceof CardItem) {
                ((CardItem)view).bind((Panel)data, position, null);
            }
        }

        @Override
        public int getLayoutId() {
            return 0;
        }
    }
}
