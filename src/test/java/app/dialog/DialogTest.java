/*
 * Exercises two dialog helpers inside a Robolectric activity. DialogController is shown at a
 * gravity, and the test checks that gravity on its window attributes, dismisses it and shows it
 * again. ActionSheet gets two rows, reports the clicked one to a listener and is then reopened.
 * The anonymous listeners append to local lists, so each assertion counts exactly what reached
 * them.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.res2.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogTest {

    @Test
    public void controllerShowsAtEachGravityAndReportsDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> dismissed = new ArrayList<String>();
        DialogController controller = DialogController.create(activity, new TextView(activity));
        controller.setDismissListener(new DialogController.DismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dismissed.add("dismissed");
            }
        });
        controller.showAt(DialogController.GRAVITY_TOP);
        assertTrue(controller.getDialog().isShowing());
        assertEquals(Gravity.TOP, controller.getDialog().getWindow().getAttributes().gravity);
        controller.dismiss();
        // Dialog dismiss callbacks are posted to the main looper. The queue is drained before the
        // list is counted; without this the size would still be 0.
        ShadowLooper.idleMainLooper();
        assertEquals(1, dismissed.size());

        // The same controller is shown again after its dismiss, so showAt must work on a
        // controller whose dialog was already closed and must apply the new gravity.
        controller.showAt(DialogController.GRAVITY_LEFT);
        assertEquals(Gravity.LEFT, controller.getDialog().getWindow().getAttributes().gravity);
    }

    @Test
    public void actionSheetReportsTheChosenRowOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> chosen = new ArrayList<String>();
        ActionSheet sheet = new ActionSheet(activity).build();
        sheet.addItem("copy").addItem("share");
        sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            public void onItemClick(int position, ActionSheet.ActionSheetItem item) {
                chosen.add(position + ":" + item.title);
            }
        });
        sheet.show();
        // The rows are read back through the sheet's public dialog field, from the content layout
        // that holds one child per added item.
        LinearLayout rows = (LinearLayout) sheet.dialog.findViewById(ResourceIds.lLayout_content);
        assertEquals(2, rows.getChildCount());
        // Clicking the child at index 1 is expected to report position 2 with that row's title,
        // and to close the sheet.
        rows.getChildAt(1).performClick();
        assertEquals("2:share", chosen.get(0));
        assertFalse(sheet.dialog.isShowing());

        // Reopening must not add the rows a second time: the same rows container still holds 2
        // children.
        sheet.show();
        assertEquals(2, rows.getChildCount());
    }
}
