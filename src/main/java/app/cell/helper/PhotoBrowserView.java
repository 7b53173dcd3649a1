/*
 * Shows feed items (images, videos, audio) in a one-column, horizontally snapping list on a black
 * background, with a "current/total" counter at the bottom left. applyConfig must run before bind,
 * because it creates pageCounter and the three media cell styles that setupItems and bind use, and
 * it also installs the long-press action sheet and the page listener. bind fills the list from the
 * page context's extra items, starting at the context's position, or else from the bound panel
 * alone with the counter hidden. The first created DraggableImage reads "anim_views" from the
 * current scene to fade in, and canGoBack plays that animation in reverse before popping the
 * scene. Downloads, gallery saves and the detail dialog run off the main thread and report back
 * through handler messages, posts or the main handler.
 */
package app.cell.helper;

import android.support.v7.widget.RecyclerView;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.anim.SceneTransitions;
import app.bridge.system.SystemApi;
import app.common.FileUtils;
import app.common.TimeUtils;
import app.core.AppContext;
import app.dialog.DialogController;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView;
import app.feed.item.ItemListView2;
import app.feed.item.ListItemView;
import app.json.JsonBuilder;
import app.menu.swipe.DragDismissLayout;
import app.model.template.ViewItem;
import app.net2.NetClient;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ScreenUtils;
import com.bytedance.scene.Scene;
import app.ui.card.DraggableImage;
import app.ui.widget.SnackbarUtils;

import app.ui.widget.SnackbarUtils;
import com.bytedance.scene.ui.SceneActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片列表，可以充满全屏
 */
public class PhotoBrowserView extends PageListView implements ScrollListener {

    /**
     * Zero-based index of the page shown; set by setupItems, by the single-panel path of bind and
     * by onItemMoved.
     */
    private int currentPage;
    /**
     * Cell templates parsed in applyConfig from the style's nested "image", "video" and "audio"
     * entries; setupItems uses them only when the rule gives no item template.
     */
    private ViewItem imageStyle;
    private ViewItem videoStyle;
    private ViewItem audioStyle;
    /**
     * Created in applyConfig; shows the one-based page over the item count and is hidden when bind
     * shows a single panel.
     */
    private TextView pageCounter;

    /**
     * NetClient id of the download awaiting its completion message, or -1 when none is pending; a
     * second download replaces the id of the first.
     */
    private long pendingDownloadId = -1;
    /**
     * Set by the first onItemCreated call, so the enter animation and the drag binding are tried
     * at most once for this view.
     */
    private boolean animated = false;
    /**
     * First entry of the host's "anim_views" argument. Null means no enter fade and no exit
     * animation, and canGoBack does not take over back.
     */
    private JSONObject animInfo;

    public PhotoBrowserView(Context context, ViewItem style) {
        super(context, style);
    }

    /**
     * Returns false without touching the list when there is no page context or no extra items, and
     * bind then falls back to the single panel. Each extra item is wrapped in a new Panel. The
     * rule's item template, if present, is used for every item; otherwise the template is chosen
     * by media type, testing video, then image, then audio. An item matching none keeps its own
     * template but is still added. Example: extra items [image, video] at position 1 load both,
     * scroll to index 1 and show "2/2".
     */
    private boolean setupItems() {
        if (pageContext == null) {
            return false;
        }
        if (pageContext.extraItems == null) {
            return false;
        }
        int position = pageContext.position;
        // This local shadows the field of the same name, which is why the branches below write
        // this.imageStyle for the media default.
        ViewItem imageStyle = null;
        if (pageContext.rule != null && pageContext.rule.items != null) {
            imageStyle = pageContext.rule.items.template;
        }
        ArrayList<FeedItem> items = new ArrayList<>();
        for (FeedItem item : pageContext.extraItems) {
            Panel panel = new Panel(item);
            if (imageStyle == null) {
                if (panel.isVideo()) {
                    panel.setTemplate(videoStyle);
                    listView.addCellType(videoStyle);
                } else if (panel.isImage()) {
                    panel.setTemplate(this.imageStyle);
                    listView.addCellType(this.imageStyle);
                } else if (panel.isAudio()) {
                    panel.setTemplate(this.audioStyle);
                    listView.addCellType(this.audioStyle);
                }
            } else {
                panel.setTemplate(imageStyle);
                listView.addCellType(imageStyle);
            }
            items.add(panel);
        }

        // Items are loaded before scrollToPosition so the position is applied to a filled list.
        listView.loadItems(items, 0);
        listView.onPageLoaded(items, 0);
        listView.scrollToPosition(position);

        //update counter
        currentPage = position;
        // The counter is one-based, while position is a zero-based list index.
        updatePageCounter(position + 1, listView.getItemCount());

        return true;
    }

