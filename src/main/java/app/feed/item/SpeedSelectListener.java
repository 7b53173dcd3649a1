/*
 * Applies a choice from the speed sheet: converts the tapped position to a rate through
 * speedForIndex, sets it on the player and shows the speed hint. For example, position 4 sets
 * 1.25.
 */
package app.feed.item;

import ext.ui.menu.ActionMenu.ActionMenuListener;
import ext.ui.menu.ActionSheetItem;

public class SpeedSelectListener implements ActionMenuListener {
    public final MenuClickListener menuListener;

    public SpeedSelectListener(MenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public boolean onItemClick(int position, ActionSheetItem item) {
        float speed = menuListener.listener.speedForIndex(position);
        menuListener.listener.pageView.playerView.setSpeed(speed);
        menuListener.listener.pageView.playerView.getControlView().showSpeedHint(speed);
        return true;
    }

}
