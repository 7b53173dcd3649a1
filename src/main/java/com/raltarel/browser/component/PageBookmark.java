package com.raltarel.browser.component;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import app.ui.widget.SnackbarUtils;

import app.browser.bookmark.BookmarkUtils;
import app.common.FileUtils;
import app.common.PerfTimer;
import app.common.ResultCallback;
import app.common.TimeUtils;
import app.core.AppContext;
import app.core.ObserverHandler;
import app.menu.FormViews;
import app.common.log.Logger;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ToastUtil;
import app.bridge.system.SystemApi;
import app.feed.item.ActionButtonsView;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView;
import app.feed.item.ItemListView2;
import app.feed.item.StyledLinearView;
import app.feed.item.TextItemView;
import app.json.JsonBuilder;
import app.expression.LinkTarget;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.scene.ContentScene;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.cell.helper.PageView;
import app.cell.helper.PageWeb;
import app.dialog.DialogController;
import com.bytedance.scene.Scene;
import app.listener.PositionListener;
import app.listener.ResultListener;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * List page for bookmarks. currentItem selects the folder shown (null is the root),
 * pageContext.filter holds the same folder id as a string, and drag, cut/paste, import and
 * export all end by reloading the list.
 */
public class PageBookmark extends PageListView {

    /**
     * Set only when the page's "float_bar" view is an ActionButtonsView, and null otherwise; the
     * tap handler checks for null. While the bar is open, the next item tap does nothing but close
     * it.
     */
    public ActionButtonsView floatBar;
    /**
     * Bookmarks waiting to be pasted, or null when nothing is cut. cutCheckedItems and
     * addCopiedItem both append, so cuts add up until pasteItems or clearCopyState drops the whole
     * list; the same item cut twice appears twice.
     */
    public ArrayList<FeedItem> copiedItems;
    /**
     * True while a cut is pending; it switches createEditActions to the cancel/paste pair and
     * makes back cancel the cut once no parent folder is left to climb to.
     */
    public boolean copying;
    /**
     * Mirrors the last onWindowFocus argument. Both delete paths call onWindowFocus(true) before
     * starting and onWindowFocus(false) when done, so a second delete request in between returns
     * at once instead of queueing.
     */
    public boolean deleting;
    /**
     * Text cell template built in applyConfig and used for the placeholder row when the first page
     * of a folder comes back empty.
     */
    public ViewItem emptyCell;
    /**
     * First visible position per folder, keyed by folder id with -1 for the root; nothing in this
     * class removes entries, so any folder visited before can be returned to at its old place.
     */
    public HashMap<Long, Integer> savedPositions = new HashMap<>();
    /**
     * Scroll offset of that first visible row, with the same keys; in this class both maps are
     * only written together in saveScrollPosition, so a key present in one is present in the
     * other.
     */
    public HashMap<Long, Integer> savedOffsets = new HashMap<>();
    /**
     * Long-press action sheet currently shown, if any; a drag step dismisses it and sets this back
     * to null.
     */
    public ActionSheet popupMenu;
    /**
     * Drives drag-to-reorder on listView; its callback keeps the state of one gesture and writes
     * the new order once, when the item is released.
     */
    public ItemTouchHelper dragHelper;

    public Panel currentItem;

