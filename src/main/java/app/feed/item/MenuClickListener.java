/*
 * Handles taps in the per-video action sheet built by PlayerEventListener.showMenu, mapping each
 * position to share, copy link, playback speed or download for the item loaded in the owning
 * page's player. Positions follow the order of the localized labels passed to setItems there, so
 * reordering those labels changes which action runs. The speed choice opens a second sheet whose
 * selection goes to SpeedSelectListener and whose dismissal goes to MenuDismissListener. Both
 * reach the player back through this object's listener field.
 */
package app.feed.item;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import app.bridge.system.SystemApi;
import app.expression.PageController;
import app.json.JsonBuilder;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import ext.ui.menu.ActionMenu.ActionMenuListener;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

public class MenuClickListener implements ActionMenuListener {
    /**
     * Gives access to the page view and its player; SpeedSelectListener and MenuDismissListener
     * also go through this field.
     */
    public final PlayerEventListener listener;
    /**
     * View the menu was shown from; its context launches the share chooser and the speed sheet is
     * shown against it.
     */
    public final View anchor;

    public MenuClickListener(PlayerEventListener listener, View anchor) {
        this.listener = listener;
        this.anchor = anchor;
    }

    @Override
    public boolean onItemClick(int position, ActionSheetItem item) {
        // Returned to the action sheet; positions outside 0 to 3 leave it true.
        boolean result = true;
        switch (position) {
            case 0: { // share
                // Share reports false unless a loaded item exists and the chooser is started.
                result = false;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (listener.pageView.playerView != null &&  listener.pageView.playerView.getItem() != null) {
                    // Shares "title\nurl" when the item has a title, otherwise the url alone.
                    intent.putExtra(Intent.EXTRA_TEXT, listener.pageView.playerView.getItem().title != null?listener.pageView.playerView.getItem().title + "\n" + listener.pageView.playerView.getItem().url:listener.pageView.playerView.getItem().url);
                    Intent shareIntent = Intent.createChooser(intent, PageController.localize("@share"));
                    ToastUtil.startActivitySafely(anchor.getContext(), shareIntent);
                    result = true;
                }
                break;
            }
            case 1: { // copy
                result = true;
                JSONObject jsonObject = new JSONObject();
                JsonBuilder.putInto(jsonObject, "arg0", listener.pageView.playerView.getItem().url);
                SystemApi.Clipboard.setClipboard(null, jsonObject);
                break;
            }
            case 2: { // speed
                result = true;
                ActionSheet speedMenu = new ActionSheet(anchor.getContext(), ScreenUtils.dp2px(200), -2, 1);
                // Label order must match speedForIndex and indexForSpeed: position 0 is 8x, down
                // to position 6 at 0.5x.
                speedMenu.setItems(new String[]{
                    PageController.localize("@speed_8x"),
                    PageController.localize("@speed_4x"),
                    PageController.localize("@speed_2x"),
                    PageController.localize("@speed_1_5x"),
                    PageController.localize("@speed_1_25x"),
                    PageController.localize("@speed_1_0x"),
                    PageController.localize("@speed_0_5x"),
                });
                // Puts the checkmark on the current speed before showing; updateSpeedIcons reads
                // exactly seven entries, matching the seven labels above.
                listener.updateSpeedIcons(speedMenu.getItems(), listener.pageView.playerView.getSpeed());
                speedMenu.setListener(new SpeedSelectListener(this));
                speedMenu.setOnDismissListener(new MenuDismissListener(this));
                speedMenu.show(anchor);
                break;
            }
            case 3: { // download
                result = true;
                // This position exists only when the url starts with http, because showMenu adds
                // the download label just in that case.
                listener.pageView.download(listener.pageView.playerView.getItem(), listener.pageView.playerView.getHeaders());
                break;
            }
        }
        return result;
    }

}
