package app.feed.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.netcache.asset.WindowUtils;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import org.json.JSONObject;

public class TopBarView extends StyledLinearView {
    public TextView titleView;
    public AspectRatioImageView coverView;
    public ViewItem itemsStyle;

    /**
     * Status bar height in dp, converted from statusBarHeight, which is in pixels.
     */
    public int systemInset;
    public int statusBarHeight;
    /**
     * True for a light background, which gets 0xff333333 foreground; false gives a white
     * foreground.
     */
    public boolean lightTheme;
    public Paint dividerPaint;
    public boolean hasDivider;
    public TopBarView(Context context, ViewItem template) {
        super(context, template);
        // The super constructor sets an id only when o_id exists, so a bar without one gets a
        // fixed resource id.
        if(template.o_id == null) {
            setId(ResourceIds.appara_action_bar);
        }
        // Applies the layout values that setStyle filled in during the super constructor; the base
        // setStyle that it calls last does nothing.
        ViewAttrs.applyLinearLayout(this, template);

        itemsStyle = template.parseNested("items");

        coverView = new AspectRatioImageView(context);
        ViewItem iconStyle = template.parseNested("cover");
        ViewAttrs.applyImageBase(coverView, iconStyle);
        // The cover must be added first and the title second. removeItemViews, findViewForItem and
        // setOnItemClickListener all treat children from index 2 on as item views.
        addView(coverView);

        titleView = new TextView(context);
        titleView.setMaxLines(1);
        ViewItem titleStyle = template.parseNested("title");
        ViewAttrs.applyTextView(titleView, titleStyle);

        addView(titleView);

        // The itemClickListener field initializer has already run by this point, because
        // initializers run after the super constructor returns, so these checks pass.
        if(itemClickListener != null) {
            titleView.setOnClickListener(itemClickListener);
        }

        if(itemClickListener != null) {
            coverView.setOnClickListener(itemClickListener);
        }

        if(template.hasKey("init_nest")) {
            // The value is the initial scroll alpha. For example, 0.5 gives a background alpha of
            // (int)(255 * 0.5) = 127.
            float alpha = (float) template.getDouble("init_nest", 0);
            setScrollAlpha(alpha);
        }

        applyBackgroundStyle();

        hasDivider = template.getBoolean("divider", false);
        if(hasDivider) {
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setColor(template.getInt("dividerColor", 0xffb4b4b4));
        }
        setWillNotDraw(!hasDivider);

        // A template that carries data is bound immediately, at index 0.
        Panel panel = template.getData();
        if(panel != null) {
            this.bind(panel, 0, null);
        }
    }

    /**
     * Builds an ellipsis menu panel with four entries. The share and bookmark urls embed a
     * FeedItem copy of the item's type, url, cover, title and desc through toString, while the
     * copy and report urls embed only the quoted url.
     */
    public static Panel createShareMenu(Panel item) {
        Panel menu = new Panel();
        menu.cover = "@icon/f7_ellipsis";
        menu.url = "method://showPopup()";

        FeedItem shareItem = new FeedItem();
        shareItem.type = item.type;
        shareItem.url = item.url;
        shareItem.cover = item.cover;
        shareItem.title = item.title;
        shareItem.desc = item.desc;

        menu.addItem(createItemInfo(PageController.localize("@share"), String.format("method://shareRss(%s)", shareItem.toString())));
        menu.addItem(createItemInfo(PageController.localize("@add_bookmark"), String.format("method://addBookmark(%s)", shareItem.toString())));
        menu.addItem(createItemInfo(PageController.localize("@copy_url"), String.format("method://copyLink('%s')", item.url)));
        menu.addItem(createItemInfo(PageController.localize("@report"), String.format("method://report('%s')", item.url)));
        return menu;
    }

    /**
     * Same menu shape as createShareMenu, but the four entries carry argument-free method urls.
     */
    public static Panel createDefaultMenu() {
        Panel menu = new Panel();
        menu.cover = "@icon/f7_ellipsis";
        menu.url = "method://showPopup()";

        menu.addItem(createItemInfo(PageController.localize("@share"), "method://share()"));
        menu.addItem(createItemInfo(PageController.localize("@add_bookmark"), "method://addBookmark()"));
        menu.addItem(createItemInfo(PageController.localize("@copy_url"), "method://copyLink()"));
        menu.addItem(createItemInfo(PageController.localize("@view_web_page"), "method://visitLink()"));
        return menu;
    }

