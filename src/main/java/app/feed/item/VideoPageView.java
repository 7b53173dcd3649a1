/*
 * Full-size page hosting a VideoPlayerView, configured in the constructor from the view item
 * (resize mode, cover scale type, controls, loop, autoplay, request headers) and given a panel's
 * media on each bind. Player events go to a PlayerEventListener, which calls back into download
 * and setCoverVisible here. The placeholder cover is a lazily created grid item inserted beneath
 * the player. Pause and resume touch the player only while it is still a child of this page, and
 * child cells declared on the item are added after the player.
 */
package app.feed.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.core.AppContext;
import app.expression.ExpressionEvaluator;
import app.expression.PageController;
import app.feed.Panel;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.net2.NetClient;
import app.netcache.asset.ScreenUtils;
import app.res2.StringRes;
import app.siteconfig.SiteConfig;
import app.ui.widget.SnackbarUtils;
import app.video.VideoItem;
import app.video.VideoPlayerView;

public class VideoPageView extends BaseView {
    public GridCoverItemView gridItemView;
    /**
     * 视频播放器
     */
    public VideoPlayerView playerView;
    /**
     * Set from the item's height: -1 means full height, which puts the controls out of list mode
     * and lets PlayerEventListener pop the scene.
     */
    public boolean fullHeight;
    /**
     * Source from the item's src attribute, used when a bound panel has no url.
     */
    public String src;

    public VideoPageView(Context context, ViewItem item) {
        super(context, item);
        item.putNestedExtra(null, "width", -1);
        item.putNestedExtra(null, "height", -1);
        ViewAttrs.applyViewStyle(this, item);
        int resizeType = item.getIntOrDefault("resize", 1);
        playerView = new VideoPlayerView(context);
        playerView.setPreferCache(SiteConfig.isOkHttpEnabled());
        addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        String scaleType = item.getString("cover", "scaleType", null);
        if (scaleType != null) {
            playerView.setPosterViewScaleType(ViewAttrs.parseScaleType(scaleType));
        }
        playerView.setResizeMode(resizeType);
        playerView.setNetworkTipMode(0);
        int videoMode = item.getIntIn(null, "height", -1);
        fullHeight = (videoMode == -1);
        // Tells the player whether it fills this page; the same height value selects the control
        // view's list mode below.
        playerView.attachToParent(this, fullHeight);
        if (videoMode == -1) {
            playerView.getControlView().setListMode(false);
        } else {
            playerView.getControlView().setListMode(true);
        }
        boolean autoPlay = item.getBoolean("autoplay", true);
        boolean showControl = item.getBoolean("controls", true);
        boolean loop = item.getBoolean("loop", false);
        src = item.getStringValue("src", null);

        playerView.setControls(showControl);
        playerView.setLoop(loop);
        playerView.setAutoPlay(autoPlay);
        JSONObject headers = item.getJsonObject("headers");
        if (headers != null) {
            for (Iterator<String> iter = headers.keys(); iter.hasNext();) {
                String key = iter.next();
                String value = headers.optString(key, null);
                if (value == null) {
                    continue;
                }
                // "{...}" values are expressions evaluated at runtime
                if (value.startsWith("{")) {
                    // Strips the first and last characters and evaluates the rest, so "{abc}"
                    // evaluates "abc"; a null result drops the header at the next check.
                    value = value.substring(1, value.length() - 1);
                    Object objValue = ExpressionEvaluator.evaluate(null, value);
                    value = objValue != null ? objValue.toString() : null;
                }
                if (value == null) {
                    continue;
                }
                playerView.addHeader(key, value);
            }
        }
        playerView.setEventListener(new PlayerEventListener(this));
        ViewItem[] children = item.getChildren();
        if (children != null) {
            for (ViewItem child : children) {
                // Child cells are added after the player, so in this frame they are drawn above
                // it.
                CardItem render = CellHelper.createCellTraced(this, child);
                if (render instanceof View) {
                    View view = (View)render;
                    addView(view);
                    int width = view.getLayoutParams().width;
                    int height = view.getLayoutParams().height;
                }
            }
        }
    }

