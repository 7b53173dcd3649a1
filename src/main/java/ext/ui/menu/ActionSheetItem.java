package ext.ui.menu;

import android.graphics.drawable.Drawable;

/**
 * One row of the popup menu: a title, the url or action it stands for, and an optional icon.
 */
public class ActionSheetItem {
    public String title;
    public String url;
    public Drawable icon;

    public ActionSheetItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
