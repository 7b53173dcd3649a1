/*
 * Checks how ActionBottomBarView turns a three-item menu into controls in edit mode: the first
 * button is visible, the action container holds one child, and clicks on that child and on the
 * second button reach the listener with item ids 3 and 2.
 */
package com.raltarel.core.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;

import app.core.AppContext;
import app.menu.MenuAdapter;
import app.menu.MenuImpl;

import com.raltarel.core.ui.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionBottomBarViewTest {

    @Test
    public void menuItemsBecomeButtonsThatReportTheirItem() {
        // The shared AppContext singleton has its context nulled before init is called with this
        // test's application and the name "appara".
        AppContext.getInstance().context = null;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), "appara");
        ActionBottomBarView bar = new ActionBottomBarView(RuntimeEnvironment.getApplication());
        final List<MenuItem> clicked = new ArrayList<MenuItem>();
        bar.setActionListener(new Activity.OnMenuItemClickListener() {
            public void onMenuItemClick(MenuItem item) {
                clicked.add(item);
            }
        });
        MenuImpl menu = new MenuImpl(RuntimeEnvironment.getApplication());
        menu.add(0, 1, 0, "select all");
        menu.add(0, 2, 0, "delete");
        menu.add(0, 3, 0, "move");

        // Edit mode is set before the adapter, so the controls are built from the menu while edit
        // mode is already on.
        bar.setEditMode(true);
        bar.setMenuAdapter(new MenuAdapter(RuntimeEnvironment.getApplication(), menu));
        assertEquals(View.VISIBLE, bar.firstButton.getVisibility());
        assertEquals(1, bar.actionContainer.getChildCount());
        // The clicks come in this order, so clicked.get(0) is the container child's item, id 3,
        // and clicked.get(1) is the second button's item, id 2.
        bar.actionContainer.getChildAt(0).performClick();
        bar.secondButton.performClick();
        assertEquals(3, clicked.get(0).getItemId());
        assertEquals(2, clicked.get(1).getItemId());
    }
}