    /**
     * Submits the item's url to NetClient with the download directory for its type (audio or
     * video) and any player headers. A non-negative result shows a snackbar whose action opens the
     * /dm/ path on the channel host.
     */
    public final void download(VideoItem videoItem, HashMap<String, String> headers) {
        String cover = videoItem.cover;
        String url = videoItem.url;

        JSONObject extra = new JSONObject();
        try {
            String dir = AppContext.getInstance().getDownloadDir(videoItem.audio ? "audio" : "video").getAbsolutePath();
            extra.put("dir", dir);
            if (headers != null) {
                extra.put("headers", new JSONObject(headers));
            }
        } catch(Exception e) {
        }

        // Submitted even if building extra failed, with whatever fields were put before the
        // failure.
        long result = NetClient.getInstance().submitJson(url, extra, null);
        if (result >= 0) {
            String text = getContext().getString(StringRes.araapp_browser_download_start);
            SnackbarUtils.showWithAction(getContext(), text, PageController.localize("@view"), ScreenUtils.dp2px(30), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String schema = String.format("https://%s/dm/", AppContext.getChannel());
                    CellHelper.openScheme(getContext(), schema, null);
                }
            });
        }
    }

    @Override
    public void bind(Panel panel, int position, JSONObject extras) {
        super.bind(panel, position, extras);
        // Stops the previous playback before the player is pointed at the new panel.
        playerView.stopByUser();
        playerView.setPoster(panel.getCover());
        playerView.setTitle(panel.getTitle());
        playerView.setIsAudio(panel.isAudio());
        // Audio panels loop regardless of the item's loop attribute.
        if (panel.isAudio()) {
            playerView.setLoop(true);
        }
        // The panel's url takes precedence; the item's src is only the fallback.
        playerView.setSrc(panel.getUrl() != null ? panel.getUrl() : src);
        playerView.loadAudioCover();

        // Playback starts on bind only when the player's item has autoplay set.
        if (playerView.getItem().autoPlay) {
            playerView.startPlaying();
        }
    }

    /**
     * Builds the placeholder once (a centered, page-filling grid item with a 64-size white-tinted
     * icon over a 16-size white title) and reuses it after that. Showing inserts it at index 0,
     * beneath the player, and binds a fresh Panel carrying the icon and title; hiding removes it,
     * and cover and title are then unused.
     */
    public final void setCoverVisible(boolean show, String cover, String title) {
        if (gridItemView == null) {
            ViewItem coverItem = new ViewItem();
            coverItem.putNestedExtra(null, "gravity", "center");
            coverItem.putNestedExtra(null, "width", -1);
            coverItem.putNestedExtra(null, "height", -1);
            coverItem.putNestedExtra("cover", "width", 64);
            coverItem.putNestedExtra("cover", "height", 64);
            coverItem.putNestedExtra("cover", "tint", 0xffffffff);
            coverItem.putNestedExtra("title", "textColor", 0xffffffff);
            coverItem.putNestedExtra("title", "textSize", 16);
            gridItemView = new GridCoverItemView(getContext(), coverItem, 3);
        }
        if (show) {
            // Repeated show events would otherwise add the same view twice.
            if (gridItemView.getParent() == null) {
                addView(gridItemView, 0);
            }
            Panel item = new Panel();
            item.cover = cover;
            item.title = title;
            gridItemView.bind(item, 1, null);
        } else {
            if (gridItemView != null) {
                if (gridItemView.getParent() != null) {
                    removeView(gridItemView);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the player has been moved to another parent, this page leaves its playback alone.
        if (playerView.getParent() == this) {
            playerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same parent check as onPause, so a player moved to another parent is not resumed from
        // here.
        if (playerView.getParent() == this) {
            playerView.resume();
        }
    }

    /**
     * In fullscreen, back leaves fullscreen and is consumed; otherwise it is left to the page.
     */
    public boolean handleBack() {
        if (playerView.isFullscreen()) {
            // Leaves fullscreen through the control view's own fullscreen toggle, the same path
            // the on-screen button uses.
            playerView.getControlView().onFullscreenClicked();
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return playerView.isEnded();
    }
}
