/*
 * Builds and fills one row of a download list: a square cover, a column with the title, a progress
 * bar and a status line, a pause/resume button and a checkbox for edit mode. The constructor
 * writes layout values into the ViewItem, then creates the child views from left to right. bind()
 * fills the row from a Panel. If the Panel has no cover, it picks an icon and may rewrite the
 * media type, then calls updateProgress. updateProgress maps the numeric status to the button
 * icon, the bar's visibility and the text of the status line. The action button changes the bound
 * Panel's status and calls updateProgress, and only then calls NetClient. The checked state lives
 * in the mark checkbox, which writes it back into the Panel.
 */
package com.raltarel.filemanager.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.core.ui.widget.AspectRatioImageView;

import app.cell.helper.CellHelper;
import app.common.FileUtils;
import app.common.TimeUtils;
import app.net2.NetClient;
import app.core.AppContext;
import app.ui.list.TextLabel;
import app.netcache.asset.MediaCover;
import app.netcache.asset.PackageUtil;
import app.netcache.asset.ScreenUtils;
import app.ui.widget2.CheckBoxView;
import app.base.core.widget.ProgressView;
import app.res.color.DrawableIds;
import app.file.util.FileTypeIcons;
import app.feed.item.StyledLinearView;
import app.feature.FeatureSwitches;
import app.expression.PageController;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.theme.ThemeColors;

import org.json.JSONObject;

/**
 * Checkable is implemented by handing every call to the mark checkbox, so the row's checked state
 * is always the checkbox's state.
 */
public class DownloadFileCell extends StyledLinearView implements Checkable {

    public AspectRatioImageView cover;
    public TextView title;
    public ProgressView progress;
    public TextView desc;
    public AspectRatioImageView action;
    public CheckBoxView mark;
    /**
     * Only when this is true are the three colors below read from the item; otherwise they keep 0,
     * and setEnabled and setSelected tint with 0.
     */
    public boolean selector;
    public int normalColor; // 默认颜色
    public int disabledColor; // 禁用颜色
    public int selectedColor; // 选中颜色
    /**
     * The parsed "mark" sub-item, used to style the checkbox.
     */
    public ViewItem markItem;
    /**
     * Read once in the constructor; it decides both setWillNotDraw and whether onDraw paints the
     * bottom line.
     */
    public boolean divider;

    public static String formatChapterCount(long chapterCount) {
        return String.format("%s %s", chapterCount, PageController.localize("@chapter"));
    }

