/*
 * Shows a browsable list or grid of the entries in a directory, starting from a root directory
 * chosen when the page is bound; back navigation walks up one level at a time until it reaches
 * that root. bind reads the path and display options and may ask for storage permission first.
 * loadPage then lists the current directory on a worker thread, sorts and styles the entries, and
 * posts them to the list view along with a breadcrumb model for the path strip. Tapping a folder
 * replaces currentDir and reloads, while other entries open in an in-app page or through a view
 * intent. A long press opens an action sheet whose copy, cut, rename and delete actions run file
 * work off the main thread and reload when it finishes.
 */
package com.raltarel.filemanager.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.core.android.BLFileProvider;
import com.bytedance.scene.ui.SceneActivity;

import app.common.FileUtils;
import app.common.PerfTimer;
import app.common.ResultCallback;
import app.common.TimeUtils;
import app.menu.FormViews;
import app.ui.widget.SnackbarUtils;
import app.base.common.progress.CircleProgress;
import app.route.AppRouter;
import app.core.AppContext;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.bridge.system.SystemApi;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;
import app.expression.PageController;
import app.registry.LoadListener;
import app.config.SiteManager;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.feed.item.ItemListView2;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView;
import app.feed.item.ListItemView;
import app.feed.item.ScrollItemsView;
import app.feed.item.TextButton;
import app.feed.item.TopBarView;
import app.res.color.DrawableIds;
import app.file.util.DirectoryFilter;
import app.file.util.FileTypeIcons;
import app.file.util.ModifiedTimeComparator;
import app.file.util.NameComparator;
import app.scene.ContentScene;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.dialog.DialogController;
import app.actionsheet.ActionSheet;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page state lives in public fields shared between the main thread and the worker runnables.
 * loadPage copies what its worker needs into locals before starting, so toggles or navigation
 * during a load do not change that run.
 */
public class PageFileList extends PageListView {
    /**
     * Cell templates built once in applyConfig; loadPage stamps one of the two item styles onto
     * every entry, and emptyStyle backs the single placeholder cell shown for an empty directory.
     */
    public ViewItem fileItemStyle;
    public ViewItem gridItemStyle;
    public ViewItem emptyStyle;
    /**
     * Breadcrumb strip found by key "path_tab"; it stays null when the page has no such view, and
     * loadPage checks for that before binding.
     */
    public ScrollItemsView pathTab;

    /**
     * Both flags can be preset from the bind query ("grid", "sort=date") and are flipped by the
     * toolbar callbacks; loadPage reads them only when a load starts.
     */
    public boolean isGridView;
    public boolean sortByDate;
    /**
     * The only field that moves during navigation. loadPage compares the worker's captured File
     * with this field by reference, so any reassignment, even to the same path, makes an earlier
     * pending result be dropped.
     */
    public File currentDir;
    /**
     * True when the bound path equals the external storage directory or the sdcard root; on
     * Android R and later this turns on the all-files-access check before writes.
     */
    public boolean isStorageRoot;
    /**
     * Copied from the page cache after super.bind; used as the action bar title and as the first
     * breadcrumb label while it is non-null.
     */
    public String pageTitle;

    /**
     * Set equal to the first bound directory; canGoBack stops climbing here and buildPathModel
     * starts the breadcrumb here.
     */
    public File rootDir;
    /**
     * chooseType picks the listing filter through createFileFilter; callbackName is a scheme
     * opened by finishChoose. Both come only from the item url query.
     */
    public String chooseType;
    public String callbackName;

    /**
     * Keyed by absolute directory path: savedStates holds the first visible position and
     * savedOffsets the list's scroll offset. The two maps are always written together.
     */
    public HashMap<String, Integer> savedStates = new HashMap<String, Integer>();
    public HashMap<String, Integer> savedOffsets = new HashMap<String, Integer>();

    /**
     * Set while bind waits for the storage permission answer; loadPage does nothing until the
     * "requestFile" callback clears it on a grant.
     */
    public boolean isPermissionPending = false;

    public PageFileList(Context context, ViewItem style) {
        super(context, style);
    }