    /**
     * Returns a back panel whose single item is the default menu, so showMenu finds that menu as
     * the last item.
     */
    public static Panel createBackItem(boolean withMenu) {
        Panel backItem =  new Panel();
        backItem.url = "method://back()";
        backItem.addItem(createDefaultMenu());
        return backItem;
    }

    public static Panel createDefaultBackItem() {
        return createBackItem(false);
    }

    /**
     * A back panel with no items, so showMenu and showMenuNoDefault return early for it.
     */
    public static Panel createBackOnly() {
        Panel backItem =  new Panel();
        backItem.url = "method://back()";
        return backItem;
    }

    private static Panel createItemInfo(String title, String url) {
        Panel item = new Panel();
        item.title = title;
        item.url = url;
        return item;
    }


    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Fields written here (statusBarHeight, systemInset, lightTheme) have no initializers, so
     * their values survive construction. The first argument names the nested section, with null
     * meaning the bar itself.
     */
    @Override
    public void setStyle(ViewItem template) {
        // The value -1 serves two roles: as a size it equals MATCH_PARENT, and as an ARGB color it
        // is opaque white.
        Integer textColor = -1;

        template.putNestedExtraIfAbsent(null, "width", textColor);
        boolean fitSystemWindow = template.getBoolean("fitSystemWindow", true);
        if(fitSystemWindow) {
            statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            systemInset = ScreenUtils.px2dp(statusBarHeight);
            // Example: with a 24dp status bar, height becomes 69dp and padding-top 24dp, which
            // leaves 45dp for content.
            template.putNestedExtraIfAbsent(null, "height", systemInset + 45);
            template.putNestedExtraIfAbsent(null, "padding-top",  systemInset);
        } else {
            template.putNestedExtraIfAbsent(null, "height", 45);
        }

        // A zero background color falls back to the "light" flag, which defaults to true.
        int bkColor = template.getInt("background-color", 0);
        if(bkColor != 0) {
            lightTheme = ToastUtil.isLightColor(bkColor);
        }else {
            lightTheme = template.getBoolean("light", true);
        }

        template.putNestedExtraIfAbsent(null, "gravity", "center_vertical");

        //cover
        template.putNestedExtraIfAbsent("cover", "width", 44);
        template.putNestedExtraIfAbsent("cover", "height", 44);
        template.putNestedExtraIfAbsent("cover", "padding", 10);
        template.putNestedExtraIfAbsent("cover", "background-image", "@id/" + DrawableRes.araapp_framework_topbar_item_bg);
        template.putNestedExtraIfAbsent("cover", "src", "@icon/f7_chevron_left");
        if(lightTheme) {
            template.putNestedExtraIfAbsent("cover", "tint", 0xff333333);
        }else {
            template.putNestedExtraIfAbsent("cover", "tint", textColor);
        }

        //title
        template.putNestedExtraIfAbsent("title", "width", textColor);
        // -2 equals WRAP_CONTENT. With a layout weight of 1, the title takes the space between the
        // cover and the item views.
        template.putNestedExtraIfAbsent("title", "height", -2);
        template.putNestedExtraIfAbsent("title", "gravity", "left");
        if(lightTheme) {
            template.putNestedExtraIfAbsent("title", "textColor", 0xff333333);
        }else {
            template.putNestedExtraIfAbsent("title", "textColor", textColor);
        }
        template.putNestedExtraIfAbsent("title", "textSize", 18);
        template.putNestedExtraIfAbsent("title", "layout-weight", 1);

        //items
        template.putNestedExtraIfAbsent("items", "id", ViewType.Image.getCode());
        template.putNestedExtraIfAbsent("items", "background-image", "@id/" + DrawableRes.araapp_framework_topbar_item_bg);
        template.putNestedExtraIfAbsent("items", "width", 44);
        template.putNestedExtraIfAbsent("items", "height", 44);
        template.putNestedExtraIfAbsent("items", "padding", 10);
        if(lightTheme) {
            template.putNestedExtraIfAbsent("items", "tint", 0xff333333);
        }else {
            template.putNestedExtraIfAbsent("items", "tint", textColor);
        }
        super.setStyle(template);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape drops the top padding and subtracts the status bar's pixels from the dp
        // height. Portrait restores both. Example: a 69dp height becomes dp2px(69) -
        // statusBarHeight in landscape. Heights of 0 or below, including the -2 default, are left
        // alone.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int height = this.style.getIntOrDefault("height", -2);
            if(height > 0) {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = ScreenUtils.dp2px(height) - statusBarHeight;
                setLayoutParams(params);
            }
        } else {
            int height = this.style.getIntOrDefault("height", -2);
            if(height > 0) {
                setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = ScreenUtils.dp2px(height);
                setLayoutParams(params);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Every background color change also updates lightTheme and the status bar mode.
        super.setBackgroundColor(color);
        setLightTheme(ToastUtil.isLightColor(color));
    }

    public void setLightTheme(boolean light) {
        // The status bar is only touched when the theme actually changes.
        if(light != lightTheme) {
            lightTheme = light;
            setStatusBarLight(light);
        }
    }

    public void setStatusBarLight(boolean light) {
        if (getContext() instanceof Activity) {
            WindowUtils.setStatusBarDarkMode((Activity)getContext(), light);
        }
    }


    public void applyLightFromColor(int bkColor) {
        setStatusBarLight(ToastUtil.isLightColor(bkColor));
    }

    public void applyBackgroundStyle() {
        // An explicit "light" key wins; otherwise the mode is derived from the background color.
        if(style.hasKey("light")) {
            boolean light = style.getBoolean("light", true);
            setStatusBarLight(light);
        } else {
            applyLightFromColor(style.getInt("background-color", 0xffffff));
        }
    }

    public void setScrollAlpha(float alpha) {
        if(alpha> 0) {
            if(this.getBackground() == null) {
                // This goes through the setBackgroundColor override, which also switches the bar
                // to the light theme.
                setBackgroundColor(Color.WHITE);
            }
            // Alpha 1 gives 255 (fully opaque); alpha 0.4 gives 102.
            this.getBackground().setAlpha((int)(255 * alpha));
            this.coverView.setTint(0xFF333333, 0);
            titleView.setAlpha(alpha);
        }else {
            // At zero or below, the background is removed, the cover returns to its style tint and
            // the title is hidden.
            this.setBackground(null);
            this.coverView.setTint(style.getColor("cover","tint",0), 0);
            titleView.setAlpha(0);
        }
    }

    @Override
    public void bind(Panel item, int index, JSONObject stylePack) {

        //继承
        if(this.data != null) {
            // A panel that lacks items or url inherits them from the previous one, so a bind that
            // only changes the title keeps the menu. The incoming panel is modified in place.
            if(item.items == null) {
                item.items = this.data.items;
            }
            if(item.url == null) {
                item.url = this.data.url;
            }
        }

        super.bind(item, index, stylePack);
        titleView.setText(item.title);

        int titleColor;
        if(lightTheme) {
            // In the light theme a style color of white is swapped for 0xff333333. The dark branch
            // below swaps 0xff333333 for white, so text is never the same shade as the background.
            titleColor = style.getColor("title", "textColor", Color.WHITE);
            if(titleColor != Color.WHITE) {
                titleView.setTextColor(titleColor);
            } else {
                titleView.setTextColor(0xff333333);
            }
            style.getColor("cover", "tint", 0xff333333);
        } else {
            titleColor = style.getColor("title", "textColor", 0xff333333);
            if(titleColor != 0xff333333) {
                titleView.setTextColor(titleColor);
            } else {
                titleView.setTextColor(Color.WHITE);
            }
            style.getColor("cover", "tint", Color.WHITE);
        }

        String cover = style.getString("cover", "src", null);
        // The item's cover overrides the style's src; when both are missing or empty, the cover is
        // hidden.
        if(item.cover != null) {
            cover = item.cover;
        }
        if(cover != null  && cover.length() > 0) {
            coverView.setVisibility(VISIBLE);
            coverView.loadImage(cover, null, style.getColor("cover", "tint", Color.TRANSPARENT));
        } else {
            coverView.setVisibility(GONE);
        }

        // Item views are rebuilt only when the panel has items; otherwise the existing item views
        // stay. Every item must be a Panel.
        if(item.items != null && item.items.size() > 0) {
            removeItemViews();

            int index2 = 0;
            for(FeedItem itemFeed : item.items) {
                Panel itemData = (Panel) itemFeed;
                ViewItem i_style = itemData.template;
                if(i_style == null || i_style.id ==0) {
                    if(itemsStyle != null) {
                        i_style = itemsStyle;
                    }
                }
                CardItem view = CellHelper.createCellTraced(this,i_style);
                if(view instanceof View) {
                    if(itemClickListener != null) {
                        ((View)view).setOnClickListener(itemClickListener);
                    }
                    addView((View)view);
                    int w = ((View)view).getLayoutParams().width;
                    int h = ((View)view).getLayoutParams().height;
                }
                view.bind(itemData, index2, null);
                index2++;
            }
        }
    }

    // The cover and title views stay at index 0 and 1; only the item views after them are removed.
    public final void removeItemViews(){
        int count = getChildCount();
        removeViews(2, count - 2);
    }

    public void showMenu(){
        Panel data = this.getData();
        if(data == null) {
            return;
        }

        if(data.items == null || data.items.size() ==0) {
            return;
        }

        // Example: with a panel from createDefaultBackItem, the last item is the default menu, so
        // the sheet lists its four titles in order.
        Panel menu = (Panel) data.items.get(data.items.size() - 1);
        if(menu.items == null) {
            Panel defaultMenu = createDefaultMenu();
            menu.items = defaultMenu.items;
        }

        final int count = menu.getItemCount();
        if(count == 0) {
            return;
        }

        // The menu's view is found by identity, so it must have been bound to this exact Panel
        // object.
        View menuView = findViewForItem(menu);
        if(menuView == null) {
            return;
        }

        CharSequence[] items = new CharSequence[count];
        for(int i = 0; i < count; i++) {
            FeedItem item = menu.items.get(i);
            items[i] = item.getTitle();
        }

        Context context = getContext();
        ActionSheet sheet = new ActionSheet(context);
        sheet.setMode(1);
        sheet.setItems(items);
        sheet.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public boolean onItemClick(int index, ActionSheetItem data) {

                // The sheet index maps straight back to menu.items, because the titles were copied
                // in that order.
                Panel curr = (Panel) menu.items.get(index);
                String targetUrl = curr.url;
                CellHelper.openSchemeWithCell(context, targetUrl, null, TopBarView.this);
                return true;
            }
        });
        sheet.show(menuView);
    }

    /**
     * Same as showMenu, except that a menu without entries is not filled with default ones.
     */
    public void showMenuNoDefault(){
        Panel data = this.getData();
        if(data == null) {
            return;
        }

        if(data.items == null || data.items.size() ==0) {
            return;
        }

        Panel menu = (Panel) data.items.get(data.items.size() - 1);

        final int count = menu.getItemCount();
        if(count == 0) {
            return;
        }

        View menuView = findViewForItem(menu);
        if(menuView == null) {
            return;
        }

        CharSequence[] items = new CharSequence[count];
        for(int i = 0; i < count; i++) {
            FeedItem item = menu.items.get(i);
            items[i] = item.getTitle();
        }

        Context context = getContext();
        ActionSheet sheet = new ActionSheet(context);
        sheet.setMode(1);
        sheet.setItems(items);
        sheet.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public boolean onItemClick(int index, ActionSheetItem data) {

                Panel curr = (Panel) menu.items.get(index);
                String targetUrl = curr.url;
                CellHelper.openSchemeWithCell(context, targetUrl, null, TopBarView.this);
                return true;
            }
        });
        sheet.show(menuView);
    }

    public final View findViewForItem(Panel item) {
        if(item == null) {
            return null;
        }
        int count= getChildCount();
        for(int i = 2;i < count; i++) {
            View child = getChildAt(i);
            if(child instanceof CardItem){
                Object data = ((CardItem)child).getData();
                // Reference comparison, not equals. Index 0 and 1 are skipped because they hold
                // the cover and title.
                if(item == data) {
                    return child;
                }
            }
        }
        return null;
    }



    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof CardItem) {
                // The clicked cell's own item is tried first. If it opens nothing, or the view is
                // not a CardItem, the bar's bound panel is opened instead.
                if(CellHelper.openCellItem(v)) {
                    return;
                }
            }
            CellHelper.openCellItem(TopBarView.this);
        }
    };
    public void setOnItemClickListener(OnClickListener listener) {
        // A null listener is ignored. Only current children are covered; item views created by a
        // later bind use the itemClickListener field instead.
        if(listener != null) {
            coverView.setOnClickListener(listener);
            titleView.setOnClickListener(listener);
            int count= getChildCount();
            for(int i = 2;i < count; i++) {
                View child = getChildAt(i);
                child.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(hasDivider && dividerPaint != null) {
            // Line one pixel above the bottom edge, across the full measured width.
            canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, dividerPaint);
        }
    }
}
