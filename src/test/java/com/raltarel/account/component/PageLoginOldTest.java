/*
 * Builds PageLoginOld through CellHelper.createSection from a ViewItem naming its class, then
 * checks that typing a number into the phone field shows the clear button, and that clicking the
 * button empties the field and hides the button again.
 */
package com.raltarel.account.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import app.cell.helper.CellHelper;
import app.model.template.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLoginOldTest {

    @Test
    public void phoneFieldShowsItsClearButtonOnlyWithText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageLoginOld page = (PageLoginOld) CellHelper.createSection(activity, new ViewItem(PageLoginOld.class.getName()));
        page.phoneEdit.setText("13800138000");
        assertEquals(View.VISIBLE, page.phoneDelView.getVisibility());
        // After the click the field must be empty and the button GONE, not merely INVISIBLE.
        page.phoneDelView.performClick();
        assertEquals("", page.phoneEdit.getText().toString());
        assertEquals(View.GONE, page.phoneDelView.getVisibility());
    }
}
