/*
 * Shows a tab strip next to a swipeable pager in which each page is a child cell built for one
 * FeedItem. The constructor turns the ViewItem config into tab and container styles, sets up the
 * pager, its optional page transformer and the tab layout, then binds the tabs to the pager so
 * they take their titles from the adapter. The adapter builds child cells on demand and tags each
 * added view with its FeedItem. Every later lookup goes through that tag to find a page: selection
 * changes, item updates, lifecycle forwarding and back handling. Items arrive through bind, which
 * prefers the config's own data, or through message 20003, and both go through updateItems.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.NestedPageController;
import app.cell.helper.PageHostView;
import app.cell.helper.SafeScrollLayout;
import app.common.Palette;
import app.config.SiteManager;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.TopBarView;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.registry.LoadListener;
import app.res2.LayoutIds;
import app.res2.StyleIds;
import app.rule.Rule;
import com.bytedance.scene.Scene;
import app.scene.ContentScene;
import app.widget.ScalePageTransformer;
import app.widget.ZoomPageTransformer;
import ext.ui.scroll.effect.helper.ScrollEffectHelper;

import com.raltarel.core.ui.tab.DachshundTabLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPagerCell extends ViewPage implements NestedPageController {
	private SafeScrollLayout viewPager;
	private DachshundTabLayout tabLayout;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Data from the config, taken at construction; when it is set, bind uses its items in place of
	 * any bound panel's items.
	 */
	private Panel initialData;
	private int lastSelectedPage = -1;
	private boolean hasPageAnim = false;
	private boolean mdBackground = false;

	/**
	 * Applied by updateItems only when the first non-empty item list arrives before any page view
	 * exists.
	 */
	private int initialPage = 0;

	public TabPagerCell(Context context, ViewItem item) {
		super(context, item);

        // 背景设置
        ViewAttrs.applyViewStyle(this, item);

        // 设置nav navbar系统栏偏移
        boolean fitSystemWindow = item.getBoolean("fitSystemWindow", false);
        String loading = item.getStringValue("loading", null);
        // The "nested" flag from the config is stored in the inherited hidden field.
        hidden = item.getBoolean("nested", false);

        // 确定tab位置
        item.putNestedExtra("tab", "layout_gravity", "top");
        String state = item.getString("tab", "layout_gravity", "top");
        if ("top".equals(state)) {
            item.putNestedExtra("tab", "gravity", "left");
            item.putNestedExtra("tab", "width", -1);
            item.putNestedExtra("tab", "background-color", -1);
            // With fitSystemWindow the tab grows by the status bar height in dp and pads its top
            // by the same amount; a 24 dp status bar gives a 64 dp tab with 24 dp top padding.
            if (fitSystemWindow) {
                int top = ScreenUtils.px2dp(ScreenUtils.getStatusBarHeight(getContext()));
                item.putNestedExtra("tab", "height", top + 40);
                item.putNestedExtra("tab", "padding-top", top);
            } else {
                item.putNestedExtra("tab", "height", 40);
            }
            item.putNestedExtra("container", "width", -1);
            item.putNestedExtra("container", "height", -2);
            // The container's top margin is read back from the tab height just set, so the pager
            // starts right below the tab strip.
            item.putNestedExtra("container", "margin-top", item.getIntIn("tab", "height", 40));
        } else if ("bottom".equals(state)) {
            item.putNestedExtra("tab", "gravity", "left");
            item.putNestedExtra("tab", "width", -1);
            item.putNestedExtra("tab", "height", 50);
            item.putNestedExtra("tab", "background-color", -1);
            item.putNestedExtra("container", "width", -1);
            item.putNestedExtra("container", "height", -2);
            // Here the bottom margin equals the tab height, so the pager ends above a bottom tab
            // strip.
            item.putNestedExtra("container", "margin-bottom", item.getIntIn("tab", "height", 50));
        }

        // 构造子标签
        ViewItem tabMainItem = item.parseNested("tab");
        ViewItem contMainItem = item.parseNested("container");

        // tab item样式
        tabMainItem.putNestedExtra("items", "id", ViewType.SimpleLinear.getCode());
        ViewItem tabItem = tabMainItem.parseNested("items");
        tabItem.putNestedExtra("title", "textStyle", "bold");
        tabItem.putNestedExtra("title", "textColor", 0xFF505050);
        tabItem.putNestedExtra("title", "textSelectedColor", 0xFFFF6600);

        // vp 构建
        viewPager = new SafeScrollLayout(context);
        viewPager.addOnPageChangeListener(pageChangeListener); // 为vp添加监听器

        // 预加载页面
        int limit = item.getIntOrDefault("page_limit", 1); // 预加载页面默认是1, 即相邻页面
        viewPager.setOffscreenPageLimit(limit);

        // 页面转换动画
        String pageAnim = item.getStringValue("page_anim", null);
        // Only "zoom_out" and "ios_zoom_out" install a transformer. md_bg, which defaults to true,
        // is read only in those cases, so background cycling stays off for any other value.
        if ("zoom_out".equals(pageAnim)) {
            hasPageAnim = true;
            mdBackground = item.getBoolean("md_bg", true);
            viewPager.setPageTransformer(true, new ZoomPageTransformer());
        } else if ("ios_zoom_out".equals(pageAnim)) {
            hasPageAnim = true;
            mdBackground = item.getBoolean("md_bg", true);
            viewPager.setPageTransformer(true, new ScalePageTransformer());
        }

        // 初始选择tab位置
        initialPage = item.getIntOrDefault("page_init", 0);

        // vp 适配器
        pagerAdapter = new TabPagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (DachshundTabLayout)LayoutInflater.from(context).inflate(
                LayoutIds.appara_framework_tablayout, null);

        // layout gravity
        state = tabMainItem.getStringValue("gravity", "left");
        // 1 is TabLayout's GRAVITY_CENTER and MODE_FIXED, so centered tabs share a fixed layout
        // instead of scrolling.
        if ("center".equals(state)) {
            tabLayout.setTabGravity(1);
            tabLayout.setTabMode(1);
        }

        // textStyle, tab item 的 样式
        state = tabItem.getString("title", "textStyle", "bold");
        // Only "normal" changes the text appearance, by writing TabLayout's tabTextAppearance
        // field; the default "bold" keeps the inflated layout's appearance.
        if ("normal".equals(state)) {
            ToastUtil.setFieldValue(tabLayout, TabLayout.class, "tabTextAppearance", StyleIds.BLAra_TabTextPreference);
        }

        // 指示条颜色及标题颜色
        int textColor = tabItem.getColor("title", "textColor", 0xFF505050);
        int textSelectedColor = tabItem.getColor("title", "textSelectedColor", 0xFFFF6600);
        // The indicator color falls back to the selected title color when none is configured.
        int indicatorColor = tabItem.getColor("indicator", "color", textSelectedColor);

        // tab 指示器样式
        String indicatorStyle = tabItem.getString("indicator", "style", null);
        // Without an indicator style, the indicator size, margin and shape stay as inflated. Each
        // dimension is applied only when positive and is converted from dp to pixels.
        if (indicatorStyle != null) {
            // 指示器的宽度、高度、以及离底部距离
            int indicatorWidth = tabItem.getIntIn("indicator", "width", 0);
            if (indicatorWidth > 0) {
                tabLayout.setIndicatorWidth(ScreenUtils.dp2px(indicatorWidth));
            }
            int indicatorHeight = tabItem.getIntIn("indicator", "height", 0);
            if (indicatorHeight > 0) {
                tabLayout.setIndicatorHeight(ScreenUtils.dp2px(indicatorHeight));
            }
            int indicatorMarginBottom = tabItem.getIntIn("indicator", "margin-bottom", 0);
            if (indicatorMarginBottom > 0) {
                tabLayout.setIndicatorMarginBottom(ScreenUtils.dp2px(indicatorMarginBottom));
            }
            // 指示器形状
            tabLayout.setIndicatorStyle(indicatorStyle);
        }

        // 应用 指示器颜色及标题颜色
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        tabLayout.setTabTextColors(textColor, textSelectedColor);

        // tab 与 vp 绑定
        tabLayout.setupWithViewPager(viewPager);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
						
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

        // 背景设置
        ViewAttrs.applyViewStyle(tabLayout, tabMainItem);
        // The tab layout is added before the pager; their placement comes from the nested styles
        // and margins filled in above.
        addView(tabLayout);

        // 容器背景设置
        ViewAttrs.applyViewStyle(viewPager, contMainItem);
        addView(viewPager);

        // 是否支持overScroll
        if (item.getBoolean("overScroll", false)) {
            ScrollEffectHelper.setUp(viewPager);
        }

        // vp初始数据
        initialData = item.getData();
    }

	/**
	 * This field initializer runs before the constructor body, so the listener already exists when
	 * the constructor registers it on the pager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Cycles through four palette entries, indices 0 to 3.
        private int pageColorIndex = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (hasPageAnim && mdBackground) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the color changes once per drag
                // start; five drags use indices 0, 1, 2, 3, 0. selectPage also passes 1 so that
                // programmatic switches change the color too.
                if (state != 1) {
                    return;
                }
                if (this.pageColorIndex > 3) {
                    this.pageColorIndex = 0;
                }
                viewPager.setBackgroundColor(Palette.palette[this.pageColorIndex]);
                this.pageColorIndex++;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
        }
        
        @Override
        public void onPageSelected(int position) {
        	
        	// Selecting the page that is already selected calls onReselected() on it. Otherwise the
        	// previous page is told it is unselected and the new one, looked up by its tag, selected.
        	if (position == lastSelectedPage) {
        		View item = viewPager.findViewWithTag(pagerAdapter.getItem(position));
                if (item instanceof PageView) {
                    ((PageView)item).onReselected();
                }	
        	} else {
        		
        		// lastSelectedPage starts at -1, so the very first selection skips the unselect
        		// step.
        		if (lastSelectedPage >= 0) {
	        		View LastItem = viewPager.findViewWithTag(pagerAdapter.getItem(lastSelectedPage));
	                if (LastItem instanceof PageView) {
	                    ((PageView)LastItem).onUnselected();
	                }
        		}
        		
        		View itemToSelect = viewPager.findViewWithTag(pagerAdapter.getItem(position));
        		// The target page may not have been built yet; instantiating it here makes sure
        		// the new page exists to receive onSelected.
        		if (itemToSelect == null) {
        			itemToSelect = (View) viewPager.getAdapter().instantiateItem(viewPager, position);
        		}

                if (itemToSelect instanceof PageView) {
                    ((PageView)itemToSelect).onSelected();
                }

                lastSelectedPage = position;
        	}
        }
    };

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        int state = msg.what;
        int loadState = msg.arg1;
        int item = msg.arg2;
        Object obj = msg.obj;
        // After the base class has seen the message, 20004, 20001 and 20000 are ignored here and
        // only 20003 acts.
        if (state == 20004) {
            return;
        }
        if (state == 20001) {
            return;
        }
        if (state == 20000) {
            return;
        }
        if (state == 20003) {
            // The payload replaces the current data, then the title is updated and, when the panel
            // has items, the pages are refreshed.
            this.data = (Panel) obj;
            updateTitle();
            if (data.items != null) {
                updateItems(data.items, false);
                return;
            }
            return;
        }
    }
    
	@Override
	public void bind(Panel panel, int position, JSONObject ext) {
		// Items from the config's own data take priority and are written into the given panel
		// before the base class binds it.
		if (initialData != null) {
			panel.items = initialData.items;
		}
	    super.bind(panel, position, ext);
	    if (panel.items != null) {
	        updateItems(panel.items, true);
	    }
	}
	
	@Override
	public void loadPageWithCallback(String action, JSONObject params, LoadListener listener) {
		super.loadPageWithCallback(action, params, listener);

		// A "select" action switches to the page index in arg0, where a missing arg0 gives -1 and
		// does nothing. Every other action goes to the current child page after the base class has
		// handled it.
		if ("select".equals(action)) {
			int target = params.optInt("arg0", -1);
			selectPage(target);
		} else {
	        PageView pageController = getParentPage();
	        if (pageController != null) {
	            pageController.loadPageWithCallback(action, params, listener);
	        }
		}
	}

	
	private void selectPage(int target) {
		if (target != -1) {
			// The set scroll duration and a simulated drag start make a programmatic switch rotate
			// the background color and animate like a swipe.
			viewPager.setScrollDuration(300);
			pageChangeListener.onPageScrollStateChanged(1);
			viewPager.setCurrentItem(target, true);
		}
	}
	
    public void updateItems(ArrayList<FeedItem> items, boolean notify) {
        // Once pages exist, the items are replaced and each built page, found by its old item's
        // tag, is tagged with and rebound to the item at the same position. Before
        // any page exists, only a non-empty list is applied, and the pager then jumps to
        // initialPage.
        if (viewPager.getChildCount() > 0 && items != null) {
        	ArrayList<FeedItem> oldItems = pagerAdapter.items;
        	pagerAdapter.setItems(items);
        	// The loop stops at the shorter list, so with 5 old and 3 new items only the first 3
        	// built pages are rebound; views that are not CardItems keep their old tag.
        	for (int i = 0; i < items.size() && i < oldItems.size(); i++) {
        		View child = viewPager.findViewWithTag(oldItems.get(i));
        		if (child instanceof CardItem) {
        			child.setTag(items.get(i));
        			((CardItem)child).bind(items.get(i) instanceof Panel ? (Panel) items.get(i) : new Panel(items.get(i)), i, null);
        		}
        	}
        	
        } else if (items != null && items.size() > 0) {
        	pagerAdapter.setItems(items);
            viewPager.setCurrentItem(initialPage);
        }
    }

    @Override
    public void onReselected() {
        PageView pageController = getParentPage();
        if (pageController != null) {
            pageController.onReselected();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void onDestroy() {
        // Each attached child that is a CardItem is destroyed; pages that were never built or were
        // already removed are not touched.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof CardItem) {
                ((CardItem)view).onDestroy();
            }
        }
    }

    @Override
    public void onSelected() {
        PageView pageController = getParentPage();
        if (pageController != null) {
            pageController.onSelected();
        }
    }

    /**
     * Pause here, and resume below, reach only the current page, not the other built pages.
     */
    @Override
    public void onPause() {
        // 当前选中的视图
        CardItem item = getParentPage();
        if (item != null) {
            item.onPause();
        }
    }

    @Override
    public void onUnselected() {
        PageView pageController = getParentPage();
        if (pageController != null) {
            pageController.onUnselected();
        }
    }

    @Override
    public void onResume() {
        // 当前选中的视图
        CardItem item = getParentPage();
        if (item != null) {
            item.onResume();
        }
    }

    @Override
    public PageView getParentPage() {
        // Before any child view exists there is no current page, so null is returned. Afterwards
        // the current page is the view tagged with the FeedItem at the pager's current index.
        if (viewPager.getChildCount() > 0) {
            int currentPage = viewPager.getCurrentItem();
            FeedItem item = pagerAdapter.getItem(currentPage);
            return (PageView)viewPager.findViewWithTag(item);
        }
        return null;
    }

    @Override
    public boolean canGoBack() {
        PageView pageController = getParentPage();
        // Back is handled only when a current page exists and itself reports it can go back.
        return pageController != null && pageController.canGoBack();
    }

    /**
     * Gives the same answer as canGoBack.
     */
    public boolean handleBackPressed() {
        PageView pageController = getParentPage();
        return pageController != null && pageController.canGoBack();
    }

    public void updateTitle() {
        // The title goes to the top bar only when the hosting scene is a ContentScene that has an
        // action bar.
        if (data != null) {
            Scene host = this.scene;
            if (host instanceof ContentScene) {
                TopBarView topbar = ((ContentScene) host).getActionBar();
                if (topbar != null) {
                    topbar.setTitle(data.title);
                }
            }
        }
    }
	
	@Override
    public void setStyle(ViewItem item) {
		super.setStyle(item);
	}

    private class TabPagerAdapter extends PagerAdapter {
        /**
         * Replaced wholesale by setItems, which stores the given list itself rather than a copy.
         */
        private ArrayList<FeedItem> items = new ArrayList<>();

        public TabPagerAdapter(Context context) {
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added to
            // the container.
            return view == object;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FeedItem item = items.get(position);
            
            // A CardItem already tagged with this item is reused, so a page is not built or added
            // twice.
            View child = viewPager.findViewWithTag(item);
            if (child instanceof CardItem) {
                return child;
            }
            
            JSONObject ext = new JSONObject();
            // The url, and the site id when a site is known, go to the new cell's bind. A
            // JSONException is ignored, leaving ext with whatever was put before it.
            try {
                ext.put("url", item.getUrl());
                if (pageContext != null && pageContext.site != null) {
                    ext.put("site", pageContext.site.o_id);
                }
            } catch (JSONException e) {
            }

            ViewItem template = ViewItem.EMPTY;
            if (item instanceof Panel) {
                template = ((Panel)item).template;
            }
            // When the item carries no template (id 0), the site rule matched by its url supplies
            // one; if no rule matches, the empty template stays.
            if (template.getIntId() == 0) {
                String url = item.url;
                if (url != null) {
                    Rule rule = SiteManager.getSiteItem(url, true);
                    if (rule != null) {
                        template = rule.template;
                    }
                }
            }

			CardItem itemCell = CellHelper.createCellTraced(container, template);
            // Plain FeedItems are wrapped in a new Panel, so every cell is bound to a Panel.
            itemCell.bind(item instanceof Panel ? (Panel) item : new Panel(item), position, ext);
            // PageView cells are added directly; all other cells are wrapped in a
            // PageHostView. Either way the added view is tagged with the item.
            if (itemCell instanceof PageView) {
            	if (itemCell instanceof View) {
            		View view = (View)itemCell;
                    view.setTag(item);
                    container.addView(view);
                }
            	return itemCell;
            } else {
            	child = new PageHostView(container.getContext(), itemCell);
                child.setTag(item);
                container.addView(child);
            	return child;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	((PageView)object).onDestroy();
        	// The page is told to destroy itself before its view leaves the container.
        	container.removeView((View) object);
        }
        
        public void setItems(ArrayList<FeedItem> items) {
            // A null list is ignored and the previous items are kept; otherwise the pager is
            // notified to refresh its pages.
            if (items != null) {
                this.items = items;
                notifyDataSetChanged();
            }
        }
        
        public FeedItem getItem(int index) {
            // The index must lie in 0..getCount()-1, since ArrayList.get throws otherwise.
            return this.items.get(index);
        }
    }
}
