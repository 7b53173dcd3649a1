package app.browser.nav;

import android.support.v7.widget.RecyclerView;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.ui.widget.SnackbarUtils;

import app.common.ResultCallback;
import app.core.AppContext;
import app.core.MessageSender;
import app.net2.NetClient;
import app.ui.widget.SnackbarUtils;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.LayoutBuilder;
import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.WindowUtils;
import app.cell.helper.CardEventListener;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemEventListener;
import app.cell.helper.PageListView;
import app.browser.bookmark.SiteRecordStore;
import app.theme.ThemeColors;
import app.animation.SnackbarAnimations;
import app.bridge.system.SystemApi;
import app.registry.LoadListener;
import app.feed.item.ImageRowCard;
import app.feed.item.ItemListView;
import app.feed.item.TemplateImageView;
import app.feed.item.TextButton;
import app.feed.item.TopBarView;
import app.json.JsonBuilder;
import app.feed.FeedItem;
import app.feed.Panel;
import app.expression.PageController;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.widget.OutlinedTextView;
import app.actionsheet.ActionSheet;

import java.io.File;

import app.download.task.DownloadManager;
import app.download.task.DownloadTask;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ReaderView - Comic reader page with three page modes:
 * Mode 0 (滚动): vertical scroll with free zoom
 * Mode 1 (左到右): page by page, left to right
 * Mode 2 (右到左): page by page, reversed layout
 */
public class ReaderView extends PageListView
{
    /**
     * Taken from the group of the last loaded chapter in applyChapter; together with chapterId it
     * forms the cache path in getComicCacheDir.
     */
    public String groupTitle;
    public String chapterId;
    /**
     * Set on each bind from the app channel; buildBars and toggleChrome create and show the
     * translate button only while this is true.
     */
    public boolean translateEnabled = false;
    /**
     * Id of the one single-image download being watched; -1 means none, and onMessage resets it to
     * -1 after a match.
     */
    public long pendingDownloadId = -1L;

    /**
     * Built once in buildBars and reused; it counts as shown whenever it has a parent.
     */
    public TopBarView topBar2;
    public ImageRowCard bottomBar2;
    public ItemListView settingsPanel;
    public ItemListView progressPanel; // 进度面板(上章/下章)

    /**
     * Changed only through setPageMode, which also restyles the existing cells; prepareItems reads
     * it to pick the template for newly loaded pages.
     */
    public int pageMode = 0; // 0=滚动, 1=左到右, 2=右到左
    /**
     * Zero-based position last reported by pageListener, clamped to 0 when no position is visible.
     */
    public int pageIndex;

    public OutlinedTextView pageIndicator;
    public TextButton translateButton;

    public ViewItem imageStyle;
    public ViewItem photoStyle;
    /**
     * Loaded chapters in reading order; each entry has a non-null items list, and their sizes
     * summed in order give the list positions.
     */
    public ArrayList<Panel> chapters = new ArrayList<>();
    /**
     * Reports page movement to update the indicator, drop the chrome and request more items near
     * the end.
     */
    public ItemEventListener pageListener;

    public ReaderView(Context context, ViewItem style)
    {
        super(context, style);
    }

    @Override
    public void setStyle(ViewItem style) {
        // the reader always runs full screen
        style.putNestedExtraIfAbsent(null, "screen", "full");
        super.setStyle(style);
    }

