package app.cell.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import app.browser.nav.CommentPage;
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
    public void deletedRowsLeaveTheListAndAnAppendedCommentIsAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageListView page = new PageListView(activity, new ViewItem(2));
        ArrayList<FeedItem> rows = new ArrayList<>();
        for (String title : new String[]{"one", "two", "three"}) {
            Panel row = new Panel();
            row.title = title;
            row.id = rows.size() + 1;
            rows.add(row);
        }
        FeedItem one = rows.get(0), two = rows.get(1), three = rows.get(2);
        page.listView.loadItems(rows, 1);

        page.removeItem(one, true);
        page.removeItemById(three.id, true);
        assertEquals(1, page.listView.getItemCount());
        assertSame(two, page.listView.getList().get(0));

        CommentPage comments = new CommentPage(activity, new ViewItem(2));
        comments.appendMessage(new Panel());
        assertEquals(1, comments.listView.getItemCount());
    }
}