    /**
     * When the parent is a DragDismissLayout, points its drag target at the first visible cell, so
     * a drag-to-dismiss moves the page now shown; if that cell is not a DraggableImage, the
     * previous target stays. Called from onItemChanged.
     */
    public void updateDragView() {
        ViewParent parent = getParent();
        if (parent instanceof DragDismissLayout) {
            int pos = listView.findFirstVisiblePosition();
            View view = listView.getLayoutManager().findViewByPosition(pos);
            if (view instanceof DraggableImage) {
                ((DragDismissLayout) parent).setDragContentView(
                        ((DraggableImage) view).getDragView());
            }
        }
    }

    /**
     * Clamps progress to 0..1 and maps it to the alpha of a black background: 0.5 gives (int)
     * 127.5 = 127, while 1.3 gives 255 and -0.2 gives 0.
     */
    @Override
    public void onScroll(float progress) {
        int color = Color.argb((int) (255 * Math.min(1, Math.max(0, progress))), 0, 0, 0);
        this.setBackgroundColor(color);
    }

    /**
     * Defaults the style's "screen" entry to "full", leaving any value the style already sets.
     */
    @Override
    public void setStyle(ViewItem style) {
        style.putNestedExtraIfAbsent(null, "screen", "full");
        super.setStyle(style);
    }

    /**
     * Example: currentPos 3 and total 10 show "3/10".
     */
    private void updatePageCounter(int currentPos, int total) {
        pageCounter.setText(String.format("%s/%s", currentPos, total));
    }

    /**
     * Sets animInfo only when the context is a SceneActivity whose current scene has args with a
     * non-empty "anim_views" array; in every other case animInfo keeps its value. optJSONObject
     * gives null when the first entry is not an object.
     */
    private void loadAnimInfo(Context context) {
        if (context instanceof SceneActivity) {
            Scene host = ((SceneActivity) context).getCurrentScene();
            if (host != null) {
                JSONObject args = host.getArgs();
                if (args != null) {
                    JSONArray animViews = args.optJSONArray("anim_views");
                    if (animViews != null && animViews.length() > 0) {
                        this.animInfo = animViews.optJSONObject(0);
                    }
                }
            }
        }
    }

