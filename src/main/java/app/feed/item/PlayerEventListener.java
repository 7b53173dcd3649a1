/*
 * Receives player events for one VideoPageView and turns them into page actions: showing the video
 * action menu, popping the navigation scene, opening a dialog page for the video URL, and toggling
 * a placeholder cover for fullscreen or windowed playback. It also holds the mapping between
 * speed-menu positions and playback rates, used by MenuClickListener when building the speed sheet
 * and by SpeedSelectListener when applying a choice. showMenu binds a new MenuClickListener to
 * this object, so every menu action reaches the player through pageView.
 */
package app.feed.item;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.helper.CellHelper;
import app.common.log.Logger;
import app.expression.PageController;
import app.icons.IconDrawable;
import app.netcache.asset.ScreenUtils;
import app.ui.drawable.DrawableFactory;
import app.video.VideoController;
import app.video.VideoEventListener;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

public class PlayerEventListener implements VideoEventListener {
    /**
     * Page whose player raised the events; every action here works on its playerView.
     */
    public final VideoPageView pageView;

    public PlayerEventListener(VideoPageView pageView) { this.pageView = pageView; }

    @Override
    public void onPlayerEvent(VideoController controller, int msg, int code, String message, Object extra) {
        switch (msg) {
            case 12: {
                // extra is the anchor view for the menu
                if (extra instanceof View) {
                    showMenu((View)extra);
                }
                break;
            }
            case 11: {
                // Only a page that is still attached and full height pops the current navigation
                // scene; otherwise the event has no effect.
                if (pageView.isAttachedToWindow()) {
                    if (pageView.fullHeight) {
                        CellHelper.getSceneNavigator(pageView.getContext()).requireNavigationScene().pop();
                    }
                }
                pageView.isAttachedToWindow();
                break;
            }
            // Events 5 and 10 leave the placeholder cover as it is, unlike the default branch,
            // which removes it.
            case 5:
            case 10:
                break;
            case 9: {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Names the page the dialog scheme opens; passed to openSchemeWithCell
                    // together with this page view.
                    jsonObject.put("page_name", "com.raltarel.browser.component.PageDLNA");
                } catch (JSONException ex) {
                }
                // The video URL is percent-encoded so it stays a single query value inside the
                // scheme.
                String schema = "appara://dialog?url=" + Uri.encode(pageView.playerView.getItem().url);
                CellHelper.openSchemeWithCell(pageView.getContext(), schema, jsonObject, pageView);
                break;
            }
            case 21: {
                // playing in fullscreen: show a placeholder in the page
                pageView.setCoverVisible(true, "@icon/f7_viewfinder", PageController.localize("@video_in_fullscreen"));
                break;
            }
            case 22: {
                // playing in a window: show a placeholder in the page
                pageView.setCoverVisible(true, "@icon/f7_rectangle_on_rectangle", PageController.localize("@video_in_window"));
                break;
            }
            // Any event without its own case hides the placeholder cover.
            default:
                pageView.setCoverVisible(false, null, null);
        }
    }

    /**
     * Maps a speed-sheet position to a rate; positions outside 0 to 6 fall back to 1x. For
     * example, position 3 gives 1.5 and position 9 gives 1.
     */
    public final float speedForIndex(int index) {
        float speed = 1;
        switch (index) {
            case 0:
                speed = 8;
                break;
            case 1:
                speed = 4;
                break;
            case 2:
                speed = 2;
                break;
            case 3:
                speed = 1.5f;
                break;
            case 4:
                speed = 1.25f;
                break;
            case 5:
                speed = 1;
                break;
            case 6:
                speed = 0.5f;
                break;
        }
        return speed;
    }

    /**
     * Inverse of speedForIndex using exact float equality; a rate not in the table, such as 1.75,
     * maps to index 5, the 1x entry.
     */
    public final int indexForSpeed(float speed) {
        int index = 5;
        if (speed == 8) {
            index = 0;
        } else if (speed == 4) {
            index = 1;
        } else if (speed == 2) {
            index = 2;
        } else if (speed == 1.5f) {
            index = 3;
        } else if (speed == 1.25f) {
            index = 4;
        } else if (speed == 1) {
            index = 5;
        } else if (speed == 0.5f) {
            index = 6;
        }
        return index;
    }

    public final void showMenu(View anchor) {
        // Controls are hidden first, even when the url check below stops the menu.
        pageView.playerView.getControlView().setControlsShowing(false);
        // A null or empty url logs an error and shows no menu.
        if (pageView.playerView.getItem().url == null || pageView.playerView.getItem().url.length() == 0) {
            Logger.error("VIDEO_ERROR");
            return;
        }
        ActionSheet menu = new ActionSheet(anchor.getContext(), ScreenUtils.dp2px(200), -2, 1);
        // Download is offered only for urls starting with http, giving four entries here and three
        // otherwise; MenuClickListener relies on this order.
        if (pageView.playerView.getItem().url.startsWith("http")) {
            menu.setItems(new String[] {
                PageController.localize("@share"),
                PageController.localize("@copyLink"),
                PageController.localize("@play_speed"),
                PageController.localize("@download"),
            });
        } else {
            menu.setItems(new String[] {
                PageController.localize("@share"),
                PageController.localize("@copyLink"),
                PageController.localize("@play_speed"),
            });
        }
        menu.setListener(new MenuClickListener(this, anchor));
        menu.show(anchor);
    }

    /**
     * Gives the entry matching speed a 14-size checkmark and every other entry a transparent 14dp
     * drawable, so all labels keep the same icon space.
     */
    public final void updateSpeedIcons(List<ActionSheetItem> items, float speed) {
        int index = indexForSpeed(speed);
        // Fixed at seven entries, so items must hold at least seven; a speed of 1.75 checks entry
        // 5.
        for (int i = 0; i < 7; i++) {
            Drawable icon;
            if (i == index) {
                icon = DrawableFactory.create("f7_checkmark", -1);
                if (icon instanceof IconDrawable) {
                    ((IconDrawable)icon).setSize(14);
                }
            } else {
                icon = new ColorDrawable(0);
                icon.setBounds(0, 0, ScreenUtils.dp2px(14), ScreenUtils.dp2px(14));
            }
            items.get(i).setIcon(icon);
        }
    }
}
