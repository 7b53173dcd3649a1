/*
 * Shows download records as a list grouped by day, keeps the rows current from handler messages,
 * and offers file actions on them. prepareItems puts a date header row before each item whose day
 * differs from the row above it, carrying that comparison across pages through the list's last
 * item. The click listeners set in applyConfig toggle check state in edit mode, open the record's
 * local file on a plain click, or show an action sheet on a long press. The sheet sends its
 * choices to copy link, resume, share, detail, rename, delete, edit mode or save. Deletes run on
 * the worker pool and post the list refresh back through the page handler. The static accessors at
 * the end reach the page's inherited fields and methods from the anonymous listeners.
 */
package com.raltarel.filemanager.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.filemanager.cell.DownloadFileCell;

import app.common.FileUtils;
import app.common.ResultCallback;
import app.common.TimeUtils;
import app.core.AppContext;
import app.core.ObserverHandler;
import app.core.WorkerPool;
import app.menu.FormViews;
import app.ui.widget.SnackbarUtils;
import app.net2.NetClient;
import app.netcache.asset.ClipboardUtils;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ToastUtil;
import app.download.task.DownloadManager;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.ItemListView;
import app.cell.helper.PageListView;
import app.registry.LoadListener;
import app.json.JsonBuilder;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;
import app.expression.PageController;
import app.bridge.system.SystemApi;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView2;
import app.feed.item.ListItemView;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.dialog.DialogController;
import app.actionsheet.ActionSheet;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageDownload extends PageListView {

    /**
     * Template for the day header rows. The constructor parses it from the "date" part of the page
     * style and registers it as a list cell type.
     */
    public ViewItem dateCell;
    /**
     * Template for the row shown when the list has no content. It is rebuilt each time applyConfig
     * runs.
     */
    public ViewItem emptyLayout;

    /**
     * The header template must be registered with listView before any rows that use it are added,
     * so it is set up right after the superclass constructor.
     */
    public PageDownload(Context ctx, ViewItem style) {
        super(ctx, style);
        dateCell = style.parseNested("date");
        listView.addCellType(dateCell);
    }

    /**
     * Returns the page's rows with a date header in front of each item that begins a new day.
     * Empty or null input gives null, not an empty list.
     */
    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> dataList, int pageIndex) {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }

        // For page 1 the comparison starts with no previous item, so the first record always gets
        // a header. For later pages the current last row stands in as the previous item, so no
        // second header is added for a day that continues across pages.
        FeedItem lastItem = null;
        if (pageIndex > 1) {
            int count = listView.getItemCount();
            if (count > 0) {
                lastItem = listView.getList().get(count - 1);
            }
        }
        ArrayList<FeedItem> listData = new ArrayList<FeedItem>();
        for (int i = 0; i < dataList.size(); i++) {
            FeedItem item = dataList.get(i);
            // For example, if page 1 ends with an item from day A and page 2 holds items from days
            // A, A and B, only the third item on page 2 gets a header.
            if (lastItem == null || !TimeUtils.isSameDay(lastItem.create_time, item.create_time)) {
                Panel info = new Panel();
                // Header rows have id -1 and the date template. They are ordinary Panels in the
                // same list, so getItemById lookups for download ids do not match them.
                info.id = -1;
                info.template = dateCell;
                info.title = TimeUtils.formatDateTime(item.create_time, "yyyy-MM-dd");
                listData.add(info);
            }
            listData.add(item);
            // Each real item becomes the reference for the next one, including the first item
            // after a header.
            lastItem = item;
        }
        return listData;
    }

    /**
     * Builds and shows a modal dialog with a URL field, a file name field and confirm and cancel
     * buttons. Confirm passes both values to NetClient.submit.
     */
    public final void showNewDownloadDialog(Context context) {
        ViewItem frameItem = new ViewItem("Frame");
        frameItem.putNestedExtra(null, "width", -1);
        frameItem.putNestedExtra(null, "height", 2);
        FrameLayout frame = new ItemListView2(context, frameItem);

        ViewItem contentItem = new ViewItem("Linear");
        contentItem.putNestedExtra(null, "width", -1);
        contentItem.putNestedExtra(null, "margin", 30);
        contentItem.putNestedExtra((String)null, "background-color", "#ffffff");
        contentItem.putNestedExtra((String)null, "orientation", "vertical");
        contentItem.putNestedExtra((String)null, "gravity", "center_horizontal");
        contentItem.putNestedExtra(null, "radius", 10);
        contentItem.putNestedExtra(null, "padding", 20);

        LinearLayout page = new app.feed.item.ItemListView(context, contentItem);
        frame.addView(page);

        ViewItem textItem = new ViewItem("Text");
        textItem.putNestedExtra((String)null, "textStyle", "bold");
        textItem.putNestedExtra(null, "textSize", 16);
        TextView title = new HtmlTextView(context, textItem);
        title.setText(PageController.localize("@download_new"));
        page.addView(title);

        ViewItem urlItem = new ViewItem("Input");
        urlItem.putValue("width", -1);
        urlItem.putValue("height", -2);
        urlItem.putValue("minHeight", 50);
        urlItem.putValue("maxLines", 3);
        urlItem.putValue("margin-top", 25);
        urlItem.putValue("textSize", 16);
        urlItem.putValue("padding", 14);
        urlItem.putValue("background", "#eeeeee radius(25)");

        ViewItem inputItem = new ViewItem("Input");
        inputItem.putValue("width", -1);
        inputItem.putValue("height", -2);
        inputItem.putValue("minHeight", 50);
        inputItem.putValue("maxLines", 1);
        inputItem.putValue("margin-top", 20);
        inputItem.putValue("margin-bottom", 25);
        inputItem.putValue("textSize", 16);
        inputItem.putValue("padding", 14);
        inputItem.putValue("background", "#eeeeee radius(25)");

        // The URL field is filled in advance from the clipboard only when its text starts with
        // "http", which covers both http and https links. Any other clipboard text is ignored and
        // the hint shows instead.
        final TextItemView urlView = new TextItemView(context, urlItem);
        // get clipboard
        String clip = ClipboardUtils.getClipText(context);
        if (clip != null && clip.startsWith("http")) {
            urlView.setText(clip);
        }
        urlView.setHint(PageController.localize("@download_url"));
        page.addView(urlView);

        final TextItemView inputView = new TextItemView(context, inputItem);
        inputView.setHint(PageController.localize("@filename"));
        page.addView(inputView);

        ViewItem actionItem = new ViewItem("Linear");
        LinearLayout actionView = new app.feed.item.ItemListView(context, actionItem);
        page.addView(actionView);

        ViewItem buttonItem = new ViewItem("Button");
        final TextView button = new TextButton(context, buttonItem);
        button.setText(PageController.localize("@confirm"));
        actionView.addView(button);

        ViewItem cancelItem = new ViewItem("Button");
        cancelItem.putNestedExtra(null, "margin-left", 15);
        cancelItem.putNestedExtra(null, "textColor", 0xff333333);
        cancelItem.putNestedExtra((String)null, "background", "#ffffff border(#f5f7fb) radius(15)");
        final TextView cancel = new TextButton(context, cancelItem);
        cancel.setText(PageController.localize("@cancel"));
        actionView.addView(cancel);

        // The dialog is created before the listeners are attached so both click handlers can
        // dismiss it.
        final DialogController dialog = DialogController.create(context, frame);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the keyboard is hidden and before the dialog is
                // dismissed, while the views are still attached.
                String url = urlView.getText().toString();
                String filename = inputView.getText().toString();
                ToastUtil.hideKeyboard(AppContext.getContext(), urlView);
                ToastUtil.hideKeyboard(AppContext.getContext(), inputView);

                // Both values are trimmed. An empty field is submitted as an empty string.
                url = url == null ? "" : url.trim();
                filename = filename != null ? filename.trim() : "";

                dialog.dismiss();
                NetClient.getInstance().submit(url, null, filename, null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // setCancelable(false) means the dialog closes only through the two buttons.
        dialog.setCancelable(false);
        dialog.setWidth(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Sets list defaults in newStyle and assigns the click and long click listeners, then runs the
     * superclass setup. After that it builds and registers the row shown when the list has no
     * content.
     */
    @Override
    public void applyConfig(Context ctx, ViewItem newStyle) {
        // These nested extras are written into newStyle before the superclass reads it.
        newStyle.putNestedExtra(null, "space", 0);
        newStyle.putNestedExtra(null, "capture", true);
        newStyle.putNestedExtra(null, "progress", "frame");
        newStyle.putNestedExtra(null, "history", false);

        // In edit mode, a click only toggles the view's check state and never opens a file, even
        // for a DownloadFileCell. Outside edit mode, only DownloadFileCell views react.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PageDownload.getItemList(PageDownload.this).isEditMode()) {
                    // in edit mode a click toggles the cell's check state
                    if (v instanceof Checkable) {
                        ((Checkable) v).toggle();
                    }
                } else if (v instanceof DownloadFileCell) {
                    PageDownload.openFileCell(PageDownload.this, (CardItem) v);
                }
            }
        };
        // Returns false for any view other than a DownloadFileCell, so Android does not treat the
        // long press as consumed. For a cell it returns showMenu's result, which is false when the
        // record has no url.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String msg = "onClick:" + v;
                if (v instanceof DownloadFileCell) {
                    Panel item = ((CardItem) v).getData();
                    return PageDownload.showMenuOf(PageDownload.this, item);
                }
                return false;
            }
        };
        // The listeners are assigned before this call, and the empty-list template is added after
        // it.
        super.applyConfig(ctx, newStyle);

        // The empty view fills the list, and its "title" text is centred. The Panel below carries
        // the localized "@download_empty" text and is set as the list's custom info cell.
        emptyLayout = new ViewItem(ViewType.SimpleLinear.getCode());
        emptyLayout.putNestedExtra(null, "width", -1);
        emptyLayout.putNestedExtra(null, "height", -1);
        emptyLayout.putNestedExtra((String)null, "orientation", "vertical");
        emptyLayout.putNestedExtra("title", "width", "-1");
        emptyLayout.putNestedExtra("title", "height", "-1");
        emptyLayout.putNestedExtra("title", "gravity", "center");
        emptyLayout.putNestedExtra("title", "textSize", 20);
        emptyLayout.putNestedExtra("title", "textColor", 0xff777777);

        Panel info = new Panel();
        info.template = emptyLayout;
        info.title = PageController.localize("@download_empty");

        listView.addCellType(emptyLayout);
        listView.setCustomInfoCell(info);
    }

    @Override
    public void onMessage(Message msg) {
        // The superclass handles the message first. The branches below refresh rows that are
        // already in the list, matched by the FeedItem id in msg.obj, and insert a new record's
        // row (58000500 with arg2 1). Messages with another obj type, or for ids not in the list,
        // are dropped.
        super.onMessage(msg);
        int what = msg.what;
        // An existing row is updated. status, type, cover, title, content and the byte counters
        // are copied, and the row is then redrawn.
        if (what == 58000500 && msg.arg2 != 1) {
            if (!(msg.obj instanceof FeedItem)) {
                return;
            }
            FeedItem exist2 = (FeedItem) msg.obj;
            FeedItem v2 = listView.getItemById(exist2.id);
            if (v2 == null) {
                return;
            }

            v2.status = exist2.status;
            v2.type = exist2.type;
            v2.cover = exist2.cover;
            v2.title = exist2.title;
            v2.content = exist2.content;

            // getExtraLongOrZero means a missing "current" or "total" in the message item is
            // stored as 0, not skipped.
            v2.putExtraLong("current", exist2.getExtraLongOrZero("current"));
            v2.putExtraLong("total", exist2.getExtraLongOrZero("total"));
            listView.updateItemById(exist2.id, true, true);
        } else if (what == 58000501) {
            if (!(msg.obj instanceof FeedItem)) {
                return;
            }
            FeedItem value3 = (FeedItem) msg.obj;
            FeedItem item2 = listView.getItemById(value3.id);
            if (item2 == null) {
                return;
            }
            item2.status = value3.status;
            item2.putExtraLong("current", value3.getExtraLongOrZero("current"));
            item2.putExtraLong("total", value3.getExtraLongOrZero("total"));

            // Comic records store arg1 and arg2 as sub_current and sub_total. Streaming records
            // store arg1 as sub_current and arg2 times 1024 as speed. All other records store arg1
            // times 1024 as speed, so an arg1 of 300 stores a speed of 307200.
            if (!item2.isComic()) {
                if (item2.isStreaming()) {
                    item2.putExtraLong("sub_current", msg.arg1);
                    item2.putExtraLong("speed", msg.arg2 * 1024);
                } else {
                    item2.putExtraLong("speed", msg.arg1 * 1024);
                }
            } else {
                item2.putExtraLong("sub_current", msg.arg1);
                item2.putExtraLong("sub_total", msg.arg2);
            }
            listView.updateItemById(value3.id, true, true);
        } else if (what == 58000502) {
            if (!(msg.obj instanceof FeedItem)) {
                return;
            }
            FeedItem value2 = (FeedItem) msg.obj;
            FeedItem err = listView.getItemById(value2.id);
            if (err == null) {
                return;
            }
            err.status = value2.status;
            err.content = value2.content;
            err.putExtraLong("current", value2.getExtraLongOrZero("current"));
            err.putExtraLong("total", value2.getExtraLongOrZero("total"));
            if (msg.arg1 < 0) {
                err.putExtraLong("error", msg.arg1);
            }
            listView.updateItemById(value2.id, true, true);
        } else if (what == 58000503) {
            if (!(msg.obj instanceof FeedItem)) {
                return;
            }
            FeedItem value = (FeedItem) msg.obj;
            FeedItem progress = listView.getItemById(value.id);
            if (progress == null) {
                return;
            }
            progress.status = value.status;
            progress.putExtraLong("current", value.getExtraLongOrZero("current"));
            progress.putExtraLong("total", value.getExtraLongOrZero("total"));
            listView.updateItemById(value.id, true, true);
        } else if (what == 58000500) {
            if (msg.obj instanceof FeedItem) {
                FeedItem exist = (FeedItem) msg.obj;
                Panel droid = new Panel(exist);
                droid.template = new ViewItem(ViewType.DownloadFile.getCode());
                // The new row starts with no extras, so progress extras such as speed or error are
                // not carried over from the message item.
                droid.extras = null;
                // With more than one row, the new record goes in at position 1, just after the
                // first row. With zero or one row it goes in at position 0. For example, with five
                // rows it lands second.
                listView.insertItem(droid, listView.getItemCount() > 1 ? 1 : 0, true);
            }
        }
    }

    /**
     * Handles two page methods here and passes every other method, including "copyLink" from the
     * action sheet, to the superclass.
     */
    @Override
    public void loadPageWithCallback(String method, JSONObject arg, LoadListener listener) {
        // For "filterList", the listener is not called on this path, whether pageContext is null
        // or the reload starts.
        if ("filterList".equals(method)) {
            if (pageContext == null) {
                return;
            }
            // reset list
            listView.resetItems(true);
            // The arg0 array is joined with commas, so ["a","b"] gives "a,b". An empty array gives
            // an empty string, and only a missing arg0 gives "all".
            JSONArray params = arg.optJSONArray("arg0");
            if (params != null) {
                String filter = "";
                for (int i = 0; i < params.length(); i++) {
                    if (i > 0) {
                        filter += ",";
                    }
                    filter += params.optString(i);
                }
                pageContext.filter = filter;
            } else {
                pageContext.filter = "all";
            }
            reload();
        } else if ("newDownload".equals(method)) {
            showNewDownloadDialog(getContext());
        } else {
            super.loadPageWithCallback(method, arg, listener);
        }
    }

    /**
     * 打开下载的内容
     */
    public final void openFile(CardItem cell) {
        // A null content path does nothing. A missing file shows a snackbar, and a directory opens
        // a filepath scheme on the app channel's host with the path URL-encoded.
        FeedItem item = cell.getData();
        if (item.content == null) {
            return;
        }

        String url;
        File check = new File(item.content);
        if (!check.exists()) {
            SnackbarUtils.showDefault(getContext(), PageController.localize("@file_not_exist"));
            return;
        } else if (check.isDirectory()) {
            url = String.format("https://%s/filepath?path=%s", AppContext.getChannel(), Uri.encode(item.content));
            CellHelper.openScheme(getContext(), url, (JSONObject) null);
            return;
        }

        // When the stored type is 0 it is worked out from the extension. "mht" is mapped to 16
        // first, and any other extension goes through ItemType.fromExtension.
        int type = (int) item.type;
        String ext = FileUtils.getUrlExtension(item.content);
        if (type == 0) {
            if ("mht".equals(ext)) {
                type = 16;
            } else {
                type = ItemType.fromExtension(ext);
            }
        }
        // Types 16, 9, 4 and 5 open an in-app page through a scheme URL. Type 9 is the same type
        // that showFileDetail decodes as a bitmap.
        if (type == 16) {
            url = String.format("appara://page?url=%s&page_name=PageWeb", Uri.encode("file://" + item.content));
        } else if (type == 9) {
            url = String.format("appara://page?url=%s&page_name=PageViewer&type=9", Uri.encode("file://" + item.content));
        } else if (type == 4) {
            url = String.format("appara://page?url=%s&page_name=PageViewer&type=4", Uri.encode("file://" + item.content));
        } else if (type == 5) {
            url = String.format("appara://page?url=%s&page_name=PageViewer&type=5", Uri.encode("file://" + item.content));
        } else {
            // Any other type goes to PageController.viewFile. An exception from it is shown as a
            // toast instead of being thrown.
            try {
                PageController.viewFile(getContext(), item.content, null);
            } catch (Exception e) {
                ToastUtil.show(getContext(), e.getLocalizedMessage());
            }
            return;
        }

        CellHelper.openScheme(getContext(), url, (JSONObject) null);
    }

    @Override
    public void initPageContext(String method, JSONObject arg) {
        super.initPageContext(method, arg);
        // These are the four message codes handled in onMessage. They are registered after
        // super.initPageContext.
        handler.addWhat(58000500);
        handler.addWhat(58000503);
        handler.addWhat(58000501);
        handler.addWhat(58000502);
    }

    /**
     * Shows the long press action sheet for a record. Returns false, and shows nothing, when the
     * item or its url is null.
     */
    public final boolean showMenu(final Panel item) {
        if (item == null || item.url == null) {
            return false;
        }
        ActionSheet sheet = new ActionSheet(getContext());
        sheet.build();
        sheet.setCancelable(true);
        // Back and the cancel entry close the sheet, but a touch outside it does not.
        sheet.setCanceledOnTouchOutside(false);
        sheet.setDefaultItemStyle(new ActionSheet.TextStyle("#000000", 16));
        sheet.setCancelStyle(new ActionSheet.TextStyle("#ff0000", 18));
        // listener
        sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int index, ActionSheet.ActionSheetItem item2) {
                // Indexes 1 to 8 follow the order of the addItem calls below, from "@copy_url" to
                // "@save_to_download". Any other index, such as one for the cancel entry, does
                // nothing.
                if (index == 1) {
                    JSONObject params = JsonBuilder.of("arg0", item.url);
                    PageDownload.this.loadPageWithCallback("copyLink", params, null);
                } else if (index == 2) {
                    // Resumes the stored download task with this record's id.
                    DownloadManager.getInstance(AppContext.getContext()).resumeTask(item.id);
                }
                if (index == 3) {
                    // Sharing works on a copy whose url is swapped for the local file path, so the
                    // record itself keeps its download url.
                    Panel copy = new Panel(item);
                    copy.url = item.content;
                    PageController.openItem(PageDownload.this.getContext(), copy);
                } else if (index == 4) {
                    showFileDetail(PageDownload.this.getContext(), item);
                } else if (index == 5) {
                    renameItemOf(PageDownload.this, item);
                } else if (index == 6) {
                    deleteItem(PageDownload.this, item);
                } else if (index == 7) {
                    // Turns on multi-select, where clicks toggle check state and deleteChecked
                    // removes the checked rows.
                    PageDownload.this.setEditModeEnabled(true);
                } else if (index == 8) {
                    String msg;
                    // A non-null return from saveToDownloads counts as success, and either outcome
                    // is reported in a snackbar.
                    if (SystemApi.DownloadSaver.saveToDownloads(item.content) != null) {
                        msg = PageController.localize("@download_success");
                    } else {
                        msg = PageController.localize("@download_fail");
                    }
                    SnackbarUtils.showDefault(PageDownload.this.getContext(), msg);
                }
            }
        });
        sheet.addItem(PageController.localize("@copy_url"));
        sheet.addItem(PageController.localize("@re_download"));
        sheet.addItem(PageController.localize("@share"));
        sheet.addItem(PageController.localize("@detail"));
        sheet.addItem(PageController.localize("@rename"));
        sheet.addItem(PageController.localize("@delete"));
        sheet.addItem(PageController.localize("@more"));
        sheet.addItem(PageController.localize("@save_to_download"));
        sheet.show();
        return true;
    }

    /**
     * Asks for a new name and renames the file inside its current folder. The row and the
     * DownloadManager record are updated only if the file rename succeeds.
     */
    public final void renameItem(final Panel info) {
        FormViews.showSimpleDialog(getContext(), PageController.localize("@rename"), info.title, new ResultCallback() {
            @Override
            public void onResult(final int code, String key, Object value) {
                // 10001 is the result code this page treats as confirm, as deleteChecked and
                // confirmDelete also do.
                if (code == 10001 && value instanceof String) {
                    String name = (String) value;
                    // An empty name or a missing source file ends the callback without any
                    // message.
                    if (name.length() <= 0) {
                        return;
                    }
                    File origin = new File(info.content);
                    if (!origin.exists()) {
                        return;
                    }
                    // Only the last part of the path changes. For example, "/d/a.mp4" renamed to
                    // "b.mp4" becomes "/d/b.mp4".
                    File file2 = new File(origin.getParentFile(), name);
                    // If renameTo returns false, the title, path, list row and stored record are
                    // all left unchanged.
                    if (origin.renameTo(file2)) {
                        info.title = name;
                        info.content = file2.getAbsolutePath();
                        getFileList(PageDownload.this).updateItem(info, true, true);

                        // The stored record gets the new path so later loads of the list show the
                        // renamed file.
                        DownloadManager dm = DownloadManager.getInstance(AppContext.getContext());
                        dm.renameRecord(info.id, file2);
                    }
                }
            }
        });
    }

    /**
     * Places the category tab below the action bar and the list below both, by setting top margins
     * before the superclass measures the children.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LinearLayout actionBar = getActionBar();
        View categoryTab = findViewByKey("category_tab");
        if (actionBar != null && categoryTab != null) {
            // Margins are set only on MarginLayoutParams. getMeasuredHeight gives the size from
            // the previous measure pass.
            ViewGroup.LayoutParams params = categoryTab.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = actionBar.getMeasuredHeight();
            }

            // For example, a 56 px action bar and a 40 px tab give the list a top margin of 96 px.
            params = listView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = actionBar.getMeasuredHeight() + categoryTab.getMeasuredHeight();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Fills in default text style values for the "date" header template. Keys already present in
     * the page style keep their values.
     */
    @Override
    public void setStyle(ViewItem pageStyle) {
        pageStyle.putNestedExtraIfAbsent("date", "name", "Text");
        pageStyle.putNestedExtraIfAbsent("date", "padding-left", 20);
        pageStyle.putNestedExtraIfAbsent("date", "padding-top", 20);
        pageStyle.putNestedExtraIfAbsent("date", "padding-bottom", 5);
        pageStyle.putNestedExtraIfAbsent("date", "textSize", 16);
        pageStyle.putNestedExtraIfAbsent("date", "textStyle", "bold");

        super.setStyle(pageStyle);
    }

    /**
     * Asks for confirmation, with a checkbox for also deleting files, and then deletes every
     * checked record on the worker pool.
     */
    @Override
    public void deleteChecked() {
        FormViews.showCheckDialog(getContext()
                , PageController.localize("@tips")
                , PageController.localize("@confirm_delete")
                , PageController.localize("@confirm_delete_with_file")
                , false
                , new ResultCallback() {
                    @Override
                    public void onResult(final int code, final String msg, Object value) {
                        if (code == 10001) {
                            // value is the checkbox state, and true means the files on disk are
                            // removed as well as the records.
                            final boolean deleteFile = (boolean) value;
                            setEditMode(PageDownload.this, true);

                            // The checked list is read on the calling thread before the worker
                            // starts, so the worker deletes exactly the rows checked at confirm
                            // time.
                            final ArrayList<FeedItem> checked = getDownloadList(PageDownload.this).getCheckedList();
                            checked.size();

                            // The per-item work runs off the main thread. The UI changes are
                            // posted back through the page handler afterwards.
                            PageDownload.getExecutor(PageDownload.this).execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Each item has its own try block, so an exception skips
                                    // only that item. The UI is still refreshed afterwards.
                                    for (FeedItem feed : checked) {
                                        try {
                                            NetClient.getInstance().delete(feed.id);
                                            if (deleteFile) {
                                                FileUtils.deleteRecursive(new File(feed.content));
                                            }
                                        } catch (Exception e) {
                                            // ignored
                                        }
                                    }

                                    // Runs after every checked item has been attempted. It passes
                                    // false to onWindowFocus and reloads the whole list.
                                    getHandler(PageDownload.this).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSelectModeOf(PageDownload.this, false);
                                            PageDownload.this.reload();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Deletes a single record after the same confirm dialog, with a checkbox for also deleting the
     * file on disk.
     */
    public final void confirmDelete(final Panel item) {
        FormViews.showCheckDialog(getContext()
                , PageController.localize("@tips")
                , PageController.localize("@confirm_delete")
                , PageController.localize("@confirm_delete_with_file")
                , false
                , new ResultCallback() {
                    @Override
                    public void onResult(final int code, final String msg, Object value) {
                        if (code == 10001) {
                            final boolean delete = (boolean) value;

                            // The record delete and the file delete run on the worker pool. Only
                            // the removal of the row is posted back to the handler.
                            getWorkExecutor(PageDownload.this).execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the file deletion is inside the try block. If the user
                                    // chose to keep files, only the record is deleted.
                                    NetClient.getInstance().delete(item.id);
                                    try {
                                        if (delete) {
                                            FileUtils.deleteRecursive(new File(item.content));
                                        }
                                    } catch (Exception e) {
                                        // ignored.
                                    }
                                    getMainHandler(PageDownload.this).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes just this row without a reload, so the other
                                            // rows, including any date headers, stay as they are.
                                            getListView(PageDownload.this).removeItem((FeedItem) item, true);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows a bottom sheet with the file's icon, title, size, type, modified date, path and url. A
     * null item or path does nothing, and a missing file shows a snackbar.
     */
    public static void showFileDetail(Context context, Panel item) {
        if (item == null || item.content == null) {
            return;
        }
        final File file = new File(item.content);
        if (!file.exists()) {
            SnackbarUtils.showDefault(context, PageController.localize("@file_not_exist"));
            return;
        }

        ViewItem frameItem = new ViewItem("Frame");
        frameItem.putNestedExtra(null, "width", -1);
        frameItem.putNestedExtra(null, "height", 2);
        FrameLayout frame = new ItemListView2(context, frameItem);

        ViewItem contentItem = new ViewItem("Linear");
        contentItem.putNestedExtra(null, "width", -1);
        contentItem.putNestedExtra((String)null, "background-color", "#ffffff");
        contentItem.putNestedExtra((String)null, "orientation", "vertical");
        contentItem.putNestedExtra(null, "radius", 10);
        contentItem.putNestedExtra(null, "padding", 20);

        LinearLayout page = new app.feed.item.ItemListView(context, contentItem);
        frame.addView(page);

        ViewItem titleItem = new ViewItem("Text");
        titleItem.putNestedExtra(null, "width", -1);
        titleItem.putNestedExtra((String)null, "gravity", "center_horizontal");
        titleItem.putNestedExtra((String)null, "textStyle", "bold");
        titleItem.putNestedExtra(null, "textSize", 16);
        TextView title = new HtmlTextView(context, titleItem);
        title.setText(PageController.localize("@detail"));
        page.addView(title);

        ViewItem fileItem = new ViewItem("File");
        fileItem.putNestedExtra(null, "height", 60);
        fileItem.putNestedExtra("cover", "width", 38);
        fileItem.putNestedExtra("cover", "height", 38);
        fileItem.putValue("divider", false);
        final ListItemView fileCell = new ListItemView(context, fileItem);
        // load file info
        Panel info = new Panel();
        info.cover = item.cover;
        info.title = item.title;
        fileCell.bind(info, 1, null);
        fileCell.setClickable(false);
        page.addView(fileCell);

        ViewItem textItem = new ViewItem("Text");
        textItem.putNestedExtra(null, "height", -2);
        textItem.putNestedExtra(null, "margin-top", 5);
        textItem.putNestedExtra(null, "margin-bottom", 5);
        textItem.putNestedExtra(null, "textSize", 12);
        final HtmlTextView sizeView = new HtmlTextView(context, textItem);

        // A directory's size is summed on a fixed thread pool. The row shows the bare "@size"
        // label until the result is posted back to the main thread.
        if (file.isDirectory()) {
            sizeView.setText(PageController.localize("@size"));
            AppContext.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final long size = FileUtils.getDirectorySize(file);
                    AppContext.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            sizeView.setText(PageController.localize("@size") + "  " + FileUtils.formatBinarySize(size));
                        }
                    });
                }
            });
        } else {
            String text = PageController.localize("@size") + "  " + FileUtils.formatBinarySize(file.length());
            // For type 9, the file is decoded to read its pixel size. With a width of 1920 and a
            // height of 1080, "    1920x1080px" is added after the size. If decoding fails, only
            // the size is shown.
            if (item.type == 9L) {
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                // undecodable images have no dimensions to show
                if (bmp != null) {
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    // The bitmap is decoded only to read its size, and it is recycled right after.
                    bmp.recycle();
                    text += String.format("    %sx%spx", width, height);
                }
            }
            sizeView.setText(text);
        }
        page.addView(sizeView);

        // The type, date, path and url rows reuse the size row's textItem template, so they all
        // share the same text style.
        final HtmlTextView typeView = new HtmlTextView(context, textItem);
        typeView.setText(PageController.localize("@type") + "  " + ItemType.getLocalizedName((int) item.type));
        page.addView(typeView);

        final HtmlTextView dateView = new HtmlTextView(context, textItem);
        // The date shown is the file's last modified time on disk, not the record's create_time.
        dateView.setText(PageController.localize("@date") + "  " + TimeUtils.formatDateTime(file.lastModified(), null));
        page.addView(dateView);

        final HtmlTextView pathView = new HtmlTextView(context, textItem);
        pathView.setText(PageController.localize("@path") + "  " + file.getAbsolutePath());
        page.addView(pathView);

        final HtmlTextView urlView = new HtmlTextView(context, textItem);
        urlView.setText(PageController.localize("@url") + "  " + item.url);
        page.addView(urlView);

        // Unlike the new download dialog, this one can be closed with back and is shown at the
        // bottom.
        DialogController dialog = DialogController.create(context, frame);
        dialog.setCancelable(true);
        dialog.setWidth(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_BOTTOM);
    }

    /**
     * getItemList, getFileList, getListView and getDownloadList all return the same listView.
     */
    public static ItemListView getItemList(PageDownload download) {
        return download.listView;
    }

    public static ItemListView getFileList(PageDownload download) {
        return download.listView;
    }

    /**
     * The open, menu, rename and delete helpers only forward to the instance methods of the given
     * page.
     */
    public static boolean showMenuOf(PageDownload download, Panel item) {
        return download.showMenu(item);
    }

    public static void openFileCell(PageDownload download, CardItem cell) {
        download.openFile(cell);
    }

    /**
     * setEditMode and setSelectModeOf both call onWindowFocus with the given flag.
     */
    public static void setEditMode(PageDownload download, boolean edit) {
        download.onWindowFocus(edit);
    }

    public static void setSelectModeOf(PageDownload download, boolean edit) {
        download.onWindowFocus(edit);
    }

    /**
     * getExecutor and getWorkExecutor return the same workerPool, which both delete paths use for
     * their background work.
     */
    public static WorkerPool getExecutor(PageDownload download) {
        return download.workerPool;
    }

    public static ObserverHandler getHandler(PageDownload download) {
        return download.handler;
    }

    public static ItemListView getListView(PageDownload download) {
        return download.listView;
    }

    public static WorkerPool getWorkExecutor(PageDownload page) {
        return page.workerPool;
    }

    public static ItemListView getDownloadList(PageDownload download) {
        return download.listView;
    }

    /**
     * getHandler and getMainHandler return the same handler, which is used to post UI updates
     * after background work.
     */
    public static ObserverHandler getMainHandler(PageDownload download) {
        return download.handler;
    }

    public static void deleteItem(PageDownload download, Panel item) {
        download.confirmDelete(item);
    }

    public static void renameItemOf(PageDownload download, Panel entry) {
        download.renameItem(entry);
    }

}
