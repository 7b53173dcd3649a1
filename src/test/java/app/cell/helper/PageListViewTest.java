package app.cell.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageListViewTest {

    @Test
    public void checkedRowStaysAndAddedRowIsAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageListView page = new PageListView(activity, new ViewItem(2));
        ArrayList<FeedItem> rows = new ArrayList<>();
        for (String title : new String[]{"one", "two"}) {
            Panel row = new Panel();
            row.title = title;
            rows.add(row);
        }
        page.listView.loadItems(rows, 1);

        page.setItemChecked(rows.get(0), true);
        assertEquals(2, page.listView.getItemCount());
        assertSame(rows.get(0), page.listView.getList().get(0));
        assertTrue(rows.get(0).isChecked());

        page.listView.addItem(new Panel(), true);
        assertEquals(3, page.listView.getItemCount());
    }
}
