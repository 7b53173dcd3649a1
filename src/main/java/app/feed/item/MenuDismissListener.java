/*
 * Restarts the player controls' hide timer once the speed sheet from MenuClickListener is
 * dismissed, reaching the player through the stored menu listener.
 */
package app.feed.item;

import android.widget.PopupWindow;

public class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final MenuClickListener menuListener;

    public MenuDismissListener(MenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onDismiss() {
        menuListener.listener.pageView.playerView.getControlView().resetHideTimer();
    }
}
