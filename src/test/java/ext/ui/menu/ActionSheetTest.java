/*
 * Shows an ActionSheet from a view inside a Robolectric activity, clicks one row and checks what
 * the item listener and the dismiss listener receive.
 */
package ext.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionSheetTest {

    @Test
    public void popupReportsTheChosenItemFromZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor);
        activity.setContentView(root);

        final List<String> events = new ArrayList<String>();
        ActionSheet sheet = new ActionSheet(activity);
        sheet.setItems(new String[]{"share", "copy"});
        // setItems gives two rows and addItem a third that keeps its url, hence the three children
        // checked below.
        sheet.addItem("delete", "method://deleteItem()");
        sheet.setListener(new ActionMenu.ActionMenuListener() {
            public boolean onItemClick(int position, ActionSheetItem item) {
                // Packs position, title and url into one string so that a single contains check
                // covers all three.
                events.add(position + ":" + item.title + ":" + item.getUrl());
                return true;
            }
        });
        sheet.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                events.add("dismissed");
            }
        });
        sheet.show(anchor);
        assertTrue(sheet.popup.isShowing());
        assertEquals(3, sheet.getMenu().getChildCount());

        // Clicking the third row must report position 2, so positions count from zero; the same
        // click closes the popup and fires the dismiss listener.
        sheet.getMenu().getChildAt(2).performClick();
        assertFalse(sheet.popup.isShowing());
        assertTrue(events.contains("2:delete:method://deleteItem()"));
        assertTrue(events.contains("dismissed"));
    }
}