    @Override
    public void updateTitle() {
        // The title changes only when the scene provides an action bar and both directories are
        // known; otherwise the existing title is left as is.
        if (scene instanceof ContentScene) {
            TopBarView actionBar = ((ContentScene) scene).getActionBar();
            if (actionBar != null) {
                if (currentDir != null && rootDir != null) {
                    // 根目录时优先显示模板传入的标题
                    if (currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()) && pageTitle != null) {
                        actionBar.setTitle(pageTitle);
                    } else {
                        actionBar.setTitle(currentDir.getName());
                    }
                }
            }
        }
    }

    /**
     * Flips the flag, marks the "grid_view" toolbar button, and reloads, so the next load captures
     * the other cell style and the matching description format.
     */
    public final void toggleGridView() {
        isGridView = !isGridView;
        View gridToggle = findViewByKey("grid_view");
        gridToggle.setSelected(isGridView);
        reload();
    }

    /**
     * Same pattern as the grid toggle: the new comparator takes effect on the reload, because
     * loadPage picks it when it starts.
     */
    public final void toggleSortByDate() {
        sortByDate = !sortByDate;
        View sortToggle = findViewByKey("sort_date");
        sortToggle.setSelected(sortByDate);
        reload();
    }

    /**
     * Called just before a tapped folder is opened, so the position of the directory being left
     * can be restored when the user comes back to it.
     */
    public final void saveScrollState() {
        if (currentDir != null) {
            savedStates.put(currentDir.getAbsolutePath(), listView.findFirstVisiblePosition());
            savedOffsets.put(currentDir.getAbsolutePath(), listView.getScrollOffset());
        }
    }

    /**
     * Runs after the items are loaded; a directory with no saved entry keeps the list's default
     * position. The offset lookup is safe because both maps get their keys together.
     */
    public final void restoreScrollState() {
        if (currentDir != null && savedStates.containsKey(currentDir.getAbsolutePath())) {
            listView.scrollToPositionWithOffset(savedStates.get(currentDir.getAbsolutePath()), savedOffsets.get(currentDir.getAbsolutePath()));
        }
    }

    /**
     * Saves the directory being shown under the system site's "download_dir" config key, then
     * opens callbackName with no payload so its page can read the choice.
     */
    public final void finishChoose() {
        if (currentDir != null) {
            SiteManager.getSystemSite().getConfig().putString("download_dir", currentDir.getAbsolutePath());
            if (callbackName != null) {
                CellHelper.openScheme(getContext(), callbackName, (JSONObject) null);
            }
        }
        // The page closes even when currentDir is null and nothing was saved.
        dismissParentPage();
    }

    public final void createFolder() {
        if (currentDir == null || !currentDir.exists()) {
            return;
        }
        // On Android R and later, writing at the storage root needs all-files access: without it
        // the settings screen for that permission opens and the action stops. The same gate
        // appears before every delete, copy and cut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStorageRoot && !Environment.isExternalStorageManager()) {
            //先判断有没有权限
            Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
            ToastUtil.startActivitySafely(getContext(), intent);
            return;
        }
        // The dialog starts with an empty name; the folder is created in whatever directory is
        // current when the callback runs.
        FormViews.showSimpleDialog(getContext(), PageController.localize("@create_folder"), "", new ResultCallback() {
            @Override
            public void onResult(int code, String message, Object result) {
                // Only result code 10001 with a String result is acted on; any other code or an
                // empty name does nothing.
                if (code == 10001 && result instanceof String) {
                    String folderName = (String) result;
                    if (folderName.length() > 0) {
                        File newFolder = new File(currentDir, folderName);
                        // 防止重名
                        if (newFolder.exists()) {
                            // Only one suffix is tried: with "docs" taken the attempt is
                            // "docs(1)".
                            newFolder = new File(currentDir, folderName + "(1)");
                        }
                        // mkdir returns false on failure, and in that case the list is not
                        // reloaded and no message is shown.
                        if (newFolder.mkdir()) {
                            reload();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds breadcrumbs from rootDir down to currentDir. Example: root /sdcard, current
     * /sdcard/a/b, no title gives " sdcard >", " a >", " b" with the last item marked "current"
     * and checked. Returns null if either directory is null.
     */
    public static Panel buildPathModel(File currentDir, File rootDir, String pageTitle) {
        if (currentDir == null || rootDir == null) {
            return null;
        }
        ArrayList<FeedItem> paths = new ArrayList<FeedItem>();
        // 只显示相对rootDir的导航路径
        for (; ; ) {
            // Walks parents until the root path is reached; if currentDir is not under rootDir the
            // walk stops at the filesystem top when getParentFile returns null.
            if (currentDir == null || currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
                break;
            }
            FeedItem pathItem = new Panel();
            pathItem.title = " " + currentDir.getName() + " >";
            // 18 is the same type loadPage gives directories, so a tap on a breadcrumb goes
            // through openItem's folder branch and reloads that level.
            pathItem.type = 18L;
            pathItem.url = currentDir.getAbsolutePath();
            paths.add(0, pathItem);
            currentDir = currentDir.getParentFile();
        }
        FeedItem rootItem = new Panel();
        // 如果有传入pageTitle，使用pageTitle，否则使用文件夹名
        rootItem.title = pageTitle != null ? String.format(" %s >", pageTitle) : String.format(" %s >", rootDir.getName());
        rootItem.type = 18L;
        rootItem.url = rootDir.getAbsolutePath();
        paths.add(0, rootItem);
        if (paths.size() > 0) {
            FeedItem pathItem = paths.get(paths.size() - 1);
            pathItem.o_id = "current";
            // Drops the trailing " >" (two characters) from the last crumb, turning " b >" into "
            // b".
            pathItem.title = pathItem.title.substring(0, pathItem.title.length() - 2);
            pathItem.setChecked(true);
        }
        Panel pathModel = new Panel();
        pathModel.addAllItems(paths);
        return pathModel;
    }

    @Override
    public void applyConfig(Context context, ViewItem page) {
        // Page options are written before super.applyConfig so the base setup reads them: no
        // spacing, pull-to-refresh off, and history off.
        page.putNestedExtra(null, "space", 0);
        page.putNestedExtra(null, "enable_refresh", false);
        page.putNestedExtra(null, "capture", true);
        page.putNestedExtra(null, "progress", "frame");
        page.putNestedExtra(null, "history", false);

        // Listeners are assigned before super.applyConfig runs.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s1 = "onClick:" + view;
                // In edit mode a tap only toggles the cell's check state, which feeds
                // getCheckedList in deleteChecked; it never opens the entry.
                if (listView.isEditMode()) {
                    if (view instanceof Checkable) {
                        Checkable view2 = (Checkable) view;
                        view2.toggle();
                    }
                } else if (view instanceof CardItem) {
                    // The position is saved before openItem changes currentDir, so the key is
                    // still the directory being left.
                    saveScrollState();
                    openItem((CardItem) view);
                }
            }
        };

        // The return value of showItemMenu decides whether the long press is consumed; cells with
        // no url or a missing file return false.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String s1 = "onClick:" + view;
                if (view instanceof CardItem) {
                    Panel item = ((CardItem) view).getData();
                    return showItemMenu(item);
                }
                return false;
            }
        };

        // List cell: a 38 by 38 cover with a custom placeholder, and titles ellipsized in the
        // middle so both the start and the extension of long names stay visible.
        this.fileItemStyle = new ViewItem(ViewType.CheckedFile.getCode());
        fileItemStyle.putNestedExtra(null, "padding-top", 15);
        fileItemStyle.putNestedExtra(null, "padding-bottom", 15);
        fileItemStyle.putNestedExtra(null, "padding-left", 20);
        fileItemStyle.putNestedExtra(null, "padding-right", 20);
        fileItemStyle.putNestedExtra("cover", "width", 38);
        fileItemStyle.putNestedExtra("cover", "height", 38);
        fileItemStyle.putNestedExtra("cover", "placeholder", "custom");
        fileItemStyle.putNestedExtra("title", "ellipsize", "middle");

        // Grid cell laid out with constraint keys: the cover is centred at the top, the title sits
        // below it and the description below the title, each centred and limited to two and one
        // lines.
        gridItemStyle = new ViewItem(ViewType.ConstraintFour.getCode());
        gridItemStyle.putNestedExtra(null, "padding-bottom", 10);
        gridItemStyle.putNestedExtra("cover", "margin-top", 10);
        gridItemStyle.putNestedExtra("cover", "width", 48);
        gridItemStyle.putNestedExtra("cover", "height", 48);
        gridItemStyle.putNestedExtra("cover", "top_top", "parent");
        gridItemStyle.putNestedExtra("cover", "left_left", "parent");
        gridItemStyle.putNestedExtra("cover", "right_right", "parent");
        gridItemStyle.putNestedExtra("cover", "placeholder", "custom");
        gridItemStyle.putNestedExtra("title", "margin-top", 5);
        gridItemStyle.putNestedExtra("title", "margin-left", 10);
        gridItemStyle.putNestedExtra("title", "margin-right", 10);
        gridItemStyle.putNestedExtra("title", "gravity", "center");
        gridItemStyle.putNestedExtra("title", "top_bottom", "cover");
        gridItemStyle.putNestedExtra("title", "maxLines", 2);
        gridItemStyle.putNestedExtra("desc", "margin-top", 5);
        gridItemStyle.putNestedExtra("desc", "margin-left", 10);
        gridItemStyle.putNestedExtra("desc", "margin-right", 10);
        gridItemStyle.putNestedExtra("desc", "margin-bottom", 10);
        gridItemStyle.putNestedExtra("desc", "gravity", "center");
        gridItemStyle.putNestedExtra("desc", "top_bottom", "title");
        gridItemStyle.putNestedExtra("desc", "maxLines", 1);
        // Adds a 20 by 20 "Check" child with o_id "mark" in the top-right corner of grid cells so
        // checked state shows in grid mode too.
        try {
            JSONObject checkCfg = new JSONObject();
            checkCfg.put("name", "Check");
            checkCfg.put("o_id", "mark");
            checkCfg.put("width", 20);
            checkCfg.put("height", 20);
            checkCfg.put("margin-top", 4);
            checkCfg.put("margin-right", 4);
            checkCfg.put("top_top", "parent");
            checkCfg.put("right_right", "parent");
            gridItemStyle.setChild(checkCfg);
        } catch (Exception e) {
        }

        // emptyStyle and the path strip lookup come after the base configuration.
        super.applyConfig(context, page);

        // Placeholder text fills the whole list area (-1 width and height) and is centred in grey.
        this.emptyStyle = new ViewItem(ViewType.Text.getCode());
        emptyStyle.putNestedExtra(null, "width", -1);
        emptyStyle.putNestedExtra(null, "height", -1);
        emptyStyle.putNestedExtra(null, "gravity", "center");
        emptyStyle.putNestedExtra(null, "textSize", 20);
        emptyStyle.putNestedExtra(null, "textColor", 0xFF777777);

        pathTab = (ScrollItemsView) findViewByKey("path_tab");
        if (pathTab != null) {
            // Breadcrumb taps go straight to openItem without saveScrollState, so leaving a folder
            // this way keeps no position for it.
            pathTab.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof CardItem) {
                        openItem((CardItem) view);
                    }
                }
            });
        }
    }

    @Override
    public void bind(Panel item, int listType, JSONObject options) {
        // With null options nothing is read, currentDir stays null, and loads produce the empty
        // placeholder.
        if (options != null) {
            // A "path" option takes precedence; only when it is absent is the item url query
            // parsed, and only then are chooseType, callback, sort and grid read.
            String dirPath = options.optString("path", null);
            if (dirPath == null) {
                // Example: a query with path, sort=date and grid=true sets the directory, turns on
                // date sorting and starts in grid mode.
                JSONObject model = AppRouter.mergeQueryToJson(item.url, null);
                if (model != null) {
                    dirPath = model.optString("path", null);
                    chooseType = model.optString("chooseType", null);
                    callbackName = model.optString("callback", null);

                    String sortType = model.optString("sort", null);
                    if (sortType != null && "date".equals(sortType)) {
                        sortByDate = true;
                    }
                    isGridView = model.optBoolean("grid", false);
                }
            }
            // The path is url-decoded, and both currentDir and rootDir start at it, so the first
            // load lists the root.
            if (dirPath != null && dirPath.length() > 0) {
                final String path = Uri.decode(dirPath);
                currentDir = new File(path);
                rootDir = currentDir;
                currentDir.isDirectory();
                File sdcardRoot = AppContext.getInstance().getSdcardRoot();
                // String equality on absolute paths: a path with a trailing slash or a different
                // spelling of the same directory does not count as the storage root.
                if (path.equals(AppContext.getInstance().getExternalStorageDir().getAbsolutePath())
                    || (sdcardRoot != null && path.equals(sdcardRoot.getAbsolutePath()))) {
                    isStorageRoot = true;

                    if (getContext() instanceof SceneActivity) {
                        SceneActivity activity = (SceneActivity) getContext();
                        // Without storage permission the page marks the load as pending and asks;
                        // loadPage returns early until loadPageWithCallback receives
                        // "requestFile".
                        if (!PermissionUtil.hasStoragePermission(activity)) {
                            isPermissionPending = true;
                            // Registers request code 801 under the callback name "requestFile"
                            // before asking, so the permission result comes back through
                            // loadPageWithCallback with that name.
                            activity.putRequest(801, null, "requestFile");
                            PermissionUtil.requestStoragePermission(activity, 801);
                        }
                    }

                }
            }
        }
        // The parent bind runs after the fields above are set, so anything it starts already sees
        // the directory and the flags.
        super.bind(item, listType, options);
        // The title is read after super.bind, which is when pageContext is checked for its cache.
        if (pageContext != null && pageContext.cache != null) {
            pageTitle = pageContext.cache.title;
        }
        // 初始化时更新grid_view按钮状态
        if (isGridView) {
            View gridToggle = findViewByKey("grid_view");
            if (gridToggle != null) gridToggle.setSelected(true);
        }
        if (sortByDate) {
            View sortToggle = findViewByKey("sort_date");
            if (sortToggle != null) sortToggle.setSelected(true);
        }
    }

    @Override
    public void loadPage(final int pageNum) {
        // 权限申请中，暂不加载数据
        if (isPermissionPending) return;
        // The style, comparator, grid flag and filter are captured before the worker starts, so a
        // toggle during loading does not change this run. currentDir is captured the same way, and
        // a result for a directory that is no longer current is not shown.
        final ViewItem cellStyle = isGridView ? gridItemStyle : fileItemStyle;
        final Comparator comparator = sortByDate ? dateComparator : nameComparator;
        final boolean grid = isGridView;
        final FileFilter filter = createFileFilter(chooseType);
        final File dir = currentDir;
        // Only page 1 is handled; the whole directory is listed in one pass, so any later page
        // number does nothing.
        if (pageNum == 1) {
            workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    PerfTimer timer = new PerfTimer("listFiles");
                    timer.start();
                    final ArrayList<FeedItem> items = new ArrayList<FeedItem>();
                    if (dir != null && dir.isDirectory()) {
                        // A null filter lists everything; listFiles returns null when the
                        // directory cannot be read, which leads to the empty placeholder.
                        final File[] files = (filter != null) ? dir.listFiles(filter) : dir.listFiles();
                        timer.stop();
                        if (files != null) {
                            // Sorting uses the comparator captured at start, so a sort toggle
                            // during listing waits for its own reload.
                            Arrays.sort(files, comparator);
                            for (File file : files) {
                                Panel item = new Panel();
                                item.title = file.getName();
                                item.template = cellStyle;
                                item.url = file.getAbsolutePath();
                                // Folders get type 18 and the folder icon; openItem keys on 18 to
                                // navigate inside the page instead of opening a file.
                                if (file.isDirectory()) {
                                    item.type = 18L;
                                    item.cover = "@id/" + DrawableIds.filemanager_ic_dir;
                                } else {
                                    item.type = 0L;
                                    // The icon for a file decides its type: the picture icon gives
                                    // 9, the unknown-video icon 4, either music icon 5, the apk
                                    // icon 21 and the zip icon 22; anything else stays 0.
                                    int iconResId = FileTypeIcons.iconForFile(file);
                                    if (iconResId == DrawableIds.filemanager_ic_picture) {
                                        item.type = 9L;
                                    } else if (iconResId == DrawableIds.filemanager_ic_video_unknown) {
                                        item.type = 4L;
                                    } else if (iconResId == DrawableIds.filemanager_ic_contents_music || iconResId == DrawableIds.filemanager_ic_contents_music_mp3) {
                                        item.type = 5L;
                                    } else if (iconResId == DrawableIds.filemanager_ic_contents_apk) {
                                        item.type = 21L;
                                    } else if (iconResId == DrawableIds.filemanager_ic_contents_zip) {
                                        item.type = 22L;
                                    }
                                    item.cover = "@id/" + iconResId;
                                }
                                // Grid cells have one short line, so they get only describeFile;
                                // list cells append the modified date, as "<describeFile> |
                                // <date>".
                                if (grid) {
                                    item.desc = String.format("%s", FileUtils.describeFile(file));
                                } else {
                                    item.desc = String.format("%s | %s", FileUtils.describeFile(file), FileUtils.formatModifiedDate(file));
                                }
                                items.add(item);
                            }
                        }
                    }
                    // The breadcrumb model is built on the worker too, from the captured dir, so
                    // it matches the items it is posted with.
                    final Panel pathModel = buildPathModel(dir, rootDir, pageTitle);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped if the user moved elsewhere while this worker ran; the newer
                            // load posts its own result.
                            if (dir != currentDir) {
                                return;
                            }
                            if (items != null && items.size() > 0) {
                                data.items = items;
                                // The empty placeholder style is removed and the current cell
                                // style registered before loading, so switching between the two
                                // cases or between grid and list renders with the right template.
                                listView.removeCellType(emptyStyle);
                                listView.addCellType(cellStyle);
                                listView.loadItems(data.items, 1);
                                // Restored after loadItems so the positions refer to the new rows.
                                restoreScrollState();
                            } else {
                                // An empty or unreadable directory shows one localized info cell
                                // instead of rows.
                                Panel emptyItem = new Panel();
                                emptyItem.template = emptyStyle;
                                emptyItem.title = PageController.localize("@file_list_empty");
                                listView.addCellType(emptyStyle);
                                listView.setCustomInfoCell(emptyItem);
                                listView.setEmptyVisible(true);
                            }
                            // Title and breadcrumbs refresh on both paths; scrolling the strip to
                            // its end keeps the current crumb in view.
                            updateTitle();
                            if (pathModel != null && pathTab != null) {
                                pathTab.bind(pathModel, 1, null);
                                pathTab.scrollToEnd();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadPageWithCallback(String callback, JSONObject data, LoadListener listener) {
        // The parent handles the callback first; the names below are this page's own actions.
        super.loadPageWithCallback(callback, data, listener);
        if ("requestFile".equals(callback)) {
            // 权限申请结果回调，重新加载文件列表
            JSONArray permissions = data.optJSONArray("permissions");
            if (permissions != null) {
                boolean grant = PermissionUtil.isGrantedJson(permissions, permissions, data.optJSONArray("grantResults"));
                if (grant) {
                    isPermissionPending = false;
                    loadPage(1);
                } else {

                    // On a denial both dialog branches show the same non-cancelable prompt whose
                    // confirm button closes the page; without a SceneActivity the page closes at
                    // once.
                    if (getContext() instanceof SceneActivity) {
                        SceneActivity activity = (SceneActivity) getContext();

                        if (PermissionUtil.shouldShowRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            new AlertDialog.Builder(activity).setTitle(PageController.localize("@req_permission"))
                                .setMessage(PageController.localize("@req_file_permission_tips"))
                                .setPositiveButton(PageController.localize("@confirm"), new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                       dismissParentPage();
                                    }}).setCancelable(false).show();
                        } else {
                            new AlertDialog.Builder(activity).setTitle(PageController.localize("@req_permission"))
                                .setMessage(PageController.localize("@req_file_permission_tips"))
                                .setPositiveButton(PageController.localize("@confirm"), new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dismissParentPage();
                                    }}).setCancelable(false).show();
                        }
                    } else {
                        dismissParentPage();
                    }

                }
            }
        } else if ("switchDisplay".equals(callback)) {
            // The toolbar and edit-bar actions arrive as these callback names and map one to one
            // onto the methods of this class.
            toggleGridView();
        } else if ("switchSort".equals(callback)) {
            toggleSortByDate();
        } else if ("finishChoose".equals(callback)) {
            finishChoose();
        } else if ("createFolder".equals(callback)) {
            createFolder();
        } else if ("pasteFile".equals(callback)) {
            pasteFile();
        } else if ("cancelCopy".equals(callback)) {
            cancelCopy();
        }
    }

    @Override
    public boolean canGoBack() {
        // The parent gets first say; after that, back moves one directory up and reloads, until
        // currentDir equals rootDir and false lets the page close.
        if (super.canGoBack()) {
            return true;
        }
        // Example: root /sdcard, current /sdcard/a/b goes to /sdcard/a, then /sdcard, then back
        // falls through. The parent's saved scroll position is restored when the reload finishes.
        if (currentDir != null && rootDir != null && !currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
            currentDir = currentDir.getParentFile();
            loadPage(1);
            return true;
        }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Top margins are set before super.onMeasure so this pass places the path strip under the
        // action bar and the list under both; the heights are those from the views' most recent
        // measurement.
        LinearLayout actionBar = getActionBar();
        View pathView = findViewByKey("path_tab");
        if (actionBar != null && pathView != null) {
            ViewGroup.LayoutParams lp = pathView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = actionBar.getMeasuredHeight();
            }
            lp = listView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = actionBar.getMeasuredHeight() + pathView.getMeasuredHeight();
            }
        } else if (actionBar != null) {
            // Without a path strip the list sits directly under the action bar.
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = actionBar.getMeasuredHeight();
            }
        }
        // The measure must run after the margin changes so they apply in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public ArrayList<FeedItem> createEditActions() {
        // While a copy or cut is pending, the edit bar shows only Cancel and Paste, whose urls
        // name cancelCopy and pasteFile; otherwise the parent's actions are used.
        if (copySource != null) {
            ArrayList<FeedItem> actions = new ArrayList<FeedItem>();

            FeedItem cancel = new Panel();
            cancel.cover = "@icon/f7_multiply_circle";
            cancel.title = getResources().getString(android.R.string.cancel);
            cancel.url = "method://cancelCopy()";
            actions.add(cancel);

            FeedItem paste = new Panel();
            paste.cover = "@icon/f7_doc_on_doc";
            paste.title = getResources().getString(android.R.string.paste);
            paste.url = "method://pasteFile()";
            actions.add(paste);

            return actions;
        }
        return super.createEditActions();
    }

    /**
     * Deletes the file or folder tree at the item url on a worker thread, then reloads on the main
     * thread.
     */
    public final void deleteItem(final Panel item) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStorageRoot && !Environment.isExternalStorageManager()) {
            //先判断有没有权限
            Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
            ToastUtil.startActivitySafely(getContext(), intent);
            return;
        }

        // isCopying doubles as the busy flag; a second delete, or a delete during another delete,
        // returns without doing anything.
        if (isCopying) return;
        // onWindowFocus(true) sets isCopying and passes the state to the parent; the posted
        // runnable resets it to false when the work is done.
        onWindowFocus(true);
        workerPool.execute(new Runnable() {
            @Override
            public void run() {
                // An exception is swallowed, but the reload is still posted, so the list shows
                // whatever is left on disk.
                try {
                    File file = new File(item.url);
                    FileUtils.deleteRecursive(file);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onWindowFocus(false);
                        reload();
                    }
                });
            }
        });
    }

    /**
     * isCut chooses move over copy when pasting; both copyItem and cutItem set it and cancelCopy
     * clears it.
     */
    public boolean isCut;
    /**
     * Only written through onWindowFocus, and checked before the two delete paths start.
     */
    public boolean isCopying;

    @Override
    public void onWindowFocus(boolean focus) {
        // The flag is written before the parent is told, so the delete guards see it at once.
        isCopying = focus;
        super.onWindowFocus(focus);
    }

    @Override
    public void deleteChecked() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStorageRoot && !Environment.isExternalStorageManager()) {
            //先判断有没有权限
            Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
            ToastUtil.startActivitySafely(getContext(), intent);
            return;
        }

        if (isCopying) return;
        // The checked cells come from edit-mode taps; an empty selection returns before the busy
        // flag is set.
        final ArrayList<FeedItem> checked = listView.getCheckedList();
        if (checked.size() == 0) return;
        onWindowFocus(true);
        workerPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Items without a url are skipped; an exception stops the loop, so later items
                    // are left in place, and the reload below still runs.
                    for (FeedItem item : checked) {
                        if (item.url != null) {
                            File file = new File(item.url);
                            FileUtils.deleteRecursive(file);
                        }
                    }
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onWindowFocus(false);
                        reload();
                    }
                });
            }
        });
    }

    /**
     * Returns false, so the long press is not consumed, when the item has no url or its file no
     * longer exists.
     */
    public final boolean showItemMenu(final Panel item) {
        if (item == null || item.url == null) {
            return false;
        }
        File file = new File(item.url);
        if (!file.exists()) {
            return false;
        }
        ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.build();
        actionSheet.setCancelable(true);
        actionSheet.setCanceledOnTouchOutside(false);
        actionSheet.setDefaultItemStyle(new ActionSheet.TextStyle("#000000", 16));
        actionSheet.setCancelStyle(new ActionSheet.TextStyle("#ff0000", 18));
        // The branches pair index 1 through 8 with the eight items in the order they are added
        // below; reordering the addItem calls needs the same change here.
        actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int index, ActionSheet.ActionSheetItem menuItem) {
                if (index == 1) {
                    PageController.openItem(getContext(), item);
                } else if (index == 2) {
                    showFileDetail(getContext(), item);
                } else if (index == 3) {
                    copyItem(item);
                } else if (index == 4) {
                    cutItem(item);
                } else if (index == 5) {
                    renameItem(item);
                } else if (index == 6) {
                    deleteItem(item);
                } else if (index == 7) {
                    // "More" enters multi-select edit mode, except while a copy or cut is pending,
                    // when the edit bar is showing Paste and Cancel.
                    if (copySource != null) {
                        return;
                    }
                    setEditModeEnabled(true);
                } else if (index == 8) {
                    Context context = getContext();
                    // A non-null result from saveToDownloads counts as success and picks the
                    // success snackbar text.
                    String tipKey = (SystemApi.DownloadSaver.saveToDownloads(item.url) != null) ? "@download_success" : "@download_fail";
                    SnackbarUtils.showDefault(context, PageController.localize(tipKey));
                }
            }
        });
        // The order of these calls sets the indexes handled above: share, detail, copy, cut,
        // rename, delete, more, save to downloads.
        actionSheet.addItem(PageController.localize("@share"));
        actionSheet.addItem(PageController.localize("@detail"));
        actionSheet.addItem(getContext().getString(android.R.string.copy));
        actionSheet.addItem(getContext().getString(android.R.string.cut));
        actionSheet.addItem(PageController.localize("@rename"));
        actionSheet.addItem(PageController.localize("@delete"));
        actionSheet.addItem(PageController.localize("@more"));
        actionSheet.addItem(PageController.localize("@save_to_download"));
        actionSheet.show();
        return true;
    }

    /**
     * The file picked by copy or cut; it is held while the user browses, so paste puts it in
     * whichever directory is current then.
     */
    public File copySource;

    /**
     * Only records the source and shows the bars with Paste and Cancel; nothing is copied until
     * pasteFile runs.
     */
    public final void copyItem(Panel item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStorageRoot && !Environment.isExternalStorageManager()) {
            //先判断有没有权限
            Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
            ToastUtil.startActivitySafely(getContext(), intent);
            return;
        }
        copySource = new File(item.url);
        isCut = false;
        showBars();
    }

    public final void cutItem(Panel item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStorageRoot && !Environment.isExternalStorageManager()) {
            //先判断有没有权限
            Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
            ToastUtil.startActivitySafely(getContext(), intent);
            return;
        }
        copySource = new File(item.url);
        isCut = true;
        showBars();
    }

    /**
     * With no source, only the bars are hidden. Otherwise the copy or move starts with its own
     * progress dialog, which clears the source when it finishes or is cancelled.
     */
    public final void pasteFile() {
        if (copySource == null) {
            hideBars();
            return;
        }
        // The target keeps the source's name inside currentDir, e.g. /sdcard/a/x.jpg pasted in
        // /sdcard/b becomes /sdcard/b/x.jpg.
        File targetFile = new File(currentDir, copySource.getName());
        copyOrMoveFile(getContext(), copySource, targetFile, isCut);
    }

    /**
     * Called by the edit-bar Cancel, by the progress dialog's cancel button, and by CopyCallback
     * when an operation ends.
     */
    public final void cancelCopy() {
        copySource = null;
        isCut = false;
        hideBars();
    }

    /**
     * The dialog starts with the current title; only result code 10001 with a non-empty String
     * renames.
     */
    public final void renameItem(final Panel item) {
        FormViews.showSimpleDialog(getContext(), PageController.localize("@rename"), item.title, new ResultCallback() {
            @Override
            public void onResult(int code, String message, Object result) {
                if (code == 10001 && result instanceof String) {
                    String newName = (String) result;
                    if (newName.length() > 0) {
                        File file = new File(item.url);
                        String oldPath = item.url;
                        if (file.exists()) {
                            // The new name stays in the same parent folder; a name holding
                            // separators resolves relative to that folder.
                            File newFile = new File(file.getParentFile(), newName);
                            if (file.renameTo(newFile)) {
                                item.title = newName;
                                item.url = newFile.getAbsolutePath();
                                // On success only this row is updated, title and url together,
                                // instead of reloading the whole list; a false renameTo leaves
                                // everything unchanged.
                                listView.updateItem(item, Boolean.valueOf(true), true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared instances chosen in loadPage by sortByDate and handed to Arrays.sort on the worker.
     */
    public ModifiedTimeComparator dateComparator = new ModifiedTimeComparator();
    public NameComparator nameComparator = new NameComparator();

    /**
     * Only "dir" gives a filter, which lists directories alone; null, empty or any other value
     * returns null and loadPage lists every entry.
     */
    public static FileFilter createFileFilter(String chooseType) {
        if (chooseType == null || chooseType.length() == 0) {
            return null;
        }
        if ("dir".equals(chooseType)) {
            return new DirectoryFilter();
        }
        return null;
    }

    /**
     * Static, so it uses only the item and the file on disk: it shows a bottom sheet with icon,
     * name, size, type, modified date and absolute path. Nothing is shown for a missing file.
     */
    public static void showFileDetail(Context context, Panel item) {
        if (item == null || item.url == null) return;
        final File file = new File(item.url);
        if (!file.exists()) {
            return;
        }

        // A full-width frame holds a white rounded vertical column; the rows below are added to
        // that column in display order.
        ViewItem frameCell = new ViewItem("Frame");
        frameCell.putNestedExtra(null, "width", -1);
        frameCell.putNestedExtra(null, "height", 2);
        FrameLayout dialogRoot = new ItemListView2(context, frameCell);
        ViewItem dialogCell = new ViewItem("Linear");
        dialogCell.putNestedExtra(null, "width", -1);
        dialogCell.putNestedExtra(null, "background-color", "#ffffff");
        dialogCell.putNestedExtra(null, "orientation", "vertical");
        dialogCell.putNestedExtra(null, "radius", 10);
        dialogCell.putNestedExtra(null, "padding", 20);
        ItemListView dialogContent = new ItemListView(context, dialogCell);
        dialogRoot.addView(dialogContent);

        ViewItem textCell = new ViewItem("Text");
        textCell.putNestedExtra(null, "width", -1);
        textCell.putNestedExtra(null, "gravity", "center_horizontal");
        textCell.putNestedExtra(null, "textStyle", "bold");
        textCell.putNestedExtra(null, "textSize", 16);
        TextView title = new HtmlTextView(context, textCell);
        title.setText(PageController.localize("@detail"));
        dialogContent.addView(title);

        ViewItem fileCell = new ViewItem("File");
        fileCell.putNestedExtra(null, "height", 60);
        fileCell.putNestedExtra("cover", "width", 38);
        fileCell.putNestedExtra("cover", "height", 38);
        fileCell.putValue("divider", false);
        ListItemView picture = new ListItemView(context, fileCell);
        Panel iconItem = new Panel();
        iconItem.cover = item.cover;
        iconItem.title = item.title;
        picture.bind(iconItem, 1, null);
        picture.setClickable(false);
        dialogContent.addView(picture);

        ViewItem infoCell = new ViewItem("Text");
        infoCell.putNestedExtra(null, "height", -2);
        infoCell.putNestedExtra(null, "margin-top", 5);
        infoCell.putNestedExtra(null, "margin-bottom", 5);
        infoCell.putNestedExtra(null, "textSize", 12);
        final HtmlTextView size = new HtmlTextView(context, infoCell);
        // Summing a tree can be slow, so the label first shows just the size caption and is filled
        // in from a pool thread through the main handler.
        if (file.isDirectory()) {
            size.setText(PageController.localize("@size"));
            AppContext.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final long v = FileUtils.getDirectorySize(file);
                    AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            size.setText(PageController.localize("@size") + "  " + FileUtils.formatBinarySize(v));
                        }
                    });
                }
            });
        } else {
            String sizeDesc = PageController.localize("@size") + "  " + FileUtils.formatBinarySize(file.length());
            // Pixel size is added only for items typed 9 in loadPage; an image that fails to
            // decode gets no size.
            if (item.type == 9L) {
                Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
                // 无法解码的图片不显示尺寸
                if (photo != null) {
                    int width = photo.getWidth();
                    int height = photo.getHeight();
                    // The bitmap is decoded only to read its size and is recycled right away.
                    photo.recycle();
                    // Example: a 1920 by 1080 photo appends "    1920x1080px" after the byte size.
                    String dimension = String.format("    %sx%spx", width, height);
                    sizeDesc += dimension;
                }
            }
            size.setText(sizeDesc);
        }
        dialogContent.addView(size);
        final HtmlTextView type = new HtmlTextView(context, infoCell);
        // The type label comes from the item's stored type, so it matches the classification made
        // when the list was built.
        type.setText(PageController.localize("@type") + "  " + ItemType.getLocalizedName((int) item.type));
        dialogContent.addView(type);
        final HtmlTextView date = new HtmlTextView(context, infoCell);
        date.setText(PageController.localize("@date") + "  " + TimeUtils.formatDateTime(file.lastModified(), null));
        dialogContent.addView(date);
        final HtmlTextView path = new HtmlTextView(context, infoCell);
        path.setText(PageController.localize("@path") + "  " + file.getAbsolutePath());
        dialogContent.addView(path);

        // Opened at the bottom; a touch outside closes it.
        DialogController dialog = DialogController.create(context, dialogRoot);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_BOTTOM);
    }

    /**
     * Receives progress from a FileUtils copy or move on the single worker thread and relays it to
     * the dialog views through the main handler. Completion clears the page's pending copy through
     * cancelCopy.
     */
    public static class CopyCallback implements FileUtils.FileOperationListener {
        public final PageFileList parent;
        public final CircleProgress progressBar;
        public final HtmlTextView statusText;
        public final DialogController dialog;
        /**
         * Both are set in onTotal; lastUpdate drives the one-second throttle and startTime the
         * speed average.
         */
        public long lastUpdate;
        public long startTime;
        /**
         * Set from the dialog's cancel button and read back through isCancelled by the file
         * operation.
         */
        public boolean cancelled;
        /**
         * Holds the latest error; onComplete uses it to choose the failure path.
         */
        public String errorMessage;

        public CopyCallback(PageFileList parent, CircleProgress progressBar, HtmlTextView statusText, DialogController dialog) {
            this.parent = parent;
            this.progressBar = progressBar;
            this.statusText = statusText;
            this.dialog = dialog;
        }

        @Override
        public void onTotal(long total) {
            // Starts the clock for both the throttle and the average speed.
            lastUpdate = startTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(File src, File dst, long done, long total) {
            // With an unknown or zero total, nothing is drawn, which also avoids dividing by zero.
            if (total > 0) {
                // Example: 50 MB done of 200 MB gives 25.
                final int progress = (int) (done * 100 / total);
                long now = System.currentTimeMillis();
                // UI updates are limited to one per second or so, however often the copy reports
                // progress.
                if (now - lastUpdate > 1000) {
                    lastUpdate = now;
                    long time = now - startTime;
                    // lastUpdate is never below startTime, so passing the check above means time
                    // is over 1000 ms and the division is safe. Example: 10,000,000 bytes after
                    // 2000 ms gives 5,000,000 bytes per second.
                    final long speed = done * 1000 / time;
                    final String fileName = dst.getName();
                    AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            statusText.setText(FileUtils.formatBinarySize(speed) + "/s " + fileName);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Only the message is kept; the outcome is decided in onComplete.
            errorMessage = e.getLocalizedMessage();
        }

        @Override
        public void onComplete(String message) {
            // On failure the dialog stays open with the error text and only the pending copy is
            // cleared; on success the dialog closes, the pending copy is cleared and the list
            // reloads to show the new file.
            if (errorMessage != null) {
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(errorMessage);
                        parent.cancelCopy();
                    }
                });
            } else {
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        parent.cancelCopy();
                        parent.reload();
                    }
                });
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Builds a non-cancelable bottom dialog with a title, a circular progress bar, a status line
     * and a cancel button, then runs the copy or move on the app's single-thread executor.
     */
    public void copyOrMoveFile(Context context, final File src, final File dst, final boolean move) {
        ViewItem frameCell = new ViewItem("Frame");
        frameCell.putNestedExtra(null, "width", -1);
        frameCell.putNestedExtra(null, "height", 2);
        FrameLayout dialogRoot = new ItemListView2(context, frameCell);
        ViewItem dialogCell = new ViewItem("Linear");
        dialogCell.putNestedExtra(null, "width", -1);
        dialogCell.putNestedExtra(null, "background-color", "#ffffff");
        dialogCell.putNestedExtra(null, "orientation", "vertical");
        dialogCell.putNestedExtra(null, "gravity", "center_horizontal");
        dialogCell.putNestedExtra(null, "radius", 10);
        dialogCell.putNestedExtra(null, "padding", 20);
        ItemListView dialogContent = new ItemListView(context, dialogCell);
        dialogRoot.addView(dialogContent);

        ViewItem textCell = new ViewItem("Text");
        textCell.putNestedExtra(null, "textStyle", "bold");
        textCell.putNestedExtra(null, "textSize", 16);
        TextView title = new HtmlTextView(context, textCell);
        title.setText(PageController.localize("@copying"));
        dialogContent.addView(title);

        final CircleProgress circleProgress = new CircleProgress(context);
        circleProgress.setProgressTextVisibility(CircleProgress.TextVisibility.Invisible);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lyParams.topMargin = ScreenUtils.dp2px(25.0F);
        dialogContent.addView(circleProgress, lyParams);

        ViewItem infoCell = new ViewItem("Text");
        infoCell.putNestedExtra(null, "textSize", 12);
        infoCell.putNestedExtra(null, "textColor", "#ffA3A3A3");
        final HtmlTextView size = new HtmlTextView(context, infoCell);
        lyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lyParams.topMargin = ScreenUtils.dp2px(5.0F);
        lyParams.bottomMargin = ScreenUtils.dp2px(25.0F);
        dialogContent.addView(size, lyParams);

        ViewItem rowCell = new ViewItem("Linear");
        LinearLayout row = new ItemListView(context, rowCell);
        dialogContent.addView(row);

        ViewItem buttonCell = new ViewItem("Button");
        buttonCell.putNestedExtra(null, "textColor", 0xff333333);
        buttonCell.putNestedExtra(null, "background", "#ffffff border(#f5f7fb) radius(15)");
        TextView cancel = new TextButton(context, buttonCell);
        cancel.setText(PageController.localize("@cancel"));
        row.addView(cancel);

        // The dialog is shown before work starts so the first progress post has views to update.
        final DialogController dialog = DialogController.create(context, dialogRoot);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_BOTTOM);
        // One callback per operation; it holds the dialog so it can close it on success.
        final CopyCallback callback = new CopyCallback(this, circleProgress, size, dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel flags the callback, closes the dialog and drops the pending source at
                // once, without waiting for the worker to stop.
                callback.cancel();
                dialog.dismiss();
                cancelCopy();
            }
        });
        // A single-thread executor runs queued operations one after another, never in parallel.
        AppContext.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (move) {
                    FileUtils.moveFile(src, dst, callback);
                } else {
                    FileUtils.copyTo(src, dst, callback);
                }
            }
        });
    }

    /**
     * Folders, typed 18, are browsed in this page by replacing currentDir and loading page 1.
     * Everything else is routed by extension to an in-app page or an external viewer.
     */
    public final void openItem(CardItem view) {
        FeedItem item = view.getData();
        if (item.type == 18L) {
            currentDir = new File(item.url);
            loadPage(1);
        } else {
            String uri = null;

            String ext = FileUtils.getUrlExtension(item.url);
            // The type from the extension picks the in-app viewer: 9, 4 and 5 go to PageViewer.
            int type = ItemType.fromExtension(ext);
            if ("mht".equals(ext)) {
                uri = String.format("appara://page?url=%s&page_name=PageWeb", Uri.encode("file://" + item.url));
            } else if ("json".equals(ext)) {
                uri = String.format("appara://page?url=%s&page_name=PageWeb", Uri.encode("file://" + item.url));
            } else if (type == 9) {
                uri = String.format("appara://page?url=%s&page_name=PageViewer", Uri.encode("file://" + item.url));
            } else if (type == 4 || type == 5) {
                uri = String.format("appara://page?url=%s&page_name=PageViewer", Uri.encode("file://" + item.url));
            } else {
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        // The authority is the package name plus ".appara.fileprovider";
                        // getUriForFile needs it to match the provider the app registers.
                        String authority = getContext().getPackageName() + ".appara.fileprovider";
                        Uri contentUri = BLFileProvider.getUriForFile(getContext(), authority, new File(item.url));
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        intent.setDataAndType(contentUri, mime);
                        ToastUtil.startActivitySafely(getContext(), intent);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        intent.setDataAndType(Uri.parse("file://" + item.url), mime);
                        getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure, such as a file outside the provider's paths or no matching app,
                    // becomes a toast with the exception message.
                    ToastUtil.show(getContext(), e.getLocalizedMessage());
                }
            }
            // Only the in-app branches set uri; the intent branch has already started its
            // activity.
            if (uri != null) {
                CellHelper.openScheme(getContext(), uri, (JSONObject) null);
            }
        }
    }

}
