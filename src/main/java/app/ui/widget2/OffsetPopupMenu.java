package app.ui.widget2;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Leaves every PopupMenu behaviour unchanged and only adds a way to shift the popup by a pixel
 * offset.
 */
public class OffsetPopupMenu extends PopupMenu {
    public OffsetPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    /**
     * A missing field or a failed reflective call is ignored, so the offset may not be applied;
     * show() still runs in every case.
     */
    public void setOffset(int xOffset, int yOffset) {
        try {
            // The popup helper is private in PopupMenu, so it is reached by reflection
            Field mPopupField = PopupMenu.class.getDeclaredField("mPopup");
            mPopupField.setAccessible(true);
            Object mPopup = mPopupField.get(this);
            if (mPopup instanceof MenuPopupHelper) {
                ((MenuPopupHelper) mPopup).show(xOffset, yOffset);
            }
        } catch (Exception ignored) {
        } finally {
            show();
        }
    }
}
