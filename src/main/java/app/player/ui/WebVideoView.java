/*
 * Plays an HTML video that a web page has put into full screen, and controls it through the page's
 * script. The constructor wraps the page's custom video view in an aspect-ratio container and lays
 * a hidden control panel over it. It then runs a site-specific script, read from assets and cached
 * statically, whose JSON result is handled by parseVideoInfo. That step fills in the VideoItem and
 * can reveal the panel. Playback calls send small script statements to window.webVideo, and
 * getters return fields that later script callbacks refresh. stop hands control back to the
 * WebChromeClient by calling its custom-view callback.
 */
package app.player.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.res2.StringRes;
import app.bridge.system.SystemApi;
import app.expression.PageController;
import app.feed.Site;
import app.json.JsonBuilder;
import app.cell.helper.CellHelper;
import app.cell.helper.PageWeb;
import app.common.ByteTruncator;
import app.netcache.asset.AssetUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.core.AppContext;
import app.common.log.Logger;
import app.net2.NetClient;
import app.ui.drawable.DrawableFactory;
import app.ui.widget.SnackbarUtils;
import app.video.BaseVideoView;
import app.video.VideoController;
import app.video.VideoItem;
import app.icons.IconDrawable;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebVideoView extends FrameLayout implements VideoController {
    // video元素视频JS信息
    public VideoItem item;
    /**
     * Overlay controls created in the constructor; they stay GONE until parseVideoInfo decides the
     * video can be shown with native controls.
     */
    public VideoPlayerView controlPanel;

    // 自定义JS文件
    public static String vs_script;
    // 自定义WebView视频控制器
    public boolean webVideoEnabled;
    /**
     * Set only when webVideoEnabled is true, from the page's permission check; otherwise it keeps
     * its default of false, which keeps the control panel hidden.
     */
    public boolean hwAccelerated;

    public PageWeb webView;
    public int videoWidth;
    public int videoHeight;

    public int resizeMode;
    public float speed = 1f;
    public boolean playing = false;
    public boolean ended = false;
    public boolean paused = false;
    /**
     * Milliseconds, refreshed asynchronously by getCurrentPosition and set directly by seekTo.
     */
    public long position;
    public long duration;

    //退出全屏后的回调
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Maps a row of the speed sheet to a playback rate, top row fastest: index 0 gives 8x and
     * index 6 gives 0.5x. Any other index falls back to 1.0x.
     */
    public static float indexToSpeed(int index) {
        switch(index) {
            case 0:
                return 8.0f;
            case 1:
                return 4.0f;
            case 2:
                return 2.0f;
            case 3:
                return 1.5f;
            case 4:
                return 1.25f;
            case 5:
                return 1.0f;
            case 6:
                return 0.5f;
            default:
                return 1.0f;
        }
    }

    /**
     * Inverse of indexToSpeed, using exact float comparison; every listed rate is exactly
     * representable. A rate not in the table, such as 3.0, maps to row 5 (1.0x).
     */
    public static int speedToIndex(float speed) {
        if (speed == 8.0f) {
            return 0;
        } else if (speed == 4.0f) {
            return 1;
        } else if (speed == 2.0f) {
            return 2;
        } else if (speed == 1.5f) {
            return 3;
        } else if (speed == 1.25f) {
            return 4;
        } else if (speed == 1.0f) {
            return 5;
        } else {
            return speed == 0.5f ? 6 : 5;
        }
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setControls(boolean b) {
    }

    public void setControlView(BaseVideoView controlView) {
    }

    @Override
    public boolean isEnded() {
        // The script result arrives later on the callback, so this call returns the value cached
        // by the previous query and only refreshes the field.
        webView.evaluateScript("window.webVideo.ended;", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                try {
                    // A result that does not read as "true" parses to false; a non-String value
                    // throws ClassCastException, which is swallowed so the old value stays.
                    ended = Boolean.parseBoolean((String) value);
                } catch (Exception e) {
                }
            }
        });
        return ended;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    public void setLoop(boolean loop) {
    }

    public void setIsAudio(boolean val) {
    }

    /**
     * Expects at least seven items in the order used by indexToSpeed, because the loop always
     * visits indices 0 to 6.
     */
    public static void markSpeedItems(List<ActionSheetItem> items, float currentSpeed) {
        int index = speedToIndex(currentSpeed);
        for (int i = 0; i < 7; i++) {
            Drawable icon;
            if (i == index) {
                icon = DrawableFactory.create("f7_checkmark", Color.WHITE);
                if (icon instanceof IconDrawable) {
                    ((IconDrawable) icon).setSize(14);
                }
            } else {
                // Unselected rows get a transparent 14dp square so their labels line up with the
                // checked row.
                icon = new ColorDrawable(Color.TRANSPARENT);
                icon.setBounds(0, 0, ScreenUtils.dp2px(14.0f), ScreenUtils.dp2px(14.0f));
            }
            items.get(i).setIcon(icon);
        }
    }

    @Override
    public void notifyEvent(int respType, int what, String response, Object data) {
        // 投屏
        if (respType == 9) {
            // Casting is offered only for URLs beginning with "http", which includes https; local
            // or blob sources get a notice instead.
            if (this.getItem() != null && this.getItem().url != null && this.getItem().url.startsWith("http")) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("page_name", "com.raltarel.browser.component.PageDLNA");
                } catch (JSONException e) {
                }
                // The video URL is percent-encoded so that it survives as a single query parameter
                // of the dialog scheme.
                String schema = "appara://dialog?url=" + Uri.encode(this.getItem().url);
                CellHelper.openSchemeWithCell(webView.getContext(), schema, extra, webView);
            } else {
                SnackbarUtils.showInFrame(webView, "当前URL不支持投屏");
            }
        // 显示选项菜单
        } else if (respType == 12) {
            // Event 12 carries the tapped view, which becomes the anchor for the menu.
            if (data instanceof View) {
                showOptionsMenu((View) data);
            }
        }
    }

    public final void showOptionsMenu(final View anchor) {
        // Keeps the control panel visible while the menu is open. The speed sub-sheet reschedules
        // hiding when it is dismissed.
        controlPanel.cancelHide();
        if (TextUtils.isEmpty(getItem().url)) {
            Logger.error("VIDEO_ERROR");
            return;
        }
        ActionSheet actionSheet = new ActionSheet(anchor.getContext(), ScreenUtils.dp2px(200.0f), -2, 1);
        // The download entry is added only for http(s) URLs, so index 3 can only be chosen when
        // the URL is one of those.
        if (this.getItem().url.startsWith("http")) {
            actionSheet.setItems(new String[]{PageController.localize("@share"), PageController.localize("@copyLink"), PageController.localize("@play_speed"), PageController.localize("@download")});
        } else {
            actionSheet.setItems(new String[]{PageController.localize("@share"), PageController.localize("@copyLink"), PageController.localize("@play_speed")});
        }
        actionSheet.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public boolean onItemClick(int index, ActionSheetItem bridgeMenuItem) {
                if (index == 0) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    if (getItem() != null) {
                        // With a title the shared text is "title" followed by a newline and the
                        // URL; otherwise it is the URL alone.
                        String shareText = getItem().title != null ? getItem().title + "\n" + getItem().url : getItem().url;
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        ToastUtil.startActivitySafely(anchor.getContext(), Intent.createChooser(share, PageController.localize("@share")));
                        return true;
                    }
                    // Returning false here reports the click as unhandled when there is no item to
                    // share.
                    return false;
                } else if (index == 1) {
                    JSONObject json = new JSONObject();
                    // The clipboard API takes its text under the "arg0" key.
                    JsonBuilder.putInto(json, "arg0", getItem().url);
                    SystemApi.Clipboard.setClipboard(null, json);
                } else if (index == 2) {
                    ActionSheet actionSheet = new ActionSheet(anchor.getContext(), ScreenUtils.dp2px(200.0f), -2, 1);
                    actionSheet.setItems(new String[]{PageController.localize("@speed_8x"), PageController.localize("@speed_4x"), PageController.localize("@speed_2x"), PageController.localize("@speed_1_5x"), PageController.localize("@speed_1_25x"), PageController.localize("@speed_1_0x"), PageController.localize("@speed_0_5x")});
                    // Puts the checkmark on the row for the current speed, or on 1.0x if the speed
                    // is not in the table.
                    markSpeedItems(actionSheet.getItems(), getSpeed());
                    actionSheet.setListener(new ActionMenu.ActionMenuListener() {
                        @Override
                        public boolean onItemClick(int index, ActionSheetItem bridgeMenuItem) {
                            WebVideoView.this.setSpeed(indexToSpeed(index));
                            return true;
                        }
                    });
                    actionSheet.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            controlPanel.scheduleHide();
                        }
                    });
                    actionSheet.show(anchor);
                } else if (index == 3) {
                    // getHeaders currently yields null, so the request carries no extra headers.
                    startDownload(getItem(), getHeaders());
                }
                return true;
            }
        });
        actionSheet.show(anchor);
    }

    private HashMap<String, String> getHeaders() {
        return null;
    }

    public final void startDownload(VideoItem item, HashMap<String, String> headers) {
        String name = item.fileName;
        String url = item.url;
        // The media type picks the download folder, so audio and video files land in separate
        // directories.
        String mediaType = item.audio ? "audio" : "video";
        JSONObject args = new JSONObject();
        try {
            args.put("dir", AppContext.getInstance().getDownloadDir(mediaType).getAbsolutePath());
            if (headers != null) {
                args.put("headers", new JSONObject(headers));
            }
        } catch (Exception ignored) {
        }
        long id = NetClient.getInstance().submitJson(url, args, null);
        FrameLayout parent = webView;
        Context context = parent.getContext();
        // A negative id from submitJson means the download was not accepted, which shows the
        // failure snackbar.
        if (id >= 0) {
            String message = context.getString(StringRes.araapp_browser_download_start);
            String action = PageController.localize("@view");
            int margin = ScreenUtils.dp2px(30.0f);
            SnackbarUtils.showInFrameWithAction(parent, message, action, margin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The snackbar action opens the download manager page on the channel's host.
                    String scheme = String.format("https://%s/dm/", AppContext.getChannel());
                    CellHelper.openScheme(webView.getContext(), scheme, (JSONObject) null);
                }
            });
        } else {
            SnackbarUtils.showInFrame(parent, context.getString(StringRes.araapp_browser_download_fail_url));
        }
    }

    public WebVideoView(PageWeb parent, View child, WebChromeClient.CustomViewCallback callback) {
        super(parent.getContext());

        setBackgroundColor(Color.BLACK);

        customViewCallback = callback;
        webView = parent;

        item = new VideoItem();
        LayoutParams lpFill = new LayoutParams(-1, -1);
        // The video view is wrapped in an AspectRatioFrameLayout added as child 0; parseVideoInfo and
        // setResizeMode find it through getChildAt(0), so it must stay the first child added.
        AspectRatioFrameLayout videoContainer = new AspectRatioFrameLayout(getContext());
        videoContainer.addView(child, lpFill);
        LayoutParams lp = new LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        addView(videoContainer, lp);
        // Reads a per-channel site flag; when it is off, parseVideoInfo never shows the control
        // panel or changes the aspect ratio.
        webVideoEnabled = Site.loadConfig(AppContext.getChannel()).getBoolean("web_video", false);
        if (webVideoEnabled) {
            hwAccelerated = parent.checkPermission(1);
        }

        // 播控面板
        controlPanel = new VideoPlayerView(parent.getContext(), this);
        controlPanel.setListMode(false);
        controlPanel.setControlsVisible(false);
        controlPanel.setVisibility(GONE);
        addView(controlPanel, lpFill);

        // Fills the parent so the view can replace the page content while in full screen.
        setLayoutParams(lpFill);

        // A failed or empty asset read leaves vs_script null, so the next constructor tries again;
        // all exceptions are swallowed.
        if (vs_script == null) {
            String assetPath = "sites/" + AppContext.getChannel() + "/stm/video";
            try {
                byte[] assets = AssetUtils.readAssetBytes(AppContext.getContext(), assetPath);
                if (assets != null && assets.length > 0) {
                    byte[] data = ByteTruncator.process(assets, assetPath);
                    if (data != null && data.length > 0) {
                        // Only non-empty output of ByteTruncator.process is kept, decoded as
                        // UTF-8.
                        vs_script = new String(data, "UTF-8");
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Without a script nothing calls parseVideoInfo, so the item URL stays unset and the
        // options menu only logs an error.
        if (vs_script != null) {
            webView.evaluateScript(vs_script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    parseVideoInfo(value);
                }
            });
        }
    }

    public final void parseVideoInfo(Object value) {
        try {
            // 解析src，duration，videoWidth，videoHeight
            JSONObject json = new JSONObject((String) value);
            // With no "src" key the URL stays null, which disables casting, sharing and the menu.
            item.url = json.optString("src", null);
            double duration = json.optDouble("duration", 0);
            // The script reports seconds and the item stores milliseconds, so 12.5 becomes 12500.
            item.duration = (long) (duration * 1000);
            videoWidth = json.optInt("videoWidth", 0);
            videoHeight = json.optInt("videoHeight", 0);

            // Marked as playing once any result parses, even when the control panel stays hidden.
            playing = true;

            if (videoWidth > 0 && videoHeight > 0 && webVideoEnabled) {
                if (hwAccelerated) {
                    // For 1920x1080 the ratio is about 1.778. The container then sizes the child
                    // to that ratio according to resizeMode.
                    float aspectRatio = videoWidth * 1.0f / videoHeight;
                    View child = getChildAt(0);
                    if (child instanceof AspectRatioFrameLayout) {
                        ((AspectRatioFrameLayout) child).setAspectRatio(aspectRatio);
                    }
                    // Falls back to mode 1 when the script gives no resizeMode.
                    setResizeMode(json.optInt("resizeMode", 1));
                    controlPanel.setVisibility(VISIBLE);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public VideoItem getItem() {
        return item;
    }

    public long getPlayTime() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPageShown() {
        return false;
    }

    @Override
    public void setSmallWindow(boolean smallWindow) {
        if (smallWindow) {
            SnackbarUtils.showInFrame(webView, PageController.localize("@web_video_not_support"));
        }
    }

    public void setNetworkTipMode(int mode) {
    }

    @Override
    public void setMuted(boolean muted) {
        // Fire-and-forget: the result is not checked, and no muted state is kept on the Java side.
        webView.evaluateScript("window.webVideo.muted=" + muted + ";", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public long getDuration() {
        webView.evaluateScript("window.webVideo.duration;", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                // The result must be a String holding a number; anything else leaves the cached
                // duration unchanged.
                if (value instanceof String) {
                    try {
                        float seconds = Float.parseFloat((String) value);
                        duration = (long) (seconds * 1000);
                        if (item != null) {
                            item.duration = duration;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
        // Returns the duration already stored, from parseVideoInfo or an earlier query, not the
        // value this call asks for.
        return item != null ? item.duration : duration;
    }

    @Override
    public long getCurrentPosition() {
        webView.evaluateScript("window.webVideo.currentTime;", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                if (value instanceof String) {
                    try {
                        float seconds = Float.parseFloat((String) value);
                        position = (long) (seconds * 1000);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // Returns the last known position; the new value lands in the field only when the callback
        // runs.
        return position;
    }

    @Override
    public void seekTo(long position) {
        // Stored right away so getCurrentPosition reports the target before the page replies.
        this.position = position;
        // Converts milliseconds to the seconds that currentTime expects: 90500 becomes 90.5.
        webView.evaluateScript("window.webVideo.currentTime=" + (position / 1000.0f) + ";", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        // Kept locally so getSpeed and the speed sheet's checkmark reflect the choice without
        // asking the page.
        this.speed = speed;
        webView.evaluateScript("window.webVideo.playbackRate=" + speed + ";", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public int getResizeMode() {
        return resizeMode;
    }

    @Override
    public void setResizeMode(int mode) {
        // Resizing needs known video dimensions, which only parseVideoInfo provides; until then
        // the user sees a not-supported notice.
        if (videoWidth != 0 && videoHeight != 0) {
            resizeMode = mode;
            View child = getChildAt(0);
            if (child instanceof AspectRatioFrameLayout) {
                ((AspectRatioFrameLayout) child).setResizeMode(mode);
            }
        } else {
            SnackbarUtils.showInFrame(webView, PageController.localize("@web_video_not_support"));
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // Leaving full screen drops the callback, so a later stop does not call onCustomViewHidden
        // again.
        if (!fullscreen) {
            controlPanel.applyOrientationLock();
            customViewCallback = null;
        }
    }

    @Override
    public boolean isFullscreen() {
        // Always true, since this view exists only while the page's video is in full screen.
        return true;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isSmallWindow() {
        return false;
    }

    @Override
    public void resume() {
        // Unlike start, resume leaves the ended flag untouched.
        playing = true;
        paused = false;
        webView.evaluateScript("window.webVideo.play();", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    public void setPreload(long duration) {
    }

    public void setStopWhenDetached(boolean stop) {
    }

    public void setTitle(String title) {
    }

    public void setSrc(String src) {
    }

    public void setPoster(String poster) {
    }

    public BaseVideoView getControlView() {
        return null;
    }

    @Override
    public void start() {
        playing = true;
        paused = false;
        // A fresh start clears ended; isEnded may replace it with the page's value at the next
        // query.
        ended = false;
        webView.evaluateScript("window.webVideo.play();", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public void pause() {
        paused = true;
        playing = false;
        webView.evaluateScript("window.webVideo.pause();", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public void takeSnapshot() {
        SnackbarUtils.showInFrame(webView, PageController.localize("@web_video_not_support"));
    }

    @Override
    public void stop() {
        // 退出全屏
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