    /**
     * A tap on the whole row, outside the action button and checkbox, hands the tapped view to
     * CellHelper.openCellItem.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CellHelper.openCellItem(v);
        }
    };

    public DownloadFileCell(Context context, ViewItem viewItem) {
        super(context, viewItem);

        setMinimumHeight(ScreenUtils.dp2px(50));
        setGravity(Gravity.CENTER_VERTICAL);

        // These values go into the item before ViewAttrs.applyLinearLayout and the nested parses
        // below, so they take part in styling the row and its children. A null target means the
        // row itself, and width -1 equals MATCH_PARENT.
        viewItem.putNestedExtra(null, "width", -1);
        viewItem.putNestedExtra(null, "background-image", "@drawable/araapp_framework_list_view_item_bg");
        viewItem.putNestedExtra("desc", "margin-top", 5);
        viewItem.putNestedExtra("action", "width", 28);
        viewItem.putNestedExtra("action", "height", 28);
        viewItem.putNestedExtra("action", "margin-left", 10);
        viewItem.putNestedExtra("mark", "width", 20);
        viewItem.putNestedExtra("mark", "height", 20);
        viewItem.putNestedExtra("mark", "margin-left", 10);
        viewItem.putNestedExtra("progress", "width", -1);

        ViewAttrs.applyLinearLayout(this, viewItem);

        // Fallback colors apply when the item names none: dark grey normal, light grey disabled
        // and blue selected.
        selector = viewItem.getBoolean(null, "selector", false);
        if (selector) {
            normalColor = viewItem.getColor(null, "normal", 0xff333333);
            disabledColor = viewItem.getColor(null, "disabled", 0xffc8c8c8);
            selectedColor = viewItem.getColor(null, "selected", 0xff0285f0);
        }

        cover = new AspectRatioImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A ratio of 1.0 keeps the cover square.
        cover.setRatio(1.0f);
        ViewAttrs.applyImageBase(cover, viewItem.parseNested("cover"));
        addView(cover);

        LinearLayout vcontainer = new LinearLayout(context);
        vcontainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 makes the text column take the width left between the cover and the action/mark
        // views.
        textLP.leftMargin = ScreenUtils.dp2px(10);textLP.weight =1;
        addView(vcontainer, textLP);

        title = TextLabel.create(context, "", 15.0f, 0xff333333);
        ViewAttrs.applyTextView(title, viewItem.parseNested("title"));
        // A middle ellipsis keeps both the start and the end of a long file name visible, such as
        // its extension.
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        vcontainer.addView(title);


        ViewItem progressItem = viewItem.parseNested("progress");
        // putValue forces full width, wrap-content height and a top margin of 5 on the progress
        // bar, whatever the item holds.
        progressItem.putValue("width", -1);
        progressItem.putValue("height", LayoutParams.WRAP_CONTENT);
        progressItem.putValue("margin-top", 5);
        progress = new ProgressView(context);
        // The bar's own percentage text is hidden because the desc line shows the numbers.
        progress.setProgressTextVisibility(ProgressView.TextVisibility.Invisible);
        ViewAttrs.applyViewStyle(progress, progressItem);
        vcontainer.addView(progress);

        desc = TextLabel.create(context, "", 12.0f, 0xffa3a3a3);
        ViewAttrs.applyTextView(desc, viewItem.parseNested("desc"));
        vcontainer.addView(desc);

        action = new AspectRatioImageView(context);
        action.setScaleType(ImageView.ScaleType.CENTER_CROP);
        action.setRatio(1.0f);
        // Status 2 pauses and statuses 6, 0 and 4 restart. Any other status, such as 5 (finished),
        // makes the tap do nothing.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long taskId = data.id;
                long status = data.status;
                long currentStatus = data.status;
                // 2: 下载中, 6: 已暂停, 0/4: 未开始或下载异常
                if (currentStatus == 2L) {
                    // The Panel's status is changed and the row redrawn before NetClient is
                    // called, so the icon flips at once. updateProgress gets null options here, so
                    // the speed and remaining-time text drops out.
                    data.status = 6L;
                    updateProgress(data, null);
                    NetClient.getInstance().pause(data.id);
                } else if (DownloadFileCell.this.data.status == 6L ||
                        data.status == 0L ||
                        data.status == 4L) {
                    data.status = 2L;
                    updateProgress(data, null);
                    NetClient.getInstance().restart(data.id);
                }
            }
        });
        ViewAttrs.applyImageBase(action, viewItem.parseNested("action"));
        addView(action);

        markItem = viewItem.parseNested("mark");
        mark = new CheckBoxView(context);
        ViewAttrs.applyViewStyle(mark, markItem);
        // Hidden until bind sees edit_mode; bind switches it between VISIBLE and GONE.
        mark.setVisibility(View.INVISIBLE);
        mark.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxView cbv, boolean checked) {
                // Each change of the checkbox is stored on the bound Panel, so the checked state
                // follows the data when rows are reused.
                data.setChecked(checked);
            }
        });
        addView(mark);

        // Defaults to true. setWillNotDraw(!divider) lets the view skip onDraw when no line is
        // needed.
        divider = viewItem.getBoolean("divider", true);
        setWillNotDraw(!divider);

        setOnClickListener(clickListener);
    }

    @Override
    public void bind(final Panel data, int position, JSONObject options) {
        String coverUrl = null;
        if (this.data != null) {
            coverUrl = this.data.cover;
        }

        super.bind(data, position, options);

        // Null options, or options without "edit_mode", mean the row is not in edit mode and the
        // checkbox is removed from layout.
        boolean isEditMode = false;
        if (options != null) {
            isEditMode = options.optBoolean("edit_mode", false);
        }
        if ( isEditMode) {
            mark.setVisibility(View.VISIBLE);

        } else {
            mark.setVisibility(View.GONE);
        }
        mark.setChecked(this.data.isChecked());

        // A missing title falls back to the file name taken from the URL. It is written into the
        // Panel, so later binds and setEnabled/setSelected see it.
        if (data.getTitle() == null) {
            String fileName = FileUtils.getFileName(data.getUrl());
            data.title = fileName;
        }
        this.title.setText(data.getTitle());

        updateProgress(data, options);

        // The cover is worked out only when the Panel has none. The result is stored as "@id/"
        // plus a drawable id, so later binds of the same Panel skip this step.
        if(data.cover == null){
            long mediaType = data.type;
            // 24: 文件夹
            if (mediaType == 24L) {
                // Media type 24 (folder) always gets the folder icon.
                data.cover = "@id/" + DrawableIds.filemanager_ic_video_dir;
            } else {
                int iconId = FileTypeIcons.iconForMediaType(mediaType);
                if (iconId == DrawableIds.filemanager_ic_contents_unknown) {
                    // 类型未知时根据内容推断
                    iconId = FileTypeIcons.iconForName(data.content);
                    if (iconId == DrawableIds.filemanager_ic_picture) {
                        data.type = 9L;
                    } else if (iconId == DrawableIds.filemanager_ic_video_unknown) {
                        data.type = 4L;
                    } else if (iconId == DrawableIds.filemanager_ic_contents_music ||
                            iconId == DrawableIds.filemanager_ic_contents_music_mp3) {
                        data.type = 5L;
                    } else if (iconId == DrawableIds.filemanager_ic_contents_apk) {
                        data.type = 21L;
                    } else if (iconId == DrawableIds.filemanager_ic_contents_zip) {
                        data.type = 22L;
                    } else if (iconId == DrawableIds.filemanager_ic_contents_document) {
                        data.type = 23L;
                    }
                }
                data.cover = "@id/" + iconId;
            }
        }

        // 9: 图片, 21: 安装包, 5: 音乐; 状态 5: 下载完成
        if (data.type == 9L && data.status == 5L) {
            data.cover = data.content;
        } else if (data.type == 21L && data.status == 5L) {
            // A finished APK first shows its current cover, then loads the archive's icon on the
            // thread pool and posts it to the main thread. The return skips the final loadImage,
            // which would reload the cover.
            cover.loadImage(data.cover, null, 0);

            AppContext.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final Drawable icon = PackageUtil.loadArchiveIcon(AppContext.getContext(), data.content);
                    // If no icon can be read, the cover loaded above stays.
                    if (icon != null) {
                        AppContext.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A recycled row may have been bound to another Panel while
                                // loading, so a result for an older Panel is dropped.
                                if (DownloadFileCell.this.data != data) {
                                    return;
                                }
                                cover.setImageDrawable(icon);
                            }
                        });
                    }
                }
            });
            return;
        } else if (data.type == 5L && data.status == 5L) {
            // A finished music file works the same way, but uses the artwork embedded in the file.
            cover.loadImage(data.cover, null, 0);

            AppContext.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap loadedCover = MediaCover.loadEmbeddedCover(data.content);
                    if (loadedCover != null) {
                        AppContext.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (DownloadFileCell.this.data != data) {
                                    return;
                                }
                                cover.setImageBitmap(loadedCover);
                            }
                        });
                    }
                }
            });
            return;
        }

        // Every other case loads the cover string as it is.
        cover.loadImage(data.cover, null, 0);
    }

    public final void updateProgress(Panel data, JSONObject options) {
        long status = data.status;
        // 5: 下载完成
        if (status == 5L) {
            progress.setVisibility(View.GONE);
            action.setVisibility(View.GONE);
            if (data.isComic()) {
                long chapterCount = data.getExtraLongOrZero("total");
                desc.setText(formatChapterCount(chapterCount));
            } else {
                long totalSize = data.getExtraLongOrZero("total");
                desc.setText(FileUtils.formatBinarySize(totalSize));
            }
            return;
        }

        progress.setVisibility(View.VISIBLE);
        // 2: 下载中, 6: 已暂停, 0/4: 未开始或下载异常
        if (status == 2L) {
            action.setVisibility(View.VISIBLE);
            // Both icons are tinted the same grey. A download in progress offers pause; paused,
            // not started or failed downloads offer play.
            action.loadImage("@icon/f7_pause_circle", null, 0xff999999);
        } else if (status == 6L ||
                status == 0L ||
                status == 4L) {
            action.setVisibility(View.VISIBLE);
            action.loadImage("@icon/f7_play_circle", null, 0xff999999);
        } else {
            action.setVisibility(View.GONE);
        }

        long downloadSize = data.getExtraLongOrZero("current");
        long totalSize = data.getExtraLongOrZero("total");
        // With no total, the percentage is not computed, which avoids a division by zero, and the
        // bar keeps its previous value. For example, 300 of 1200 gives 300*100/1200 = 25.
        if (totalSize > 0) {
            int percent = (int) (downloadSize * 100 / totalSize);
            progress.setProgress(percent);
        }

        String progressDesc;
        // The status line depends on two things: the status (4 failed, 6 paused, anything else in
        // progress) and the kind of item (comic, streaming or a plain file). Comics count
        // chapters, streaming items count pieces, and plain files count bytes.
        if (status == 4L) {
            long errorCount = data.getExtraLongOrZero("error");
            if (data.isComic()) {
                progressDesc = formatChapterCount(downloadSize)
                        + "/"
                        + formatChapterCount(totalSize)
                        + " · " + "下载异常 " + errorCount;
            } else if (data.isStreaming()) {
                progressDesc = "" + downloadSize
                        + "/"
                        + totalSize
                        + "项" + " · " + "下载异常 " + errorCount;
            } else {
                progressDesc = FileUtils.formatBinarySize(downloadSize)
                        + "/"
                        + FileUtils.formatBinarySize(totalSize)
                        + " · " + "下载异常 " + errorCount;
            }
        } else if (status == 6L) {
            if (data.isComic()) {
                progressDesc = formatChapterCount(downloadSize)
                        + "/"
                        + formatChapterCount(totalSize)
                        + " · " + "已暂停 ";
            } else if (data.isStreaming()) {
                progressDesc = "" + downloadSize
                        + "/"
                        + totalSize
                        + "项" + " · " + "已暂停 ";
            } else {
                progressDesc = FileUtils.formatBinarySize(downloadSize)
                        + "/"
                        + FileUtils.formatBinarySize(totalSize)
                        + " · " + "已暂停 ";
            }
        } else {
            if (data.isComic()) {
                // For a comic in progress, the line adds the image count within the current
                // chapter, read from "sub_current"/"sub_total".
                long innerDownloadSize = data.getExtraLongOrZero("sub_current");
                long innberTotalSize = data.getExtraLongOrZero("sub_total");
                progressDesc = formatChapterCount(downloadSize)
                        + "/"
                        + formatChapterCount(totalSize)
                        + " · " + "当前章节图片 " + innerDownloadSize + "/" + innberTotalSize;
            } else if (data.isStreaming()) {
                // For a streaming item, "sub_current" holds the bytes downloaded so far, shown
                // next to the speed.
                long innerDownloadSize = data.getExtraLongOrZero("sub_current");
                long speed = data.getExtraLongOrZero("speed");
                progressDesc = "" + downloadSize
                        + "/"
                        + totalSize
                        + "项" + " · " + "已下载 " + FileUtils.formatBinarySize(innerDownloadSize) + " · " + FileUtils.formatBinarySize(speed) + "/s";
            } else {
                // Speed is read only when options are given, so calls from the action button show
                // sizes alone.
                long speed = 0l;
                if (options != null) {
                    speed = data.getExtraLongOrZero("speed");
                }
                if (speed <= 0) {
                    progressDesc = FileUtils.formatBinarySize(downloadSize)
                            + "/"
                            + FileUtils.formatBinarySize(totalSize);
                } else {
                    // Remaining seconds use integer division. For example, 4 MiB done of 10 MiB at
                    // 1 MiB/s gives 6291456 / 1048576 = 6.
                    long restSeconds = ((totalSize - downloadSize) / speed);
                    progressDesc = FileUtils.formatBinarySize(downloadSize)
                            + "/"
                            + FileUtils.formatBinarySize(totalSize)
                            + " · " + FileUtils.formatBinarySize(speed)
                            + "/s · 剩余 " + TimeUtils.formatDuration(restSeconds);
                }
            }
        }
        desc.setText(progressDesc);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (divider) {
            // FeatureSwitches.enabled moves the 20dp gap from the start of the line to its end.
            // The line is drawn on the bottom pixel row.
            int offsetStart = FeatureSwitches.enabled ? 0 : ScreenUtils.dp2px(20);
            int offsetEnd = FeatureSwitches.enabled ? ScreenUtils.dp2px(20) : 0;
            canvas.drawLine(offsetStart, getMeasuredHeight() - 1, getMeasuredWidth() - offsetEnd,
                    getMeasuredHeight() - 1, ThemeColors.dividerPaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // The cover is reloaded with the title and the normal or disabled tint. data must
            // already be bound when this is called.
            cover.loadImage(data.cover, data.title, normalColor);
        } else {
            cover.loadImage(data.cover, data.title, disabledColor);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The View's selected state still changes when the row is disabled, but the colors and
        // checkbox are left alone.
        if (!isEnabled()) {
            return;
        }
        // Selection tints both cover and title and ticks the checkbox; deselection reverses all
        // three.
        if (selected) {
            cover.loadImage(data.cover, data.title, selectedColor);
            title.setTextColor(selectedColor);
            mark.setChecked(true);
        } else {
            cover.loadImage(data.cover, data.title, normalColor);
            title.setTextColor(normalColor);
            mark.setChecked(false);
        }
    }

    @Override
    public boolean isChecked() {
        // The Checkable state is read from the checkbox, not from the View's selected state.
        return mark.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mark.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Flips the checkbox through its two-argument setChecked, passing true.
        mark.setChecked(!mark.isChecked(), true);
    }

}