    @Override
    public void applyConfig(Context context, ViewItem item) {
        // 黑色背景
        item.putNestedExtra(null, "background-color", "#000000");
        item.putNestedExtra(null, "column", Integer.valueOf(1));
        item.putNestedExtra(null, "space", Integer.valueOf(0));
        item.putNestedExtra(null, "orientation", Integer.valueOf(1)); // vertical
        item.putNestedExtra(null, "enable_refresh", (Object) false);
        // 加载动画使用 progress_frame
        item.putNestedExtra(null, "progress", "frame");
        // 单列ImageView样式
        imageStyle = new ViewItem(ViewType.Image.getCode());
        imageStyle.putNestedExtra(null, "width", -1);
        imageStyle.putNestedExtra(null, "height", -2);
        imageStyle.putNestedExtra(null, "minHeight", Integer.valueOf(300));
        imageStyle.putNestedExtra(null, "zoom", (Object) false);
        imageStyle.putNestedExtra(null, "staggered", (Object) true);
        imageStyle.putNestedExtra(null, "capture", (Object) false);
        imageStyle.putNestedExtra(null, "placeholder", "load");
        // 创建Photo样式（用于页面模式1和2）
        photoStyle = new ViewItem(ViewType.Photo.getCode());
        // Photo cells fill both dimensions and are used in modes 1 and 2, where setPageMode turns
        // on horizontal snapping.
        photoStyle.putNestedExtra(null, "width", -1);
        photoStyle.putNestedExtra(null, "height", -1);
        // A card press moves to the next chapter without scrolling (animated is false), and a
        // release loads the page at that card's index.
        loadListener = new CardEventListener(){

            @Override
            public void onCardPressed(app.cell.helper.ItemListView cardView, int index) {
                ReaderView.this.loadNextChapter(false);
            }

            @Override
            public void onCardReleased(app.cell.helper.ItemListView cardView, int index) {
                ReaderView.this.loadPage(index);
            }
        };
        // 点击切换面板显示
        clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // toggleChrome shows or hides the bars, and the panels are removed without
                // animation either way, so a tap never leaves a settings or progress panel open.
                ReaderView.this.toggleChrome();
                ReaderView.this.detachPanels();
            }
        };
        // 长按弹出操作
        longClickListener = new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(final View v) {
                // Only CardItem views carry a Panel; returning false leaves the long press
                // unconsumed.
                if (!(v instanceof CardItem)) return false;
                Panel item = ((CardItem)v).getData();
                ActionSheet actionsheet = new ActionSheet(ReaderView.this.getContext());
                actionsheet.build();
                actionsheet.setCancelable(true);
                actionsheet.setCanceledOnTouchOutside(true);
                actionsheet.setDefaultItemStyle(new ActionSheet.TextStyle("#000000", 16));
                actionsheet.setCancelStyle(new ActionSheet.TextStyle("#ff0000", 18));
                actionsheet.setOnItemClickListener(new ActionSheet.OnItemClickListener(){

                    @Override
                    public void onItemClick(int index, ActionSheet.ActionSheetItem sheetItem) {
                        // Index 1 downloads the image, 2 passes it to downloadChapter, which sends
                        // the item url to the system image saver, 3 opens the item, and 4
                        // dispatches a copyLink action through loadPageWithCallback, which has no
                        // branch of its own for it and leaves it to super; other indices do
                        // nothing.
                        if (index == 1) {
                            ReaderView.this.downloadImage(item);
                        } else if (index == 2) {
                            ReaderView.this.downloadChapter(item);
                        } else if (index == 3) {
                            PageController.openItem(ReaderView.this.getContext(), item);
                        } else if (index == 4) {
                            ReaderView.this.loadPageWithCallback("copyLink", JsonBuilder.of("arg0", item.getUrl()), null);
                        }
                    }
                });
                // The four labels are listed in the same order as indices 1 to 4 above.
                actionsheet.addItem(PageController.localize("@download_pic"));
                actionsheet.addItem(PageController.localize("@save_to_gallery"));
                actionsheet.addItem(PageController.localize("@share"));
                actionsheet.addItem(PageController.localize("@copy_url"));
                actionsheet.show();
                return true;
            }
        };
        // The listeners and styles above are assigned before super.applyConfig runs, and all
        // listView calls in this method come after it.
        super.applyConfig(context, item);
        listView.setEnableZoom(true);
        pageListener = new ItemEventListener(){

            @Override
            public void onItemChanged(RecyclerView holder, int position) {
            }

            @Override
            public void onItemMoved(RecyclerView holder, int fromPos, int toPos) {
                // Progress is measured from the last visible position, so a partly shown final
                // page counts as reached; -1 is clamped to 0, so the indicator shows at least 1.
                pageIndex = listView.findLastVisiblePosition();
                int currIdx = pageIndex;
                if (currIdx == -1) {
                    pageIndex = 0;
                }
                // Example: 20 items with last visible position 15 gives 16/20, and 20 - 16 = 4 is
                // below 5, so notifyLoadMore is called; at position 14 the gap is 5 and nothing is
                // requested.
                int pageNum = pageIndex + 1;
                int total = listView.getItemCount();
                ReaderView.this.updatePageIndicator(pageNum, total);
                // Any page movement removes the bars, panels and translate button at once, without
                // animation.
                ReaderView.this.detachBars();
                boolean needLoadMore = total - pageNum < 5;
                if (needLoadMore) {
                    listView.notifyLoadMore();
                }
            }

            @Override
            public void onItemRemoved(RecyclerView holder, int position) {
            }
        };
        listView.setOnPageListener(pageListener);
        // Scroll mode is the starting mode, so snapping starts off; setPageMode turns it on for
        // modes 1 and 2.
        listView.setSnapHorizontal(false);
        // 支持Image和Photo两种样式
        listView.addCellType(imageStyle);
        listView.addCellType(photoStyle);
        // page indicator at bottom-left
        int dp4 = ScreenUtils.dp2px(15.0f);
        pageIndicator = new OutlinedTextView(context);
        pageIndicator.setPadding(dp4, dp4, dp4, dp4);
        // Gravity 17 centers the text, typeface style 1 is bold, and size unit 0 is raw pixels,
        // which is why the 14dp size is converted first.
        pageIndicator.setGravity(17);
        pageIndicator.setTypeface(pageIndicator.getTypeface(), 1);
        pageIndicator.setTextSize(0, (float)ScreenUtils.dp2px(14.0f));
        CoordinatorLayout.LayoutParams indicatorParams = new CoordinatorLayout.LayoutParams(-2, -2);
        // 83 is Android's bottom|left gravity; the indicator wraps its content and is added over
        // the list.
        indicatorParams.gravity = 83;
        addView(pageIndicator, indicatorParams);
    }

    public final void updatePageIndicator(int current, int total) {
        // Renders current/total, for example 16/20, with both numbers supplied by pageListener.
        pageIndicator.setText(String.format("%s/%s", current, total));
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> data, int type) {
        // For type 1 a shallow copy of the list is edited, so the caller's list keeps its order,
        // but the Panel objects are shared and still get modified; other types edit the given list
        // directly.
        if (type == 1 && data != null) {
            data = new ArrayList<FeedItem>(data);
        }
        // New pages take the template of the current mode, which is registered again in case it is
        // not already.
        ViewItem style = this.pageMode == 0 ? this.imageStyle : this.photoStyle;
        listView.addCellType(style);
        if (data != null) {
            int count = data.size();
            // Cached files are named by zero-padded index: with 120 entries, index 7 looks for
            // 007.jpg, and with 1200 entries, 0007.jpg. The index counts every entry, including
            // non-Panel ones that are skipped.
            String nameFormat = count > 999 ? "%04d.%s" : "%03d.%s";
            File cacheDir = this.getComicCacheDir();
            for (int i = 0; i < count; ++i) {
                FeedItem item = data.get(i);
                if (!(item instanceof Panel)) continue;
                Panel panel = (Panel)item;
                long id = panel.template.id;
                // Only panels with no template (id 0) or the plain image template are restyled;
                // any other template is kept.
                if (id == 0L || id == ViewType.Image.getCode()) {
                    panel.setTemplate(style);
                }
                // Check if comic is downloaded to cache
                if (cacheDir == null) continue;
                File cacheFile = new File(cacheDir, String.format(nameFormat, i, "jpg"));
                // A file of 512 bytes or less is ignored, so an empty or cut-off download falls
                // back to the original url.
                if (!cacheFile.isFile() || cacheFile.length() <= 512L) continue;
                panel.url = cacheFile.getAbsolutePath();
            }
        }
        // super.prepareItems receives the edited list, and the same list is returned.
        super.prepareItems(data, type);
        return data;
    }

    @Override
    public void onDataLoaded(int resultData, Object result) {
        // The chapter is recorded before super.onDataLoaded runs, so chapters, groupTitle and
        // chapterId are already current for the base class.
        if (result instanceof Panel) {
            this.applyChapter((Panel)result, resultData);
        }
        super.onDataLoaded(resultData, result);
    }

    public final void applyChapter(Panel data, int flag) {
        // A result without items is ignored entirely, so each Panel stored in chapters has items,
        // which findChapterByIndex and the chapter loaders rely on.
        if (data == null) return;
        if (data.items == null) return;
        // groupTitle and chapterId, used by getComicCacheDir, change only when the result has a
        // group.
        if (data.group != null) {
            this.groupTitle = data.group.title;
            String groupUrl = data.group.o_id;
            this.chapterId = data.o_id;
        }
        ArrayList<FeedItem> feedItems = data.items;
        String cacheUrl = data.url;
        int oldCount = listView.getItemCount();
        int newCount = feedItems.size();
        // The flag decides placement: 1 replaces the list (loadBook), 100 appends
        // (loadNextChapter) and -100 inserts at the front (loadPrevChapter); any other flag leaves
        // chapters unchanged.
        switch (flag) {
            case 100: {
                chapters.add(data);
                break;
            }
            case 1: {
                chapters.clear();
                chapters.add(data);
                break;
            }
            case -100: {
                chapters.add(0, data);
            }
        }
    }

    public final void setPageMode(int item) {
        int oldMode = this.pageMode;
        // Choosing the current mode again does nothing, so the templates are not rebuilt.
        if (item == oldMode) {
            return;
        }
        Panel data;
        // Mode buttons are looked up by the names page_mode_N given in buildPageModeItems; the old
        // one is unchecked and the new one checked, each rebound. A null lookup skips only the
        // button update.
        String oldId = String.format("page_mode_%d", oldMode);
        CardItem view = this.getChildByName(oldId);
        if (view != null) {
            data = view.getData();
            data.setChecked(false);
            view.bind(data, 1, null);
        }
        this.pageMode = item;
        oldId = String.format("page_mode_%d", this.pageMode);
        view = this.getChildByName(oldId);
        if (view != null) {
            data = view.getData();
            data.setChecked(true);
            view.bind(data, 1, null);
        }
        // The loops below expect every list entry to be a Panel. A value other than 0, 1 or 2 is
        // stored and its button looked up, but snapping, zoom, templates and direction stay as
        // they were.
        switch (item) {
            case 0: {
                // 滚动模式：垂直自由滚动，支持缩放
                listView.setSnapHorizontal(false);
                listView.setEnableZoom(true);
                ArrayList<FeedItem> data2 = this.getList();
                if (data2 != null) {
                    for (FeedItem obj : data2) {
                        ((Panel)obj).template = this.imageStyle;
                    }
                }
                // Rebinds the cells so they are drawn with the new template.
                listView.getAdapter().notifyDataSetChanged();
                LinearLayoutManager linearLayout = (LinearLayoutManager)listView.getLayoutManager();
                linearLayout.setReverseLayout(false);
                break;
            }
            case 1: 
            case 2: {
                // Templates are swapped only when leaving scroll mode; switching between 1 and 2
                // keeps the photo cells and flips only the layout direction.
                if (oldMode == 0) {
                    listView.setSnapHorizontal(true);
                    listView.setEnableZoom(false);
                    ArrayList<FeedItem> data3 = this.getList();
                    if (data3 != null) {
                        for (FeedItem obj : data3) {
                            ((Panel)obj).template = this.photoStyle;
                        }
                    }
                    listView.getAdapter().notifyDataSetChanged();
                }
                // mode 2 reverses the layout
                LinearLayoutManager linearLayout = (LinearLayoutManager)listView.getLayoutManager();
                // Mode 2 lays out the same items reversed, so pages advance right to left.
                linearLayout.setReverseLayout(item == 2);
                break;
            }
        }
    }

    @Override
    public void bind(Panel data, int flag, JSONObject json) {
        super.bind(data, flag, json);
        // Runs after every bind; only one channel value enables translation.
        this.translateEnabled = "comic.web5.app".equals(AppContext.getChannel());
    }

    @Override
    public void onItemCreated(CardItem item) {
        super.onItemCreated(item);
        // Image cells get the shared pageContext, which also holds the languages set by
        // toggleTranslate and applyTranslateLanguage.
        if (item instanceof TemplateImageView)
        {
            ((TemplateImageView)item).setPageContext(this.pageContext);
        }
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject obj, LoadListener resultCallback) {
        super.loadPageWithCallback(action, obj, resultCallback);
        if ("settings".equals(action)) {
            this.showSettingsPanel();
        } else if ("progress".equals(action)) {
            this.showProgressPanel();
        } else if ("loadNext".equals(action)) {
            // 切换下一章的同时隐藏面板
            this.loadNextChapter(true);
            this.detachPanels();
        } else if ("loadPrev".equals(action)) {
            // 切换上一章的同时隐藏面板
            this.loadPrevChapter(true);
            this.detachPanels();
        } else if ("load".equals(action)) {
            // load, changePageMode and translateStart read obj, so they need a non-null object; a
            // missing arg0 gives an empty string for load and 0 for changePageMode.
            String url = obj.optString("arg0");
            this.loadBook(url);
        } else if ("showPopup".equals(action)) {
            // topBar2 exists only after buildBars has run.
            topBar2.showMenuNoDefault();
        } else if ("downloadBook".equals(action)) {
            this.downloadBook();
        } else if ("translateStart".equals(action)) {
            this.applyTranslateLanguage(obj);
        } else if ("addBookShelf".equals(action)) {
            this.addBookShelf();
        } else if ("changePageMode".equals(action)) {
            int mode = obj.optInt("arg0", 0);
            this.setPageMode(mode);
            // 切换阅读模式时自动隐藏面板
            this.detachPanels();
        } else if ("translate".equals(action)) {
            this.toggleTranslate(obj);
        }
    }

    // top bar, bottom bar and translate button
    private void buildBars() {
        // n is the background color shared by both bars. Each bar is built once and reused, so
        // later calls only create the translate button if it is now enabled and still missing.
        Integer n = -114808792;
        if (topBar2 == null) {
            ViewItem topBarStyle = new ViewItem(ViewType.ActionBar.getCode());
            topBarStyle.putNestedExtra(null, "light", Boolean.valueOf(false));
            topBarStyle.putNestedExtra(null, "background-color", n);
            this.topBar2 = new TopBarView(this.getContext(), topBarStyle);
            // The top bar starts with just a back item; showTopBar and toggleChrome set its title.
            topBar2.bind(TopBarView.createBackItem(true), 1, null);
        }
        if (bottomBar2 == null) {
            ViewItem bottomStyle = new ViewItem(ViewType.BottomBar.getCode());
            bottomStyle.putNestedExtra(null, "width", -1);
            bottomStyle.putNestedExtra(null, "height", 75);
            bottomStyle.putNestedExtra(null, "layout-gravity", "bottom");
            bottomStyle.putNestedExtra(null, "background-color", n);
            // Each bottom entry uses the CellNine template with layout weight 1, so the four
            // entries share the bar width; the icon and title extras are set only where absent.
            bottomStyle.putNestedExtra("items", "id", ViewType.CellNine.getCode());
            bottomStyle.putNestedExtra("items", "width", -1);
            bottomStyle.putNestedExtra("items", "height", -1);
            bottomStyle.putNestedExtra("items", "layout-weight", 1);
            FeedItem bottomItem = bottomStyle.parseNested("items");
            bottomItem.putNestedExtraIfAbsent("cover", "margin-top", Integer.valueOf(5));
            bottomItem.putNestedExtraIfAbsent("cover", "width", Integer.valueOf(38));
            bottomItem.putNestedExtraIfAbsent("cover", "height", Integer.valueOf(38));
            bottomItem.putNestedExtraIfAbsent("cover", "padding", Integer.valueOf(5));
            bottomItem.putNestedExtraIfAbsent("cover", "tint", "#dddddd");
            bottomItem.putNestedExtraIfAbsent("title", "textColor", "#dddddd");
            this.bottomBar2 = new ImageRowCard(this.getContext(), bottomStyle);
            Panel data = new Panel();
            data.addAllItems(this.buildMenuItems());
            // Settings and progress keep the bars up, since their panels open just above the
            // bottom bar; any other entry hides the bars and panels before CellHelper opens it.
            View.OnClickListener arrow = new View.OnClickListener(){
                @Override
                public void onClick(View itemView) {
                    if (!(itemView instanceof CardItem)) return;
                    FeedItem item = ((CardItem)itemView).getData();
                    if (!"method://settings()".equals(item.url) && !"method://progress()".equals(item.url)) {
                        ReaderView.this.hideTopBarAnimated();
                        ReaderView.this.hideBottomBar();
                        ReaderView.this.detachPanels();
                    }
                    CellHelper.openCellItem(itemView);
                }
            };
            bottomBar2.setOnItemClickListener(arrow);
            bottomBar2.bind(data, 0, null);
        }
        // The translate button is built only when translation is enabled and no button exists yet.
        if (!(this.translateEnabled && this.translateButton == null)) return;
        ViewItem icon = new ViewItem(ViewType.Button.getCode());
        icon.putValue("margin-right", Integer.valueOf(15));
        icon.putValue("margin-bottom", Integer.valueOf(90));
        icon.putValue("background", (Object)"#f1282828 radius(28)");
        icon.putValue("background-active", (Object)"#FF548B radius(28)");
        icon.putValue("layout-gravity", (Object)"bottom|right");
        icon.putValue("textColor", (Object)"#dddddd");
        icon.putValue("textSize", Integer.valueOf(22));
        icon.putValue("width", Integer.valueOf(56));
        icon.putValue("height", Integer.valueOf(56));
        this.translateButton = new TextButton(this.getContext(), icon);
        Panel arrow = new Panel();
        arrow.title = "\u8bd1";
        // This url names the translate action, which toggleTranslate handles.
        arrow.url = "method://translate()";
        this.translateButton.bind(arrow, 1, null);
    }

    // 构建底部工具栏菜单项
    public final ArrayList<FeedItem> buildMenuItems() {
        // Four fixed entries: chapter list, progress, settings and bookshelf. The chapter list url
        // is the chapters_url extra of the chapter in view, and stays null when no chapter is
        // found.
        Panel currItem = this.getCurrentChapter();
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        Panel item1 = new Panel();
        item1.cover = "@icon/f7_square_list";
        if (currItem != null) {
            item1.url = currItem.getExtraStringOrNull("chapters_url");
        }
        item1.title = PageController.localize("@chapters");
        items.add(item1);
        Panel item2 = new Panel();
        item2.cover = "@icon/f7_arrow_left_right_circle";
        item2.url = "method://progress()";
        item2.title = PageController.localize("@progress");
        items.add(item2);
        Panel item3 = new Panel();
        item3.cover = "@icon/f7_gear_alt";
        item3.url = "method://settings()";
        item3.title = PageController.localize("@settings");
        items.add(item3);
        Panel item4 = new Panel();
        item4.cover = "@icon/f7_book_circle";
        item4.url = "method://addBookShelf()";
        item4.title = PageController.localize("@add_bookshelf");
        // A stored record for the group url (id 0 or above) switches the label to the added text;
        // refreshBottomBar rebuilds these entries so the label follows changes.
        if (currItem != null && currItem.group != null && SiteRecordStore.getRecordIdByUrl(AppContext.getContext(), currItem.group.url) >= 0L) {
            item4.title = PageController.localize("@book_added");
        }
        items.add(item4);
        return items;
    }

    public final void refreshBottomBar() {
        // Rebinding with flag 1 replaces the bar contents; before buildBars has made the bar this
        // does nothing.
        if (this.bottomBar2 != null) {
            Panel data = new Panel();
            data.addAllItems(this.buildMenuItems());
            this.bottomBar2.bind(data, 1, null);
        }
    }

    private Panel getCurrentChapter() {
        // The chapter in view is the one holding the first visible position; the result is null
        // before any chapter is loaded or when the position is outside them.
        int position = listView.findFirstVisiblePosition();
        return this.findChapterByIndex(position);
    }

    public final void showTopBar() {
        this.buildBars();
        // Added only while detached, with gravity 48 (top). The panel hide animations call this at
        // their end to bring back the top bar that opening the panel removed.
        if (this.topBar2 != null && this.topBar2.getParent() == null) {
            FrameLayout.LayoutParams params = LayoutBuilder.frameParams(-1, -2);
            params.gravity = 48;
            this.addView(this.topBar2, params);
            Panel chapter = this.getCurrentChapter();
            if (chapter != null) {
                this.topBar2.setTitle(chapter.title);
            }
            if (this.getContext() instanceof Activity) {
                // The navigation bar is reset only when the context is an Activity.
                WindowUtils.resetNavigationBar((Activity)this.getContext());
            }
            SnackbarAnimations.slideInTop(this.topBar2, null);
        }
    }

    public final void toggleChrome() {
        // Each piece is added if it is detached, and any piece that was already attached sets
        // hide, which hides them all. First tap: nothing is attached, so all are shown. Second
        // tap: the top bar is attached, so all are hidden.
        boolean hide = false;
        this.buildBars();
        if (this.topBar2 != null && this.topBar2.getParent() == null) {
            this.addView((View)this.topBar2);
            listView.findFirstVisiblePosition();
            Panel chapter = this.getCurrentChapter();
            if (chapter != null) {
                this.topBar2.setTitle(chapter.title);
            }
            if (this.getContext() instanceof Activity) {
                WindowUtils.resetNavigationBar((Activity)this.getContext());
            }
            SnackbarAnimations.slideInTop((View)this.topBar2, null);
        } else {
            hide = true;
        }
        if (this.bottomBar2 != null && this.bottomBar2.getParent() == null) {
            this.addView((View)this.bottomBar2);
            SnackbarAnimations.snackbarIn((View)this.bottomBar2, null);
        } else {
            hide = true;
        }
        if (this.translateEnabled) {
            if (this.translateButton != null && this.translateButton.getParent() == null) {
                this.addView((View)this.translateButton);
            } else {
                hide = true;
            }
        }
        // Hiding comes after the adds, so a partly shown set, such as the top bar up and the
        // bottom bar gone, is added in full and then animated out.
        if (hide) {
            this.hideTopBarAnimated();
            this.hideBottomBar();
            this.removeTranslateButton();
        }
    }

    public final void hideTopBarAnimated() {
        // The bar stays attached while it slides out and is removed in onAnimationEnd, so a call
        // made before the slide ends still finds it attached.
        if (this.topBar2 == null || this.topBar2.getParent() == null) return;
        if (this.getContext() instanceof Activity) {
            // The status bar is reset before the slide starts.
            WindowUtils.resetStatusBar((Activity)this.getContext());
        }
        SnackbarAnimations.slideOutTop((View)this.topBar2, new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewParent parent = ReaderView.this.topBar2.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView((View)ReaderView.this.topBar2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public final void hideBottomBar() {
        // Same pattern as hideTopBarAnimated: removal waits for the end of the slide.
        if (this.bottomBar2 == null || this.bottomBar2.getParent() == null) return;
        SnackbarAnimations.snackbarOut((View)this.bottomBar2, new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewParent parent = ReaderView.this.bottomBar2.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView((View)ReaderView.this.bottomBar2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // removes top bar, bottom bar, panels and translate button without animation
    public final void detachBars() {
        // Unlike hideTopBarAnimated, this does not reset the status bar.
        if (this.topBar2 != null && this.topBar2.getParent() != null) {
            ViewParent parent = this.topBar2.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(this.topBar2);
            }
        }
        if (this.bottomBar2 != null && this.bottomBar2.getParent() != null) {
            ViewParent parent = this.bottomBar2.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(this.bottomBar2);
            }
        }
        this.detachPanels();
        this.removeTranslateButton();
    }

    // removes settings and progress panels without animation
    public final void detachPanels() {
        // Unlike hideSettingsPanel and hideProgressPanel, this does not bring back the top bar.
        if (this.settingsPanel != null && this.settingsPanel.getParent() != null) {
            ViewParent parent = this.settingsPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(this.settingsPanel);
            }
        }
        if (this.progressPanel != null && this.progressPanel.getParent() != null) {
            ViewParent parent = this.progressPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(this.progressPanel);
            }
        }
    }

    public final void removeTranslateButton() {
        if (this.translateButton == null || this.translateButton.getParent() == null) return;
        ViewParent parent = this.translateButton.getParent();
        if (!(parent instanceof ViewGroup)) return;
        ((ViewGroup)parent).removeView((View)this.translateButton);
    }

    public final void showProgressPanel() {
        this.ensureProgressPanel();
        // Works as a toggle: an attached panel is slid out instead. Showing inserts the panel at
        // child index 1 rather than appending it, and hides the top bar.
        boolean hiding = true;
        if (this.progressPanel != null && this.progressPanel.getParent() == null) {
            this.addView((View)this.progressPanel, 1);
            this.hideTopBarAnimated();
            SnackbarAnimations.slideUpIn((View)this.progressPanel, null);
            hiding = false;
        }
        if (!hiding) return;
        this.hideProgressPanel();
    }

    public final void hideProgressPanel() {
        if (this.progressPanel == null || this.progressPanel.getParent() == null) return;
        SnackbarAnimations.slideDownOut((View)this.progressPanel, new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewParent parent = ReaderView.this.progressPanel.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView((View)ReaderView.this.progressPanel);
                }
                // The top bar returns only while the bottom bar is still attached, that is, when
                // the chrome was not dismissed during the slide.
                if (ReaderView.this.bottomBar2 != null && ReaderView.this.bottomBar2.getParent() != null) {
                    ReaderView.this.showTopBar();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public final void ensureProgressPanel() {
        // Built once; later calls keep the first instance.
        if (this.progressPanel != null) return;
        ViewItem panelStyle = new ViewItem(ViewType.Linear.getCode());
        panelStyle.putNestedExtra(null, "width", -1);
        panelStyle.putNestedExtra(null, "height", -2);
        panelStyle.putNestedExtra(null, "padding", Integer.valueOf(20));
        // margin-bottom 75 matches the bottom bar height of 75 set in buildBars, so the panel sits
        // directly above it.
        panelStyle.putNestedExtra(null, "margin-bottom", 75);
        panelStyle.putNestedExtra(null, "background-color", -114808792);
        panelStyle.putNestedExtra(null, "orientation", "vertical");
        panelStyle.putNestedExtra(null, "layout-gravity", "bottom");
        this.progressPanel = new ItemListView(this.getContext(), panelStyle);
        Panel mainPanel = new Panel();
        Panel row = new Panel();
        row.template = new ViewItem(ViewType.Linear.getCode());
        row.template.putValue("width", Integer.valueOf(-1));
        row.template.putValue("gravity", (Object)"center_vertical");
        // A single horizontal row holding previous, a spacer and next.
        this.buildNavButtons(row);
        mainPanel.addItem((FeedItem)row);
        this.progressPanel.bind(mainPanel, 1, null);
    }

    public final void showSettingsPanel() {
        this.ensureSettingsPanel();
        // Same toggle as showProgressPanel, for the page-mode panel.
        boolean hiding = true;
        if (this.settingsPanel != null && this.settingsPanel.getParent() == null) {
            this.addView((View)this.settingsPanel, 1);
            this.hideTopBarAnimated();
            SnackbarAnimations.slideUpIn((View)this.settingsPanel, null);
            hiding = false;
        }
        if (!hiding) return;
        this.hideSettingsPanel();
    }

    public final void hideSettingsPanel() {
        if (this.settingsPanel == null || this.settingsPanel.getParent() == null) return;
        SnackbarAnimations.slideDownOut((View)this.settingsPanel, new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewParent parent = ReaderView.this.settingsPanel.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView((View)ReaderView.this.settingsPanel);
                }
                // Same rule as in hideProgressPanel: the top bar comes back only if the bottom bar
                // is still attached.
                if (ReaderView.this.bottomBar2 != null && ReaderView.this.bottomBar2.getParent() != null) {
                    ReaderView.this.showTopBar();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public final void ensureSettingsPanel() {
        // Built once; buildPageModeItems starts it with the mode 0 button checked.
        if (this.settingsPanel != null) return;
        ViewItem panelStyle = new ViewItem(ViewType.Linear.getCode());
        panelStyle.putNestedExtra(null, "width", -1);
        panelStyle.putNestedExtra(null, "height", -2);
        panelStyle.putNestedExtra(null, "padding", Integer.valueOf(20));
        panelStyle.putNestedExtra(null, "margin-bottom", 75);
        panelStyle.putNestedExtra(null, "background-color", -114808792);
        panelStyle.putNestedExtra(null, "orientation", "vertical");
        panelStyle.putNestedExtra(null, "layout-gravity", "bottom");
        this.settingsPanel = new ItemListView(this.getContext(), panelStyle);
        Panel mainPanel = new Panel();
        Panel row = new Panel();
        row.template = new ViewItem(ViewType.Linear.getCode());
        row.template.putValue("gravity", (Object)"center_vertical");
        this.buildPageModeItems(row);
        mainPanel.addItem((FeedItem)row);
        this.settingsPanel.bind(mainPanel, 1, null);
    }

    public final void buildNavButtons(Panel root) {
        // Both button styles are the same 100x40 rounded shape; the loadPrev() and loadNext() urls
        // connect the buttons to loadPageWithCallback.
        ViewItem nextStyle = new ViewItem(ViewType.Button.getCode());
        nextStyle.o_id = "next_chapter";
        nextStyle.putValue("background", (Object)"#80666666 radius(20)");
        nextStyle.putValue("width", 100);
        nextStyle.putValue("height", 40);
        nextStyle.putValue("gravity", (Object)"center");
        nextStyle.putValue("margin-left", 10);
        nextStyle.putValue("margin-right", 10);
        ViewItem prevStyle = new ViewItem(ViewType.Button.getCode());
        prevStyle.o_id = "prev_chapter";
        prevStyle.putValue("background", (Object)"#80666666 radius(20)");
        prevStyle.putValue("width", 100);
        prevStyle.putValue("height", 40);
        prevStyle.putValue("gravity", (Object)"center");
        prevStyle.putValue("margin-left", 10);
        prevStyle.putValue("margin-right", 10);
        Panel prevBtn = new Panel();
        prevBtn.template = nextStyle;
        prevBtn.title = PageController.localize("@prev_chapter");
        prevBtn.o_id = nextStyle.o_id;
        prevBtn.url = "method://loadPrev()";
        root.addItem((FeedItem)prevBtn);
        // The spacer has weight 1 and fills the space between the two buttons.
        Panel spacer = new Panel();
        spacer.template = new ViewItem(ViewType.Text.getCode());
        spacer.template.putValue("width", -1);
        spacer.template.putValue("margin-left", 10);
        spacer.template.putValue("margin-right", 10);
        spacer.template.putValue("layout-weight", 1);
        spacer.template.putValue("textColor", (Object)"#dddddd");
        root.addItem((FeedItem)spacer);
        Panel nextBtn = new Panel();
        nextBtn.template = prevStyle;
        nextBtn.o_id = prevStyle.o_id;
        nextBtn.title = PageController.localize("@next_chapter");
        nextBtn.url = "method://loadNext()";
        root.addItem((FeedItem)nextBtn);
    }

    public final void buildPageModeItems(Panel root) {
        // A label followed by three mode buttons. Each button's name page_mode_N is what
        // setPageMode searches for, and N is the mode its changePageMode url passes.
        Panel textStyle = new Panel();
        textStyle.template = new ViewItem(ViewType.Text.getCode());
        textStyle.template.putValue("textColor", (Object)"#dddddd");
        textStyle.template.putValue("margin-right", 10);
        textStyle.template.putValue("textSize", 12);
        textStyle.title = PageController.localize("@comic_page_mode");
        root.addItem((FeedItem)textStyle);
        int themeColor = ThemeColors.get("PrimaryColor");
        Panel mode0 = new Panel();
        mode0.template = this.buildModeButtonStyle(themeColor);
        mode0.template.o_id = "page_mode_0";
        mode0.title = PageController.localize("@page_flip_utd");
        mode0.o_id = mode0.template.o_id;
        mode0.url = "method://changePageMode(0)";
        // Only mode 0 starts checked, matching the initial pageMode of 0.
        mode0.setChecked(true);
        root.addItem((FeedItem)mode0);
        Panel mode1 = new Panel();
        mode1.template = this.buildModeButtonStyle(themeColor);
        mode1.template.o_id = "page_mode_1";
        mode1.title = PageController.localize("@page_flip_ltr");
        mode1.o_id = mode1.template.o_id;
        mode1.url = "method://changePageMode(1)";
        root.addItem((FeedItem)mode1);
        Panel mode2 = new Panel();
        mode2.template = this.buildModeButtonStyle(themeColor);
        mode2.template.o_id = "page_mode_2";
        mode2.title = PageController.localize("@page_flip_rtl");
        mode2.o_id = mode2.template.o_id;
        mode2.url = "method://changePageMode(2)";
        root.addItem((FeedItem)mode2);
    }

    public final ViewItem buildModeButtonStyle(int tintColor) {
        ViewItem style = new ViewItem(ViewType.Button.getCode());
        style.putValue("background", (Object)"#80666666 radius(20)");
        // The theme color becomes eight hex digits including alpha, e.g. 0xFF2196F3 gives
        // #ff2196f3 radius(20); %x prints a negative int as its unsigned bits.
        style.putValue("background-active", (Object)String.format("#%08x radius(20)", tintColor));
        style.putValue("width", 80);
        style.putValue("height", 40);
        style.putValue("gravity", (Object)"center");
        style.putValue("margin-left", 10);
        style.putValue("margin-right", 10);
        style.putValue("textSize", 12);
        return style;
    }

    public Panel findChapterByIndex(int itemIndex) {
        Panel targetChapter = null;
        // Keeps a running start offset across chapters. With sizes 10 and 12, index 15 skips
        // [0,10) and falls in [10,22), the second chapter; -1, or 22 and above, give null.
        int startIndex = 0;
        for (Panel chapter : this.chapters) {
            int endIndex = startIndex + chapter.items.size();
            if (itemIndex >= startIndex && itemIndex < endIndex) {
                targetChapter = chapter;
                break;
            }
            startIndex = endIndex;
        }
        return targetChapter;
    }

    public final int findChapterIndex(String url) {
        // Returns the position of the first chapter whose url equals the argument, or -1; a null
        // argument never matches.
        int chapterIndex = 0;
        for (Panel chapter : this.chapters) {
            if (chapter.url != null && chapter.url.equals(url)) {
                return chapterIndex;
            }
            ++chapterIndex;
        }
        return -1;
    }

    public final void loadNextChapter(boolean animated) {
        Panel currChapter = this.getCurrentChapter();
        // Nothing happens when there is no chapter in view or it has no next url.
        if (currChapter == null) {
            return;
        }
        String nextUrl = currChapter.getNextUrl();
        if (nextUrl == null || nextUrl.length() == 0) {
            return;
        }
        // A next chapter that is already loaded is scrolled to directly. Its first position is the
        // sum of the sizes of the chapters before it, e.g. sizes 10 and 12 with the next chapter
        // at index 1 give 10.
        int nextChapterIndex = this.findChapterIndex(nextUrl);
        if (nextChapterIndex >= 0) {
            int itemIndex = 0;
            for (int i = 0; i < nextChapterIndex; ++i) {
                Panel chapter = this.chapters.get(i);
                itemIndex += chapter.items.size();
            }
            listView.scrollToPositionWithOffset(itemIndex, 0);
        } else {
            // Otherwise the chapter is fetched with flag 100, so applyChapter appends it.
            this.requestPage(100, nextUrl, animated, new ResultCallback(){

                @Override
                public void onResult(int error, String errorMsg, Object result) {
                    if (result instanceof Panel) {
                        Panel apiResult = (Panel)result;
                        if (animated) {
                            // When animated, the new chapter is taken to be the last items in the
                            // list: 42 items after loading with 20 in the result shows position
                            // 22.
                            int itemCount = apiResult.getItemCount();
                            int firstVisiblePosition = listView.getItemCount() - itemCount;
                            listView.scrollToPositionWithOffset(firstVisiblePosition, 0);
                        }
                        // Any Panel result runs the lock check, whether or not the view scrolled.
                        ReaderView.this.showLockedToast();
                    }
                }
            });
        }
    }

    public final void loadPrevChapter(boolean animated) {
        Panel currChapter = this.getCurrentChapter();
        if (currChapter == null) {
            return;
        }
        String prevUrl = currChapter.getPreUrl();
        if (prevUrl == null || prevUrl.length() == 0) {
            return;
        }
        int prevChapterIndex = this.findChapterIndex(prevUrl);
        if (prevChapterIndex >= 0) {
            int itemIndex = 0;
            // Same sum as in loadNextChapter; i <= prevChapterIndex - 1 stops before the target
            // chapter.
            for (int i = 0; i <= prevChapterIndex - 1; ++i) {
                Panel chapter = this.chapters.get(i);
                itemIndex += chapter.items.size();
            }
            listView.scrollToPositionWithOffset(itemIndex, 0);
        } else {
            // A fetched previous chapter uses flag -100, so applyChapter puts it first in
            // chapters, and an animated call jumps to position 0.
            this.requestPage(-100, prevUrl, animated, new ResultCallback(){

                @Override
                public void onResult(int error, String errorMsg, Object result) {
                    if (result instanceof Panel) {
                        if (animated) {
                            listView.scrollToPositionWithOffset(0, 0);
                        }
                        ReaderView.this.showLockedToast();
                    }
                }
            });
        }
    }

    public final void downloadChapter(Panel item) {
        try {
            if (this.getContext() instanceof Activity) {
                Activity activity = (Activity)this.getContext();
                // Without storage permission, a request is made with code 801 and nothing is
                // saved; the entry has to be chosen again afterwards.
                if (!PermissionUtil.hasStoragePermission(activity)) {
                    PermissionUtil.requestStoragePermission(activity, 801);
                    return;
                }
            }
            JSONObject files = new JSONObject();
            // The item url goes in as arg0 of the object passed to SystemApi.ImageSaver.saveImage.
            files.put("arg0", (Object)item.url);
            JSONObject filesJsonObject = files;
            // Saving runs on workerPool, and the success or failure snackbar is posted back
            // through handler.
            Runnable runnable = new Runnable(){

                @Override
                public void run() {
                    final boolean ok = SystemApi.ImageSaver.saveImage(null, filesJsonObject);
                    handler.post(new Runnable(){

                        @Override
                        public void run() {
                            if (ok) {
                                SnackbarUtils.show(ReaderView.this.getContext(), PageController.localize("@download_success"));
                            } else {
                                SnackbarUtils.show(ReaderView.this.getContext(), PageController.localize("@download_fail"));
                            }
                        }
                    });
                }
            };
            this.workerPool.execute(runnable);
        }
        catch (Exception e) {
            return;
        }
    }

    public final void downloadImage(Panel item) {
        item.prepare();
        String url = item.getUrl();
        String path = AppContext.getInstance().getDownloadDir("picture").getAbsolutePath();
        // NetClient returns a negative id when it does not accept the download, and nothing is
        // then tracked.
        long downloadId = NetClient.getInstance().submit(url, path, null, null);
        if (downloadId < 0L) return;
        // Registering the what code lets onMessage see completions. Only one id is kept, so a
        // second download replaces the first, and only the second's completion shows a message.
        this.handler.addWhat(58000502);
        this.pendingDownloadId = downloadId;
    }

    /**
     * Submits the book of the chapter on screen as a download of its chapters (by its site's
     * download_rule), as the other downloads are submitted; the downloads screen lists it.
     */
    public final void downloadBook() {
        Panel currItem = this.getCurrentChapter();
        // Needs a chapter in view whose group has a url; otherwise nothing is submitted.
        if (currItem == null || currItem.group == null || currItem.group.url == null) {
            return;
        }
        DownloadTask task = new DownloadTask();
        task.setUrl(currItem.group.url);
        task.setDirectory(AppContext.getInstance().getDownloadDir(null).getAbsolutePath() + File.separator);
        // The file name is left empty and the directory path ends with a separator.
        task.setFileName("");
        DownloadManager.getInstance(AppContext.getContext()).submitTask(task);
    }

    public final void loadBook(String url) {
        // pageContext.url is updated before the request, flag 1 makes applyChapter reset chapters
        // to the loaded one, and the view then returns to the top.
        this.pageContext.url = url;
        this.requestPage(1, url, true, new ResultCallback(){

            @Override
            public void onResult(int eventType, String key, Object datas) {
                if (datas instanceof Panel) {
                    listView.scrollToPositionWithOffset(0, 0);
                    ReaderView.this.showLockedToast();
                }
            }
        });
    }

    public final void showLockedToast() {
        // Reads the lock extra of the page data; nothing is shown when the data is missing, the
        // flag is false, or the page has been destroyed.
        FeedItem opts = this.pageContext.data;
        if (opts == null) return;
        if (!opts.getExtraBoolean("lock", false)) return;
        if (this.pageContext.isDestroyed()) return;
        SnackbarUtils.show(this.getContext(), PageController.localize("@is_lock_chapter"));
    }

    public final File getComicCacheDir() {
        // Builds <comic download dir>/<site o_id>/<groupTitle>/<chapterId>/, e.g. site s1, group A
        // and chapter 9 give comic/s1/A/9/. Returns null unless all four values are set and the
        // directory already exists.
        if (this.groupTitle != null && this.chapterId != null && this.pageContext != null && this.pageContext.site != null) {
            String suffix = String.format("%s/%s/%s/", this.pageContext.site.o_id, this.groupTitle, this.chapterId);
            File rootDir = AppContext.getInstance().getDownloadDir("comic");
            File path = new File(rootDir, suffix);
            if (!path.isDirectory()) return null;
            return path;
        }
        return null;
    }

    public final void saveReadingRecord() {
        Panel currItem = this.getCurrentChapter();
        if (currItem == null) {
            return;
        }
        FeedItem detail = new FeedItem((FeedItem)currItem);
        FeedItem pageData = currItem.group;
        if (pageData == null) return;
        if (pageData.title == null) return;
        Panel record = new Panel(pageData);
        record.putExtra("last_url", (Object)currItem.url);
        record.putExtra("last_title", (Object)currItem.title);
        // saveRule returns a negative id on failure; only a stored record sends message 58000107.
        long recordId = SiteRecordStore.saveRule(AppContext.getContext(), record);
        if (recordId < 0L) return;
        MessageSender.sendEmpty(58000107);
    }

    public final void addBookShelf() {
        Panel currItem = this.getCurrentChapter();
        if (currItem == null) {
            return;
        }
        FeedItem detail = new FeedItem((FeedItem)currItem);
        FeedItem pageData = currItem.group;
        String tip = null;
        // A chapter without a group or group title cannot be shelved, and a notice says so.
        if (pageData == null || pageData.title == null) {
            tip = PageController.localize("@add_bookshelf_not_support");
            SnackbarUtils.show(this.pageContext.context, tip);
            return;
        }
        Panel record = new Panel(pageData);
        record.putExtra("last_url", (Object)currItem.url);
        record.putExtra("last_title", (Object)currItem.title);
        long recordId = SiteRecordStore.getRecordIdByUrl(AppContext.getContext(), record.url);
        // An existing record for this url ends the call silently, so repeated taps add no
        // duplicate.
        if (recordId >= 0L) {
            return;
        }
        recordId = SiteRecordStore.saveSite(AppContext.getContext(), record);
        // On success the bottom bar is rebuilt so its entry shows the added label, and 58000107 is
        // sent, as in saveReadingRecord.
        if (recordId >= 0L) {
            tip = PageController.localize("@add_bookshelf") + " " + PageController.localize("@success");
            SnackbarUtils.show(this.pageContext.context, tip);
            this.refreshBottomBar();
            MessageSender.sendEmpty(58000107);
            return;
        }
        tip = PageController.localize("@add_bookshelf") + " " + PageController.localize("@fail");
        SnackbarUtils.show(this.pageContext.context, tip);
    }

    public final void toggleTranslate(JSONObject arg) {
        if (this.translateButton == null) {
            return;
        }
        // A selected button means translation is on, and clearing the languages and redrawing
        // turns it off. Otherwise the dialog opens with the page's source_lan (CHN when absent)
        // and a target taken from the device language; pageContext.data must be non-null here.
        if (this.translateButton.isSelected()) {
            this.translateButton.setSelected(false);
            this.pageContext.setLanguages(null, null);
            this.listView.getAdapter().notifyDataSetChanged();
        } else {
            String name;
            String sourceLAN = this.pageContext.data.getExtraString("source_lan", "CHN");
            String language = DeviceUtils.getLanguage();
            // zh, jp and en map to CHN, JPN and ENG; any other language leaves the target null.
            if ("zh".equals(language)) {
                name = "CHN";
            } else if ("jp".equals(language)) {
                name = "JPN";
            } else {
                name = null;
                if ("en".equals(language)) {
                    name = "ENG";
                }
            }
            this.pageContext.showTranslateDialog(sourceLAN, name);
        }
    }

    public final void applyTranslateLanguage(JSONObject json) {
        String lanSource;
        String lanTarget;
        if (this.translateButton == null) {
            return;
        }
        lanSource = json.optString("lan_source", null);
        lanTarget = json.optString("lan_target", null);
        // Handles translateStart: both languages must be present and different before pageContext
        // receives them, the button turns selected and the cells redraw.
        if (lanSource != null && lanTarget != null) {
            // Equal codes, e.g. CHN to CHN, only show a notice.
            if (lanSource.equals(lanTarget)) {
                SnackbarUtils.show(this.getContext(), PageController.localize("@translate_lan_same"));
            } else {
                this.pageContext.setLanguages(lanSource, lanTarget);
                this.translateButton.setSelected(true);
                this.listView.getAdapter().notifyDataSetChanged();
            }
        } else {
            SnackbarUtils.show(this.getContext(), PageController.localize("@choose_translate_lan"));
        }
    }

    @Override
    public void onDestroy() {
        // The reading record is saved before super.onDestroy(). It stores the current chapter's url and
        // title against its group, and is skipped when there is no group or no group title.
        this.saveReadingRecord();
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        // A completion counts only when its FeedItem id equals pendingDownloadId. The id then
        // resets to -1 and the what code is unregistered, so later messages are ignored until the
        // next downloadImage.
        if (msg.what == 58000502 && msg.obj instanceof FeedItem) {
            FeedItem feedItem = (FeedItem)msg.obj;
            if (this.pendingDownloadId != -1L && this.pendingDownloadId == feedItem.id) {
                SnackbarUtils.show(this.getContext(), PageController.localize("@download_success"));
                this.pendingDownloadId = -1L;
                this.handler.removeWhat(58000502);
            }
        }
    }
}