    public PageBookmark(Context context, ViewItem viewInfo) {
        super(context, viewInfo);

        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // State for one drag gesture: onMove can run many times while the item passes other
            // rows, and clearView commits only the final step before clearing these fields.
            private boolean moved;
            private FeedItem fromItem;
            private FeedItem toItem;
            // 2 when the last step moved toward a higher index, 1 when toward a lower one;
            // updateItemOrder reads it to choose which side of the target's time to take.
            private int moveDirection;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                // GridLayoutManager is tested first because it extends LinearLayoutManager; in the
                // reverse order a grid would match the linear branch and only drag vertically.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // 15 is UP|DOWN|LEFT|RIGHT (1+2+4+8), so grid items can move in all four
                    // directions.
                    dragFlags = 15;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    // 3 is UP|DOWN: a vertical list only reorders up and down.
                    dragFlags = 3;
                } else {
                    // Any other layout manager gets no movement flags, so dragging is off there.
                    return 0;
                }
                // Swipe flags are 0, so ItemTouchHelper never starts a swipe and onSwiped stays
                // empty.
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
            }

            @Override
            public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
                // The dragged view must travel half of its own size over a neighbour before
                // ItemTouchHelper counts a move.
                return 0.5f;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                // The long-press menu is closed on the first move step so it does not stay open
                // over a list that is being reordered.
                if (popupMenu != null) {
                    popupMenu.dismiss();
                    popupMenu = null;
                }

                // listView's list is reordered in place, and the adapter is then told about the
                // same change with notifyItemMoved so the rows match the data.
                ArrayList<FeedItem> dataList = listView.getList();
                int oldIndex = viewHolder.getAdapterPosition();
                int newIndex = target.getAdapterPosition();
                // item1 is the dragged bookmark and item2 the one that held the target slot; both
                // are read before the swaps shift them.
                final FeedItem item1 = dataList.get(oldIndex);
                final FeedItem item2 = dataList.get(newIndex);
                // Adjacent swaps carry the dragged item forward and move every item between back
                // by one. Example [A,B,C,D] from 0 to 2: swap 0,1 gives [B,A,C,D], swap 1,2 gives
                // [B,C,A,D]; item2 is C and the direction is 2.
                if (oldIndex < newIndex) {
                    moveDirection = 2;
                    for (int index = oldIndex; index < newIndex; index++) {
                        Collections.swap(dataList, index, index + 1);
                    }
                } else {
                    // Moving toward index 0: [A,B,C,D] from 3 to 1 swaps 3,2 then 2,1, giving
                    // [A,D,B,C]; item2 is B and the direction is 1.
                    moveDirection = 1;
                    for (int index = oldIndex; index > newIndex; index--) {
                        Collections.swap(dataList, index, index - 1);
                    }
                }

                // Each step overwrites toItem and moveDirection, so after a long drag only the
                // last row passed and the last direction reach updateItemOrder.
                moved = true;
                fromItem = item1;
                toItem = item2;

                recyclerView.getAdapter().notifyItemMoved(oldIndex, newIndex);
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // clearView runs at the end of every gesture; the moved flag keeps a press and
                // release with no move from writing anything.
                super.clearView(recyclerView, viewHolder);
                if (moved) {
                    updateItemOrder(fromItem, toItem, moveDirection);

                    // Reset so the next gesture does not reuse this one's items.
                    moved = false;
                    fromItem = null;
                    toItem = null;
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        // Attaching hooks the callback above into listView's touch handling, which is what makes
        // the rows draggable.
        dragHelper.attachToRecyclerView(listView);

        // The bar is optional in the view config; it is made non-clickable only when it exists.
        CardItem itemView = findViewByKey("float_bar");
        if (itemView instanceof ActionButtonsView) {
            floatBar = (ActionButtonsView) itemView;
            floatBar.setClickable(false);
        }
    }

    /**
     * Static accessor DeleteItemTask uses to reach this page's handler, the same one
     * deleteChecked, import and export post their results to.
     */
    public static ObserverHandler messengerOf(PageBookmark bookmark) {
        return bookmark.handler;
    }

    /**
     * Static setter DeleteItemCallback uses to reset refreshMode, 0 after a single delete; it
     * returns the mode it was given.
     */
    public static int setRefreshMode(PageBookmark bookmark, int mode) {
        bookmark.refreshMode = mode;
        return mode;
    }

    /**
     * Persists a drag by giving the dragged item a time one unit beyond the target's: with a
     * target time of 1000, a move toward higher indexes gives 999 and a move toward lower ones
     * gives 1001. No other bookmark's time is changed.
     */
    public final void updateItemOrder(FeedItem fromItem, FeedItem toItem, int moveDirection) {
        // A null item, or a dragged item equal to the target, leaves stored times as they are.
        if (fromItem == null || toItem == null) {
            return;
        }
        if (fromItem == toItem) {
            return;
        }
        long newTime;
        if (moveDirection == 2) {
            newTime = (toItem.update_time - 1);
        } else {
            newTime = (toItem.update_time + 1);
        }
        // The item in memory is updated along with storage, so the list already shown agrees with
        // what BookmarkUtils stores.
        fromItem.update_time = newTime;
        BookmarkUtils.updateBookmarkTime(fromItem.id, newTime);
    }

    @Override
    public void onDataLoaded(int curPage, Object data) {
        super.onDataLoaded(curPage, data);
        // Only the first page decides between the empty placeholder and the scroll restore; later
        // pages leave both alone.
        if (curPage == 1) {
            if (data instanceof Panel) {
                Panel feedDao = (Panel) data;
                ArrayList<FeedItem> dataList = feedDao.items;
                // A null or empty item list replaces the rows with one info cell, built from
                // emptyCell and showing the localized "@list_empty" text; emptyCell is registered
                // as a cell type first.
                if (dataList == null || dataList.size() == 0) {
                    Panel feed = new Panel();
                    feed.template = emptyCell;
                    feed.title = PageController.localize("@list_empty");
                    listView.addCellType(emptyCell);
                    listView.setCustomInfoCell(feed);
                    listView.setEmptyVisible(true);
                } else {
                    // Non-empty folder: scroll back to where this folder was left, if
                    // saveScrollPosition stored a place for it.
                    restoreScrollPosition();
                }
            }
        }
    }

    @Override
    public ArrayList<FeedItem> createEditActions() {
        // While a cut is pending the bar offers only cancel and paste; otherwise it offers delete,
        // cut and select-all for the checked rows. cancelCopy, pasteItem and cutList are names
        // loadPageWithCallback handles here, and the other two fall through to super there.
        if (copying) {
            ArrayList<FeedItem> dataList = new ArrayList<>();
            FeedItem feed = new Panel();
            feed.cover = "@icon/f7_multiply_circle";
            feed.title = getResources().getString(android.R.string.cancel);
            feed.url = "method://cancelCopy()";
            dataList.add(feed);
            feed = new Panel();
            feed.cover = "@icon/f7_doc_on_doc";
            feed.title = getResources().getString(android.R.string.paste);
            feed.url = "method://pasteItem()";
            dataList.add(feed);
            return dataList;
        } else {
            ArrayList<FeedItem> dataList = new ArrayList<>();
            FeedItem feed = new Panel();
            feed.cover = "@icon/f7_trash_circle";
            feed.title = PageController.localize("@delete");
            feed.url = "method://deleteCheckedItems()";
            dataList.add(feed);
            feed = new Panel();
            feed.cover = "@icon/f7_scissors_alt";
            feed.title = PageController.getResString(android.R.string.cut);
            feed.url = "method://cutList()";
            dataList.add(feed);
            feed = new Panel();
            feed.cover = "@icon/f7_checkmark_alt_circle";
            feed.title = getResources().getString(android.R.string.selectAll);
            feed.url = "method://toggleAll()";
            dataList.add(feed);
            return dataList;
        }
    }

    /**
     * An empty selection returns before edit mode is left, so the user stays in selection.
     * Otherwise the checked rows are appended to any earlier cut, and copying is set before
     * showBars so that createEditActions returns the cancel/paste pair when next asked.
     */
    public final void cutCheckedItems() {
        ArrayList<FeedItem> dataList = listView.getCheckedList();
        if (dataList.size() == 0) {
            return;
        }
        setEditMode(false, false);
        if (copiedItems == null) {
            copiedItems = new ArrayList<>();
        }
        copiedItems.addAll(dataList);
        copying = true;
        showBars();
    }

    /**
     * With nothing cut, only the bars are hidden. Otherwise every cut item moves into the folder
     * on screen, with -1 standing for the root as in the scroll maps; then the cut is cleared and
     * the list is reloaded to show the moved rows.
     */
    public final void pasteItems() {
        if (copiedItems == null) {
            hideBars();
            return;
        }
        long folderId;
        if (currentItem != null) {
            folderId = currentItem.id;
        } else {
            folderId = -1;
        }
        BookmarkUtils.moveBookmarks(copiedItems, folderId);
        clearCopyState();
        reload();
    }

    /**
     * Drops the list itself rather than emptying it, so the next cut starts a new one; cancel,
     * paste and back all end a cut through here.
     */
    public final void clearCopyState() {
        copiedItems = null;
        copying = false;
        hideBars();
    }

    @Override
    public void deleteChecked() {
        // Another delete is still running while deleting is true; this request is dropped, not
        // queued.
        if (deleting) {
            return;
        }
        final ArrayList<FeedItem> dataList = listView.getCheckedList();
        int size = dataList.size();
        // Nothing checked: no flag changes and no worker task starts.
        if (size == 0) {
            return;
        }
        // refreshMode is held at 3, and onWindowFocus(true) sets deleting, until the posted
        // Runnable sets them back to 0 and false.
        refreshMode = 3;
        onWindowFocus(true);
        // The delete runs on workerPool with the list captured above; its completion is posted to
        // handler so the flag reset and reload happen there, not on the worker.
        workerPool.execute(new Runnable() {

            @Override
            public void run() {
                BookmarkUtils.deleteBookmarks(dataList);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Unlike a single-item delete, this path reloads the whole list instead of
                        // removing rows one by one.
                        onWindowFocus(false);
                        refreshMode = 0;
                        reload();
                    }
                });
            }
        });
    }

    /**
     * Runtime permission exists only from API 23 (M); below that, or when the context is not an
     * Activity, the file is written at once.
     */
    public final void exportBookmarks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext() instanceof Activity) {
                //申请闪存写入权限
                boolean hasPer = PermissionUtil.hasStoragePermission((Activity) getContext());
                // Without permission, WRITE_EXTERNAL_STORAGE is requested through the scene's
                // navigation with request code 801 and the method returns; the export goes on only
                // from the grant callback. With no scene root nothing is requested and nothing is
                // exported.
                if (!hasPer) {
                    Scene host = LinkTarget.getSceneRoot(getContext());
                    if (host != null) {
                        host.getNavigationScene().requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                801,
                                new PositionListener() {

                                    @Override
                                    public void onPositions(int[] grantPositions) {
                                        // Granted: write the file now. Otherwise the localized
                                        // "@req_permission_deny" snackbar shows and no file is
                                        // written.
                                        if (PermissionUtil.isGranted(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                grantPositions)) {
                                            writeExportFile();
                                        } else {
                                            //权限申请被拒绝
                                            SnackbarUtils.show(PageBookmark.this.getContext(), PageController.localize("@req_permission_deny"));
                                        }
                                    }
                                });
                    }
                    return;
                }
            }
        }
        // Reached when permission is not needed or is already held.
        writeExportFile();
    }

    /**
     * Builds the export HTML on a worker thread and writes it through MediaStore as
     * browser_bookmarks_<yyyy_MM_dd_HH_mm_ss>.html. A count above zero reports success; anything
     * else, including -3 for a failed copy, reports failure. An exception also reports
     * failure.
     */
    public final void writeExportFile() {
        // Building the HTML, inserting the MediaStore row and copying the stream all run on
        // workerPool; only the snackbar is posted back to handler.
        workerPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Context context = AppContext.getContext();
                    // When result.html is null no file is written, fullName stays null, and
                    // result.count alone decides which message is shown.
                    BookmarkUtils.ExportResult result = BookmarkUtils.exportBookmarks(context);
                    String fullName = null;
                    if (result.html != null) {
                        ContentValues values = new ContentValues();
                        // One timestamp feeds both the path text and the display name, so the two
                        // names match.
                        String suffix = TimeUtils.formatDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss");
                        String fileName = String.format("browser_bookmarks_%s.html", suffix);
                        // fullName is only shown in the success message; the MediaStore row itself
                        // gets just DISPLAY_NAME in the "external" files collection.
                        fullName = String.format("%s/%s",
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), fileName);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("browser_bookmarks_%s.html", suffix));
                        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                        OutputStream is = context.getContentResolver().openOutputStream(uri);
                        // The HTML is encoded as UTF-8 bytes and copied into the stream opened for
                        // the new row; a false result from copyStream turns the count into a
                        // failure.
                        boolean complete = FileUtils.copyStream(new ByteArrayInputStream(result.html.getBytes("utf-8")), is);
                        if (!complete) {
                            result.count = -3;
                        }
                    }
                    // Example: a count of 12 shows "@export_bookmark @success", then "@res_info"
                    // formatted with 12, then the path on a second line.
                    final int count = result.count;
                    final String exportPath = fullName;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (count > 0) {
                                String filesName = String.format(PageController.localize("@res_info"), count);
                                String message = String.format(
                                        "%s %s %s\n%s", PageController.localize("@export_bookmark"),
                                        PageController.localize("@success"), filesName, exportPath);
                                SnackbarUtils.show(PageBookmark.this.getContext(), message);
                            } else {
                                String prefix = PageController.localize("@export_bookmark");
                                String msg = PageController.localize("@fail");
                                String message = String.format("%s %s", prefix, msg);
                                SnackbarUtils.show(PageBookmark.this.getContext(), message);
                            }
                            // The count is logged on both the success and the failure branch, so
                            // -3 and other failures are logged too.
                            Logger.log("EXPORT_B", "" + count);
                        }
                    });
                } catch (Throwable e) {
                    // Any throwable, from the export, the insert or the stream copy, ends in the
                    // same failure snackbar; nothing is logged on this path.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String message = String.format("%s %s", PageController.localize("@export_bookmark"),
                                    PageController.localize("@fail"));
                            SnackbarUtils.show(PageBookmark.this.getContext(), message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the system document picker filtered to text/html with request code 12345, then asks
     * how to import the picked file. Cancelling either step imports nothing. With no scene root
     * nothing opens, and exceptions while starting are swallowed.
     */
    public final void importBookmarks() {
        try {
            Scene host = LinkTarget.getSceneRoot(getContext());
            if (host != null) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/html");
                host.getNavigationScene().startActivityForResult(intent, 12345, new ResultListener() {

                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // A cancelled picker or a result without data ends here.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            final Uri uri = data.getData();
                            showImportOptions(new ResultCallback() {

                                @Override
                                public void onResult(int resultCode, String resultMessage, Object data) {
                                    // 10001 is showImportOptions' choice code; 10002, sent on
                                    // cancel, falls through and does nothing.
                                    if (resultCode == 10001) {
                                        // The extras set the flags: "-1" (the root choice) gives
                                        // inRoot true and insertNew false; "0" (the new choice)
                                        // gives both true; "1" (the new-folder choice), or
                                        // anything else, gives both false.
                                        if ("-1".equals(data)) {
                                            importFromUri(uri, true, false);
                                        } else if ("0".equals(data)) {
                                            importFromUri(uri, true, true);
                                        } else {
                                            importFromUri(uri, false, false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A null uri returns before any worker task starts. The whole file is read into memory and
     * decoded as UTF-8 on workerPool; PerfTimer times only the import call.
     */
    public final void importFromUri(final Uri uri, final boolean inRoot, final boolean insertNew) {
        if (uri == null) {
            return;
        }
        workerPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Context context = AppContext.getContext();
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    byte[] data = FileUtils.readBytes(inputStream);
                    String html = new String(data, "UTF-8");

                    PerfTimer timer = new PerfTimer("import bookmark");
                    timer.start();
                    // count is the number imported; only a positive count reloads the list and
                    // reports success, while zero or less reports failure with no reload.
                    final int count = BookmarkUtils.importBookmarks(context, html, inRoot, insertNew);
                    timer.stop();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (count > 0) {
                                reload();
                                String filesName = String.format(PageController.localize("@res_info"),
                                        count);
                                String message = String.format(
                                        "%s %s %s", PageController.localize("@import_bookmark"),
                                        PageController.localize("@success"), filesName
                                );
                                SnackbarUtils.show(PageBookmark.this.getContext(), message);
                            } else {
                                String prefix = PageController.localize("@import_bookmark");
                                String msg = PageController.localize("@fail");
                                String message = String.format("%s %s", prefix, msg);
                                SnackbarUtils.show(PageBookmark.this.getContext(), message);
                            }
                            Logger.log("IMPORT_B", "" + count);
                        }
                    });
                } catch (Throwable e) {
                    // An unreadable stream or a throwing import ends here with the failure
                    // snackbar and no log line.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String message = String.format("%s %s", PageController.localize("@import_bookmark"),
                                    PageController.localize("@fail"));
                            SnackbarUtils.show(PageBookmark.this.getContext(), message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for a name. A non-empty string with 10001 creates a folder (type 18L, the value this
     * class treats as a folder everywhere) inside currentItem, or with no group at the root. An
     * empty name or a cancel does nothing.
     */
    public final void createFolder() {
        FormViews.showSimpleDialog(getContext(), PageController.localize("@new_bookmark_folder"), "", new ResultCallback() {

            @Override
            public void onResult(int resultCode, String resultMessage, Object data) {
                if (resultCode == 10001) {
                    if (data instanceof String) {
                        String title = ((String) data);
                        if (title.length() > 0) {
                            FeedItem feed = new FeedItem();
                            feed.type = 18L;
                            feed.title = title;
                            if (currentItem != null) {
                                feed.group = new FeedItem();
                                feed.group.id = currentItem.id;
                            }
                            // A result of 0 or more counts as success and triggers the reload and
                            // the event log; a negative result changes nothing on screen.
                            if (BookmarkUtils.addFolder(feed) >= 0) {
                                reload();
                                // 记录事件
                                Logger.log("NEW_B_FOLDER");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Three-choice dialog; which picks the extra at the same index, so items and extras must stay
     * in the same order: new folder "1", root "-1", new "0". The negative button and a back or
     * outside cancel both report 10002 with null data.
     */
    public final void showImportOptions(final ResultCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(PageController.localize("@import_bookmark"));
        final CharSequence[] items = {
                PageController.localize("@import_bookmark_new_folder"), PageController.localize("@import_bookmark_root"),
                PageController.localize("@import_bookmark_new")};
        final String[] extras = {"1", "-1", "0"};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index outside 0..2 reports nothing.
                if (which >= 0 && which <= 2) {
                    if (callback != null) {
                        callback.onResult(10001, null, "" + extras[which]);
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(10002, null, null);
                        }
                    }
                });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(10002, null, null);
                }
            }
        });
        builder.show();
    }

    /**
     * Renames a folder to the text exactly as entered: it is not trimmed, and an empty string is
     * stored as well. Any result other than 10001 leaves the folder unchanged.
     */
    public final void editFolder(final Panel feed) {
        FormViews.showSimpleDialog(getContext(), PageController.localize("@edit"), feed.title, new ResultCallback() {

            @Override
            public void onResult(int resultCode, String resultMessage, Object data) {
                if (resultCode == 10001) {
                    if (data instanceof String) {
                        String title = ((String) data);
                        BookmarkUtils.updateBookmarkTitle(feed.id, title);
                        reload();
                    }
                }
            }
        });
    }

    /**
     * Same form as showNewItemDialog, but prefilled with the item's title, url and cover. The
     * first two inputs share inputItem; the icon input uses inputLastItem, which adds the bottom
     * margin above the buttons.
     */
    public final void editItem(final Panel feed) {
        ViewItem searchItem = new ViewItem("Frame");
        searchItem.putNestedExtra(null, "width", -1);
        searchItem.putNestedExtra(null, "height", 2);

        FrameLayout frameView = new ItemListView2(getContext(), searchItem);
        ViewItem linearCell = new ViewItem("Linear");
        linearCell.putNestedExtra(null, "width", -1);
        linearCell.putNestedExtra(null, "margin", 30);
        linearCell.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        linearCell.putNestedExtra((String) null, "orientation", (Object) "vertical");
        linearCell.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        linearCell.putNestedExtra(null, "radius", 20);
        linearCell.putNestedExtra(null, "padding", 20);
        ItemListView linearView = new ItemListView(getContext(), linearCell);
        frameView.addView(linearView);

        ViewItem viewItem = new ViewItem("Text");
        viewItem.putNestedExtra((String) null, "textStyle", (Object) "bold");
        viewItem.putNestedExtra(null, "textSize", 16);
        HtmlTextView titleView = new HtmlTextView(getContext(), viewItem);
        titleView.setText(pageContext.resolveString("@edit"));
        linearView.addView(titleView);

        ViewItem inputItem = new ViewItem("Input");
        inputItem.putValue("width", -1);
        inputItem.putValue("height", 50);
        inputItem.putValue("margin-top", 25);
        inputItem.putValue("textSize", 16);
        inputItem.putValue("padding", 14);
        inputItem.putValue("background", (Object) "#eeeeee radius(25)");

        final ViewItem inputLastItem = new ViewItem("Input");
        inputLastItem.putValue("width", -1);
        inputLastItem.putValue("height", 50);
        inputLastItem.putValue("margin-top", 25);
        inputLastItem.putValue("margin-bottom", 25);
        inputLastItem.putValue("textSize", 16);
        inputLastItem.putValue("padding", 14);
        inputLastItem.putValue("background", (Object) "#eeeeee radius(25)");

        final TextItemView titleInput = new TextItemView(getContext(), inputItem);
        titleInput.setText(feed.title);
        titleInput.setSingleLine();
        titleInput.setHint(pageContext.resolveString("@title"));
        linearView.addView(titleInput);

        final TextItemView urlInput = new TextItemView(getContext(), inputItem);
        urlInput.setText(feed.url);
        urlInput.setSingleLine();
        urlInput.setHint(pageContext.resolveString("@url"));
        linearView.addView(urlInput);

        final TextItemView iconInput = new TextItemView(getContext(), inputLastItem);
        iconInput.setText(feed.cover);
        iconInput.setSingleLine();
        iconInput.setHint(pageContext.resolveString("@icon"));
        linearView.addView(iconInput);

        StyledLinearView buttonItemView = FormViews.createButtonPair(
                getContext(), PageController.localize("@confirm"), PageController.localize("@cancel"));
        linearView.addView(buttonItemView);

        // button1 gets the save action and button2 closes the form without saving.
        final DialogController dialog = DialogController.create(getContext(), frameView);
        final View button1 = buttonItemView.findViewByName("button1");
        final View button2 = buttonItemView.findViewByName("button2");
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three inputs are read, and then the keyboard is hidden for each, since any
                // of them may hold focus.
                String title = titleInput.getText().toString();
                String url = urlInput.getText().toString();
                String icon = iconInput.getText().toString();
                //隐藏键盘
                ToastUtil.hideKeyboard(AppContext.getContext(), titleInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconInput);
                //保存
                if (title == null) {
                    title = "";
                } else {
                    title = title.trim();
                }
                if (url == null) {
                    url = "";
                } else {
                    url = url.trim();
                }
                if (icon == null) {
                    icon = "";
                } else {
                    icon = icon.trim();
                }
                // Newlines are stripped only from url and icon; the title is just trimmed.
                url = url.replace("\n", "");
                icon = icon.replace("\n", "");
                // Title and url must both be non-empty after trimming; otherwise an "@input_empty"
                // toast shows and the form stays open for correction.
                if (title.length() != 0 && url.length() != 0) {
                    if (!url.startsWith("javascript:")) {
                        if (url.indexOf("://") == -1) {
                            if (url.contains("(") && url.contains(")")) {
                                url = "javascript:" + url; //javascript expression, eg:kkkk()
                            } else {
                                url = "appara://" + url;
                            }
                        }
                    }
                    // The form closes before the save, so an exception from updateBookmark is
                    // swallowed with no message and no reload.
                    dialog.dismiss();
                    try {
                        BookmarkUtils.updateBookmark(feed.id, url, title, icon);
                        reload();
                    } catch (Exception e) {
                    }
                } else {
                    String info = PageController.localize("@input_empty");
                    ToastUtil.show(AppContext.getContext(), info);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击隐藏软键盘
                ToastUtil.hideKeyboard(AppContext.getContext(), titleInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconInput);
                dialog.dismiss();
            }
        });
        // A touch outside does not dismiss the form, so typed text is not lost to a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    @Override
    public void onWindowFocus(boolean hasFocus) {
        // deleting follows every call, whatever its source, and is set before super runs.
        deleting = hasFocus;
        super.onWindowFocus(hasFocus);
    }

    /**
     * Example: at the root with row 14 first visible, savedPositions gets -1 to 14 and
     * savedOffsets gets -1 to the current offset; a later visit to the root reads them back.
     */
    public final void saveScrollPosition() {
        long gid = currentItem != null ? currentItem.id : -1;
        savedPositions.put(gid, listView.findFirstVisiblePosition());
        savedOffsets.put(gid, listView.getScrollOffset());
    }

    /**
     * onDataLoaded calls this after a non-empty first page, so climbing back to a parent lands on
     * its saved row; a folder with nothing saved keeps the default position.
     */
    public final void restoreScrollPosition() {
        long gid = currentItem != null ? currentItem.id : -1;
        if (savedPositions.containsKey(gid)) {
            listView.scrollToPositionWithOffset(savedPositions.get(gid), savedOffsets.get(gid));
        }
    }

    @Override
    public boolean canGoBack() {
        // Back first climbs one folder: when the current folder has a group, that parent becomes
        // current, with filter and list updated to match. This runs before the cut check, so
        // pending cut items survive climbing up and can be pasted in the parent.
        if (currentItem != null) {
            final FeedItem folder = currentItem.group;
            if (folder != null) {
                long gid = folder.id;
                pageContext.filter = "" + gid;
                // The parent is looked up again by id rather than reused from group.
                currentItem = BookmarkUtils.getBookmarkById(gid);
                reload();
                return true;
            }
        }
        // At a folder with no group, or at the root, a pending cut is cancelled and back is
        // consumed; only when neither applies does super decide.
        if (copying) {
            clearCopyState();
            return true;
        }
        return super.canGoBack();
    }

    /**
     * Depth-first search for the first PageWeb: root itself if it is one, otherwise each child
     * that is a PageView, in order. Children that are not PageViews are skipped without searching
     * inside them; a null root or no match gives null.
     */
    public final PageView findRecyclerView(PageView root) {
        if (root instanceof PageWeb) {
            return root;
        } else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int ti = 0, len = vg.getChildCount(); ti < len; ti++) {
                View etv = vg.getChildAt(ti);
                if (etv instanceof PageView) {
                    PageView rv = findRecyclerView((PageView) etv);
                    if (rv != null) {
                        return rv;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void applyConfig(Context context, ViewItem viewInfo) {
        // Placeholder cell: full width and height, text centred, size 20, opaque grey 0xFF777777
        // (ARGB); it and both listeners are set before super.applyConfig is called.
        emptyCell = new ViewItem(ViewType.Text.getCode());
        emptyCell.putNestedExtra(null, "width", -1);
        emptyCell.putNestedExtra(null, "height", -1);
        emptyCell.putNestedExtra((String) null, "gravity", (Object) "center");
        emptyCell.putNestedExtra(null, "textSize", 20);
        emptyCell.putNestedExtra(null, "textColor", 0xFF777777);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tap order: an open float bar swallows the tap to close itself, a refresh in
                // progress ignores it, edit mode turns it into a check toggle, and only after
                // those checks is the item opened.
                if (floatBar != null && floatBar.isOpened()) {
                    floatBar.close(true);
                    return;
                }
                if (isRefreshing()) {
                    return;
                }
                if (listView.isEditMode()) {
                    if (v instanceof Checkable) {
                        ((Checkable) v).toggle();
                    }
                    return;
                }
                if (v instanceof CardItem) {
                    CardItem item = (CardItem) v;
                    Panel feed = item.getData();
                    // Items without a URL are ignored, except folders.
                    if (feed == null || (feed.url == null && feed.type != 18L)) {
                        return;
                    }
                    // Folder tap: the old folder's scroll place is saved under the old key, then
                    // currentItem and filter switch together and the list reloads; onDataLoaded
                    // restores the new folder's place if it has one.
                    if (feed.type == 18L) {
                        saveScrollPosition();
                        currentItem = feed;
                        pageContext.filter = "" + feed.id;
                        reload();
                        return;
                    }
                    // The item's JSON goes under "cache"; if serialising fails, itemInfo stays
                    // empty and the tap goes on.
                    JSONObject itemInfo = new JSONObject();
                    try {
                        itemInfo.put("cache", feed.toJson());
                    } catch (Throwable e) {
                    }

                    String expression = feed.url;
                    if (expression.startsWith("http")) {
                        expression = "appara://webapp?url=" + Uri.encode(expression);
                    }
                    LinkTarget linkTarget = LinkTarget.resolve(expression, itemInfo);
                    if (linkTarget != null) {
                        // For a javascript target, itemInfo gets "method" false in every case,
                        // plus the id of the first PageWeb under the ContentScene's page when one
                        // is found; both are written after resolve has received itemInfo.
                        if (linkTarget.type == LinkTarget.LinkType.javascript.getValue()) {
                            // 使用首页当前标签的WebView执行javascript
                            Scene host = LinkTarget.getSceneRoot(getContext());
                            if (host instanceof ContentScene) {
                                PageView pageView = ((ContentScene) host).getPageView();
                                pageView = findRecyclerView(pageView);
                                if (pageView instanceof PageWeb) {
                                    JsonBuilder.putInto(itemInfo, "id", ((PageWeb) pageView).getViewOID());
                                }
                            }
                            JsonBuilder.putInto(itemInfo, "method", false);
                        }
                        // After opening, the bookmark page dismisses itself; when resolve returns
                        // null nothing opens and the page stays.
                        linkTarget.open(v.getContext(), item);
                        dismissParentPage();
                    }
                }
            }
        };
        longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // With no page context, or in edit mode, the long press is not consumed.
                if (pageContext == null) {
                    return false;
                }
                if (listView.isEditMode()) {
                    return false;
                }
                if (v instanceof CardItem) {
                    CardItem itemView = (CardItem) v;
                    final Panel feed = itemView.getData();
                    // Kept in popupMenu so that a drag started from this long press can close it.
                    popupMenu = new ActionSheet(v.getContext());
                    popupMenu.setMode(1);
                    // Bookmarks get seven entries; folders (18L) get only cut, edit, delete and
                    // more, with no home screen, left screen or copy URL entries.
                    if (feed.type != 18L) {
                        String addHomeScreen = PageController.localize("@add_home_screen");
                        String addLeftScreen = PageController.localize("@add_left_screen");
                        String copyUrl = PageController.localize("@copy_url");
                        String cutText = PageController.getResString(android.R.string.cut);
                        String editText = PageController.localize("@edit");
                        String deleteText = PageController.localize("@delete");
                        String moreText = PageController.localize("@more");
                        popupMenu.addItem(addHomeScreen, "method://addHomeScreen()");
                        popupMenu.addItem(addLeftScreen, "method://addLeftScreen()");
                        popupMenu.addItem(copyUrl, "method://copyUrl()");
                        popupMenu.addItem(cutText, "method://cutItem()");
                        popupMenu.addItem(editText, "method://editItem()");
                        popupMenu.addItem(deleteText, "method://deleteItem()");
                        popupMenu.addItem(moreText, "method://more()");
                    } else {
                        String cutText = PageController.getResString(android.R.string.cut);
                        String editText = PageController.localize("@edit");
                        String deleteText = PageController.localize("@delete");
                        String moreText = PageController.localize("@more");
                        popupMenu.addItem(cutText, "method://cutItem()");
                        popupMenu.addItem(editText, "method://editItem()");
                        popupMenu.addItem(deleteText, "method://deleteItem()");
                        popupMenu.addItem(moreText, "method://more()");
                    }
                    popupMenu.build();
                    popupMenu.setListener(new ActionMenu.ActionMenuListener() {

                        @Override
                        public boolean onItemClick(int page, ActionSheetItem item) {
                            JSONObject info = new JSONObject();
                            try {
                                info.put("cache", feed.toJson());
                                return CellHelper.openSchemeWithCell(getContext(), item.getUrl(), info, PageBookmark.this);
                            } catch (Exception e) {
                            }
                            return false;
                        }
                    });
                    // Anchored at listView's last touch coordinates, so the sheet opens where the
                    // finger was.
                    popupMenu.show(v, new Point(listView.getTouchX(), listView.getTouchY()));
                    return true;
                }
                return false;
            }
        };
        super.applyConfig(context, viewInfo);
    }

    @Override
    public void loadPageWithCallback(String scheme, JSONObject params, LoadListener listener) {
        // Schemes that act on one bookmark rebuild it from the "cache" JSON in params and return
        // quietly when it is missing or cannot be parsed. The branches handled here never call
        // listener; it is passed on only to super.
        if ("addHomeScreen".equals(scheme)) {
            JSONObject itemInfo = params.optJSONObject("cache");
            if (itemInfo == null) {
                return;
            }
            try {
                Panel panel = Panel.parseWithResolver(itemInfo, (Site) null);

                String expression = panel.url;
                // Same http wrapping as the tap handler; arg0 to arg2 carry url, title and cover,
                // and a false result from addHomeScreen shows nothing.
                if (expression.startsWith("http")) {
                    expression = "appara://webapp?url=" + Uri.encode(expression);
                }
                JSONObject jsonInfo = new JSONObject();
                jsonInfo.put("arg0", expression);
                jsonInfo.put("arg1", panel.title);
                jsonInfo.put("arg2", panel.cover);
                if (!SystemApi.BrowserActions.addHomeScreen(pageContext, jsonInfo)) {
                    return;
                }
                String info = String.format("%s %s", panel.title, PageController.localize("@add_success"));
                SnackbarUtils.show(this.getContext(), info);
            } catch (Exception e) {
            }
        } else if ("addLeftScreen".equals(scheme)) {
            JSONObject itemInfo = params.optJSONObject("cache");
            if (itemInfo == null) {
                return;
            }
            try {
                Panel panel = Panel.parseWithResolver(itemInfo, (Site) null);
                JSONObject jsonInfo = new JSONObject();
                // Unlike addHomeScreen, the raw url is passed with no http wrapping.
                jsonInfo.put("arg0", panel.url);
                jsonInfo.put("arg1", panel.title);
                jsonInfo.put("arg2", panel.cover);
                if (!SystemApi.BrowserActions.addLeftScreen(pageContext, jsonInfo)) {
                    return;
                }
                String info = String.format("%s %s", panel.title, PageController.localize("@add_success"));
                SnackbarUtils.show(this.getContext(), info);
            } catch (Exception e) {
            }
        } else if ("copyUrl".equals(scheme)) {
            JSONObject itemInfo = params.optJSONObject("cache");
            if (itemInfo == null) {
                return;
            }
            FeedItem panel = Panel.parseWithResolver(itemInfo, (Site) null);
            if (panel == null) {
                return;
            }
            // The url is copied exactly as stored, without the http wrapping used for taps.
            SystemApi.Clipboard.setClipboardText(getContext(), panel.url);
        } else if ("cutItem".equals(scheme)) {
            JSONObject itemInfo = params.optJSONObject("cache");
            if (itemInfo == null) {
                return;
            }
            Panel panel = Panel.parseWithResolver(itemInfo, (Site) null);
            if (panel == null) {
                return;
            }
            addCopiedItem(panel);
        } else if ("editItem".equals(scheme)) {
            JSONObject itemInfo = params.optJSONObject("cache");
            if (itemInfo == null) {
                return;
            }
            Panel panel = Panel.parseWithResolver(itemInfo, (Site) null);
            if (panel == null) {
                return;
            }
            // Type 18L goes to the rename-only folder dialog; other items get the full title, url
            // and icon form.
            if (panel.type == 18L) {
                editFolder(panel);
            } else {
                editItem(panel);
            }
        } else if ("deleteItem".equals(scheme)) {
            JSONObject itemInfo = params.optJSONObject("cache");
            if (itemInfo == null) {
                return;
            }
            Panel panel = Panel.parseWithResolver(itemInfo, (Site) null);
            if (panel == null) {
                return;
            }
            // Same busy guard as deleteChecked. DeleteItemTask deletes on workerPool and posts
            // DeleteItemCallback, which calls onWindowFocus(false), sets refreshMode to 0 and
            // removes just this item by id instead of reloading.
            if (deleting) {
                return;
            }
            //需要刷新
            refreshMode = 3;
            onWindowFocus(true);
            workerPool.execute(new DeleteItemTask(this, panel));
        } else if ("cutList".equals(scheme)) {
            cutCheckedItems();
        } else if ("more".equals(scheme)) {
            // Turns edit mode on, in which the tap handler toggles checks instead of opening
            // items.
            setEditModeEnabled(true);
        } else if ("newFolder".equals(scheme)) {
            createFolder();
        } else if ("newItem".equals(scheme)) {
            showNewItemDialog();
        } else if ("import".equals(scheme)) {
            importBookmarks();
        } else if ("export".equals(scheme)) {
            exportBookmarks();
        } else if ("cancelCopy".equals(scheme)) {
            clearCopyState();
        } else if ("pasteItem".equals(scheme)) {
            pasteItems();
        } else {
            // Schemes not handled here, such as deleteCheckedItems and toggleAll from the edit
            // bar, go to super together with listener.
            super.loadPageWithCallback(scheme, params, listener);
        }
    }

    /**
     * New-bookmark dialog, with the same form and URL completion as editItem. The bookmark is
     * saved into the current folder.
     */
    public final void showNewItemDialog() {
        ViewItem searchItem = new ViewItem("Frame");
        searchItem.putNestedExtra(null, "width", -1);
        searchItem.putNestedExtra(null, "height", 2);

        FrameLayout frameView = new ItemListView2(getContext(), searchItem);
        ViewItem linearCell = new ViewItem("Linear");
        linearCell.putNestedExtra(null, "width", -1);
        linearCell.putNestedExtra(null, "margin", 30);
        linearCell.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        linearCell.putNestedExtra((String) null, "orientation", (Object) "vertical");
        linearCell.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        linearCell.putNestedExtra(null, "radius", 20);
        linearCell.putNestedExtra(null, "padding", 20);
        ItemListView linearView = new ItemListView(getContext(), linearCell);
        frameView.addView(linearView);

        ViewItem viewItem = new ViewItem("Text");
        viewItem.putNestedExtra((String) null, "textStyle", (Object) "bold");
        viewItem.putNestedExtra(null, "textSize", 16);
        HtmlTextView titleView = new HtmlTextView(getContext(), viewItem);
        titleView.setText(pageContext.resolveString("@new_bookmark"));
        linearView.addView(titleView);

        ViewItem inputItem = new ViewItem("Input");
        inputItem.putValue("width", -1);
        inputItem.putValue("height", 50);
        inputItem.putValue("margin-top", 25);
        inputItem.putValue("textSize", 16);
        inputItem.putValue("padding", 14);
        inputItem.putValue("background", (Object) "#eeeeee radius(25)");

        final ViewItem inputLastItem = new ViewItem("Input");
        inputLastItem.putValue("width", -1);
        inputLastItem.putValue("height", 50);
        inputLastItem.putValue("margin-top", 25);
        inputLastItem.putValue("margin-bottom", 25);
        inputLastItem.putValue("textSize", 16);
        inputLastItem.putValue("padding", 14);
        inputLastItem.putValue("background", (Object) "#eeeeee radius(25)");

        // The fields start empty, unlike editItem, which prefills them.
        final TextItemView titleInput = new TextItemView(getContext(), inputItem);
        titleInput.setSingleLine();
        titleInput.setHint(pageContext.resolveString("@title"));
        linearView.addView(titleInput);

        final TextItemView urlInput = new TextItemView(getContext(), inputItem);
        urlInput.setSingleLine();
        urlInput.setHint(pageContext.resolveString("@url"));
        linearView.addView(urlInput);

        final TextItemView iconInput = new TextItemView(getContext(), inputLastItem);
        iconInput.setSingleLine();
        iconInput.setHint(pageContext.resolveString("@icon"));
        linearView.addView(iconInput);

        StyledLinearView buttonItemView = FormViews.createButtonPair(
                getContext(), PageController.localize("@confirm"), PageController.localize("@cancel"));
        linearView.addView(buttonItemView);

        final DialogController dialog = DialogController.create(getContext(), frameView);
        final View button1 = buttonItemView.findViewByName("button1");
        final View button2 = buttonItemView.findViewByName("button2");
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString();
                String url = urlInput.getText().toString();
                String icon = iconInput.getText().toString();
                //隐藏键盘
                ToastUtil.hideKeyboard(AppContext.getContext(), titleInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconInput);
                //保存
                if (title == null) {
                    title = "";
                } else {
                    title = title.trim();
                }
                if (url == null) {
                    url = "";
                } else {
                    url = url.trim();
                }
                if (icon == null) {
                    icon = "";
                } else {
                    icon = icon.trim();
                }
                url = url.replace("\n", "");
                icon = icon.replace("\n", "");
                if (title.length() != 0 && url.length() != 0) {
                    if (url.startsWith("javascript:")) {
                        if (icon.length() == 0) {
                            icon = "@drawable/bookmark_script";
                        }
                    } else {
                        if (url.indexOf("://") == -1) {
                            if (url.contains("(") && url.contains(")")) {
                                url = "javascript:" + url; //javascript expression, eg:kkkk()
                                if (icon.length() == 0) {
                                    icon = "@drawable/bookmark_script";
                                }
                            } else {
                                url = "appara://" + url;
                            }
                        }
                    }
                    // The form closes before the save, so an exception from addBookmark is
                    // swallowed with no reload and no log.
                    dialog.dismiss();
                    try {
                        // New bookmarks get no type here, unlike folders' 18L, and a group is
                        // assigned only when a folder is open.
                        FeedItem feed = new FeedItem();
                        feed.url = url;
                        feed.title = title;
                        feed.cover = icon;
                        if (currentItem != null) {
                            feed.group = new FeedItem();
                            feed.group.id = currentItem.id;
                        }
                        BookmarkUtils.addBookmark(feed);
                        reload();
                        // 记录事件
                        Logger.log("NEW_B_ITEM");
                    } catch (Exception e) {
                    }
                } else {
                    String info = PageController.localize("@input_empty");
                    ToastUtil.show(AppContext.getContext(), info);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击隐藏软键盘
                ToastUtil.hideKeyboard(AppContext.getContext(), titleInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlInput);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconInput);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    @Override
    public void onUnselected() {
        super.onUnselected();
        // Registers for this message id; onMessage reloads the list when it arrives.
        handler.addWhat(58000103);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 58000103) {
            reload();
        }
    }

    /**
     * Long-press cut: appends one item to any earlier cut without touching edit mode, so items
     * from several folders can be gathered before a single paste.
     */
    public final void addCopiedItem(Panel panel) {
        if (copiedItems == null) {
            copiedItems = new ArrayList<>();
        }
        copiedItems.add(panel);
        copying = true;
        showBars();
    }
}