    /**
     * Missing keys get the defaults column 1, space 0 and orientation 0, while enable_refresh
     * false and the drag wrapper are always forced. Image cells are named "Photo", and both video
     * and audio cells are named "Video".
     */
    @Override
    public void applyConfig(Context context, ViewItem style) {
        // A null style becomes an empty ViewItem, so the defaults below still apply.
        if (style == null) {
            style = new ViewItem();
        }
        if (!style.hasKey("column")) {
            style.putValue("column", 1);
        }
        if (!style.hasKey("space")) {
            style.putValue("space", 0);
        }
        if (!style.hasKey("orientation")) {
            style.putValue("orientation", 0);
        }
        style.putValue("enable_refresh", false);
        style.putNestedExtra(null, "wrapper", "drag");
        style.putNestedExtra("image", "name", "Photo");
        style.putNestedExtra("video", "name", "Video");
        style.putNestedExtra("audio", "name", "Video");
        imageStyle = style.parseNested("image");
        videoStyle = style.parseNested("video");
        audioStyle = style.parseNested("audio");
        // Only CardItem views open the sheet; for any other view it returns false, so the long
        // press is not consumed.
        this.longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof CardItem) {
                    final Panel panel = ((CardItem) v).getData();
                    ActionSheet actionSheet = new ActionSheet(getContext());
                    actionSheet.build();
                    actionSheet.setCancelable(true);
                    actionSheet.setCanceledOnTouchOutside(true);
                    actionSheet.setDefaultItemStyle(new ActionSheet.TextStyle("#000000", 16));
                    actionSheet.setCancelStyle(new ActionSheet.TextStyle("#ff0000", 18));
                    actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, ActionSheet.ActionSheetItem item) {
                            // Positions 1 to 5 match, in order, the five items added below:
                            // download, save to gallery, share (opened through
                            // PageController.openItem), detail, and copy link (sent as a
                            // "copyLink" page call with the url as arg0).
                            if (position == 1) {
                                downloadPicture(panel);
                            } else if (position == 2) {
                                saveToGallery(panel);
                            } else if (position == 3) {
                                PageController.openItem(getContext(), panel);
                            } else if (position == 4) {
                                showDetail(getContext(), panel);
                            } else if (position == 5) {
                                loadPageWithCallback("copyLink", JsonBuilder.of("arg0", panel.getUrl()), null);
                            }
                        }
                    });
                    actionSheet.addItem(PageController.localize("@download_pic"));
                    actionSheet.addItem(PageController.localize("@save_to_gallery"));
                    actionSheet.addItem(PageController.localize("@share"));
                    actionSheet.addItem(PageController.localize("@detail"));
                    actionSheet.addItem(PageController.localize("@copy_url"));
                    actionSheet.show();
                    return true;
                }
                return false;
            }
        };
        super.applyConfig(context, style);

        // Opaque black start; onScroll later changes only the alpha of this black.
        setBackgroundColor(0xff000000);

        // The counter follows the last visible position, and -1 (nothing visible) is shown as page
        // 1.
        listView.setOnPageListener(new ItemEventListener() {
            @Override
            public void onItemMoved(RecyclerView adapter, int readlFrom, int realTo) {
                currentPage = listView.findLastVisiblePosition();
                if (currentPage == -1) {
                    currentPage = 0;
                }
                int pos = currentPage + 1;
                int total = listView.getItemCount();
                updatePageCounter(pos, total);
            }

            @Override
            public void onItemChanged(RecyclerView adapter, int pos) {
                // Re-targets the drag-to-dismiss view whenever the list reports an item change.
                updateDragView();
            }

            @Override
            public void onItemRemoved(RecyclerView adapter, int pos) {
            }
        });
        listView.setSnapHorizontal(true);

        // The text size is converted to pixels here because setTextSize below is given
        // COMPLEX_UNIT_PX.
        int padding = ScreenUtils.dp2px(15);
        pageCounter = new TextView(context);
        pageCounter.setPadding(padding, padding, padding, padding);
        pageCounter.setGravity(Gravity.CENTER);
        pageCounter.setTextColor(0xffeeeeee);
        pageCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.sp2px(14));

        CoordinatorLayout.LayoutParams counterParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the counter at the bottom-left corner of this view.
        counterParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addView(pageCounter, counterParams);
    }

    /**
     * Reacts only to the message code that downloadPicture registers, carrying a FeedItem whose id
     * equals pendingDownloadId. It then shows the success snackbar, clears the pending id and
     * unregisters the code; messages for other ids leave both in place.
     */
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 58000502) {
            Object object = msg.obj;
            if (object instanceof FeedItem) {
                if (pendingDownloadId != -1 && pendingDownloadId == ((FeedItem) object).id) {
                    SnackbarUtils.show(this.getContext(), PageController.localize("@download_success"));
                    pendingDownloadId = -1;
                    handler.removeWhat(58000502);
                }
            }
        }
    }

    /**
     * prepare runs before getUrl so the url is read from the prepared panel. A negative id from
     * NetClient means nothing was submitted, so no message code is registered and the user gets no
     * feedback.
     */
    private void downloadPicture(Panel panel) {
        panel.prepare();
        String url = panel.getUrl();
        File targetDir = AppContext.getInstance().getDownloadDir("picture");
        long id = NetClient.getInstance().submit(url, targetDir.getAbsolutePath(), null, null);
        if (id >= 0) {
            handler.addWhat(58000502);
            pendingDownloadId = id;
        }
    }

    /**
     * Left empty, so the list holds only the items that bind loads.
     */
    @Override
    public void loadPage(int pos) {
    }

    @Override
    public void bind(final Panel panel, int index, JSONObject item) {
        super.bind(panel, index, item);
        if (!setupItems()) {
            if (panel.url == null || (
                    !panel.url.startsWith("file://") &&
                            !panel.url.startsWith("http") &&
                            !panel.url.startsWith("content://"))) {
                return;
            }
            ArrayList<FeedItem> items = new ArrayList<>();
            Panel clone = new Panel(panel);
            if (item != null) {
                clone.type = item.optInt("type", 0);
            }
            if (clone.type == 0) {
                clone.type = ItemType.fromExtension(FileUtils.getUrlExtension(panel.url));
            }
            clone.setTemplate(clone.isVideo() ? videoStyle : clone.isAudio() ? audioStyle : imageStyle);
            items.add(clone);
            listView.loadItems(items, 0);
            listView.onPageLoaded(items, 0);
            //update counter
            currentPage = 0;
            pageCounter.setVisibility(GONE);
        }
    }

    /**
     * Focus changes reach the superclass only when there is no page context or its cache is null;
     * otherwise they are ignored here.
     */
    @Override
    public void onWindowFocus(boolean focus) {
        if (pageContext == null || pageContext.cache == null) {
            super.onWindowFocus(focus);
        }
    }

    /**
     * Without storage permission, requests it with request code 801 and returns, so the user must
     * choose save again once it is granted. Non-Activity contexts skip the check. The save runs on
     * workerPool, and the result snackbar is posted back through handler. Exceptions here are
     * swallowed and show no message.
     */
    private void saveToGallery(final Panel panel) {
        try {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                boolean granted = PermissionUtil.hasStoragePermission(activity);
                if (!granted) {
                    PermissionUtil.requestStoragePermission(activity, 801);
                    return;
                }
            }
            // Unlike downloadPicture, this passes panel.url as it is, without calling prepare or
            // getUrl.
            final JSONObject json = new JSONObject();
            json.put("arg0", panel.url);
            workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean saved = SystemApi.ImageSaver.saveImage(null, json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                SnackbarUtils.show(PhotoBrowserView.this.getContext(), PageController
                                        .localize("@download_success"));
                            } else {
                                SnackbarUtils.show(PhotoBrowserView.this.getContext(), PageController
                                        .localize("@download_fail"));
                            }
                        }
                    });
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Only the first created cell is considered. If that cell is not a DraggableImage, the flag is
     * still set, so no later cell gets the enter fade or the drag binding. applyLayout runs even
     * when animInfo is null, while the fade runs only when it is set.
     */
    @Override
    public void onItemCreated(CardItem view) {
        super.onItemCreated(view);
        if (!animated) {
            animated = true;
            if (view instanceof DraggableImage) {
                loadAnimInfo(getContext());

                DraggableImage image = (DraggableImage) view;
                if (animInfo != null) {
                    SceneTransitions.animateBackgroundAlpha(PhotoBrowserView.this, 0.0f, 1.0f, null, null);
                }
                image.applyLayout(animInfo);
                bindDragView(image);
            }
        }
    }

    /**
     * Same target update as updateDragView, but for a given view, and only when it is a
     * DraggableImage inside a DragDismissLayout.
     */
    public void bindDragView(View view) {
        ViewParent parent = getParent();
        if (parent instanceof DragDismissLayout && view instanceof DraggableImage) {
            ((DragDismissLayout) parent).setDragContentView(
                    ((DraggableImage) view).getDragView());
        }
    }

    @Override
    public void onItemBound(CardItem view, int pos) {
        super.onItemBound(view, pos);
    }

    /**
     * Takes over back only when animInfo is set and item view 0 (not the current page) is a
     * DraggableImage. It fades the background out, animates that view back to the layout in
     * animInfo and pops the scene when the animation ends; a cancelled animation does not pop.
     * Returns false otherwise, leaving back to the caller.
     */
    @Override
    public boolean canGoBack() {
        if (animInfo == null) {
            return false;
        }
        View view = getItemView(0);
        if (view instanceof DraggableImage) {
            SceneTransitions.animateBackgroundAlpha(PhotoBrowserView.this, 1.0f, 0.0f, null, null);
            ((DraggableImage) view).animateLayout(animInfo, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    popScene();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Ignores a null panel or url. The blocking download runs on the fixed pool, and the dialog is
     * opened later on the main thread by DetailShowTask.
     */
    private static void showDetail(final Context context, final Panel panel) {
        if (panel == null || panel.url == null) {
            return;
        }
        AppContext.getFixedThreadPool().execute(new ImageLoadTask(context, panel));
    }

    /**
     * Builds views, so it must run on the main thread, as DetailShowTask does. A missing or null
     * file shows only a snackbar. The card lists a title, a file row whose cover falls back to the
     * url, then size, type, date, path and url.
     */
    static void showDetailDialog(Context context, Panel panel, final File file) {
        if (file == null || !file.exists()) {
            SnackbarUtils.showDefault(context, PageController.localize("@file_not_exist"));
            return;
        }
        ViewItem container = new ViewItem("Frame");
        container.putNestedExtra(null, "width", -1);
        container.putNestedExtra(null, "height", 2);
        final FrameLayout root = new ItemListView2(context, container);

        ViewItem layoutItem = new ViewItem("Linear");
        layoutItem.putNestedExtra(null, "width", -1);
        layoutItem.putNestedExtra((String) null, "background-color", "#ffffff");
        layoutItem.putNestedExtra((String) null, "orientation", "vertical");
        layoutItem.putNestedExtra(null, "radius", 10);
        layoutItem.putNestedExtra(null, "padding", 20);
        LinearLayout layout = new ItemListView(context, layoutItem);
        root.addView(layout);

        ViewItem item = new ViewItem("Text");
        item.putNestedExtra(null, "width", -1);
        item.putNestedExtra((String) null, "gravity", "center_horizontal");
        item.putNestedExtra((String) null, "textStyle", "bold");
        item.putNestedExtra(null, "textSize", 16);
        HtmlTextView content = new HtmlTextView(context, item);
        content.setText(PageController.localize("@detail"));
        layout.addView(content);

        item = new ViewItem("File");
        item.putNestedExtra(null, "height", 60);
        item.putNestedExtra("cover", "width", 38);
        item.putNestedExtra("cover", "height", 38);
        item.putValue("divider", false);
        ListItemView fileItem = new ListItemView(context, item);
        final Panel last = new Panel();
        // A panel without a cover uses its url as the thumbnail source.
        last.cover = panel.cover != null ? panel.cover : panel.url;
        last.title = panel.title;
        fileItem.bind(last, 1, null);
        fileItem.setClickable(false);
        layout.addView(fileItem);

        item = new ViewItem("Text");
        item.putNestedExtra(null, "height", ViewGroup.LayoutParams.WRAP_CONTENT);
        item.putNestedExtra(null, "margin-top", 5);
        item.putNestedExtra(null, "margin-bottom", 5);

        item.putNestedExtra(null, "textSize", 12);
        final HtmlTextView sizeView = new HtmlTextView(context, item);
        // A directory's total size is computed on the fixed pool and posted back, so the label
        // first shows "@size" alone.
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
            // For type 9 the whole file is decoded only to read its dimensions, and the bitmap is
            // recycled right away. Example: a 1920 by 1080 decode appends "    1920x1080px"; a
            // failed decode appends nothing.
            if (panel.type == 9) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    bitmap.recycle();
                    text += String.format("    %spx", width + "x" + height);
                }
            }
            sizeView.setText(text);
        }
        layout.addView(sizeView);

        // The type, date, path and url rows reuse the size row's ViewItem, so they share its text
        // size and margins.
        HtmlTextView typeView = new HtmlTextView(context, item);
        typeView.setText(PageController.localize("@type") + "  " + ItemType.getLocalizedName((int) panel
                .type));
        layout.addView(typeView);

        HtmlTextView dateView = new HtmlTextView(context, item);
        dateView.setText(PageController.localize("@date") + "  " + TimeUtils.formatDateTime(file
                .lastModified(), null));
        layout.addView(dateView);

        HtmlTextView pathView = new HtmlTextView(context, item);
        pathView.setText(PageController.localize("@path") + "  " + file.getAbsolutePath());
        layout.addView(pathView);

        HtmlTextView urlView = new HtmlTextView(context, item);
        urlView.setText(PageController.localize("@url") + "  " + panel.url);
        layout.addView(urlView);

        // The dialog is anchored at the bottom, uses the full height, and closes on an outside
        // touch.
        DialogController dialog = DialogController.create(context, root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setHeight(FrameLayout.LayoutParams.MATCH_PARENT, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0));
        dialog.showAt(DialogController.GRAVITY_BOTTOM);
    }

}
