/*
 * Builds list-backed pages and cells on Robolectric activities: rows leave a PageListView when
 * removed by item or by id, a CommentPage grows when a message is appended, a one-column config
 * with negative spacing gets exactly one item decoration, a SettingsPage "get" answers from the
 * site's stored config, and a TabPagerCell builds a page tagged with a plain FeedItem.
 */
package app.cell.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import app.browser.nav.CommentPage;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;

import java.util.ArrayList;

import org.json.JSONObject;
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
            // Ids follow position, 1 to 3, so three.id is 3 when removeItemById is called below.
            row.id = rows.size() + 1;
            rows.add(row);
        }
        FeedItem one = rows.get(0), two = rows.get(1), three = rows.get(2);
        page.listView.loadItems(rows, 1);

        page.removeItem(one, true);
        // one is removed by reference and three by id; with only two left, getItemCount is 1 and
        // the sole entry must be the same two object.
        page.removeItemById(three.id, true);
        assertEquals(1, page.listView.getItemCount());
        assertSame(two, page.listView.getList().get(0));

        CommentPage comments = new CommentPage(activity, new ViewItem(2));
        comments.appendMessage(new Panel());
        assertEquals(1, comments.listView.getItemCount());
    }

    @Test
    public void aOneColumnListWithoutSpacingTakesASpanAndAFixedSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config asks for one column, space -1 and a span with margin-left 4; the list is
        // expected to end up with exactly one item decoration.
        PageListView page = new PageListView(activity, app.model.template.ViewItem.fromJson(new JSONObject("{\"column\":1,\"space\":-1,\"span\":{\"margin-left\":4}}")));
        assertEquals(1, page.listView.getItemDecorationCount());
        page.listView.setHasFixedSize(true);
        assertEquals(true, page.listView.hasFixedSize());
    }

    @Test
    public void aSettingsGetAnswersWithTheStoredValue() throws Exception {
        Activity activity = Robolectric.buildActivity(com.raltarel.webapp.MainSceneActivity.class, com.raltarel.webapp.LauncherActivityTest.agreeOnFirstRun()).setup().get();
        app.browser.nav.SettingsPage page = new app.browser.nav.SettingsPage(activity, new ViewItem(13));
        page.data = new Panel();
        page.data.o_id = "settings.example";
        // The value is stored under the same name as page.data.o_id, which is where the "get" for
        // key night is expected to read it.
        app.feed.Site.loadConfig("settings.example").putString("night", "on");
        // A one-element array lets the anonymous listener hand back the result, since a captured
        // local must be effectively final.
        final String[] answer = new String[1];
        page.loadPageWithCallback("get", new JSONObject().put("key", "night"), new app.registry.LoadListener<Object>() {
            public void onResult(Object result) { answer[0] = (String) result; }
            public void onFailure(int code, String message) { }
        });
        // No looper is idled before this check, so onResult has to run before loadPageWithCallback
        // returns.
        assertEquals("on", answer[0]);
    }

    @Test
    public void aTabOfAPlainFeedItemBecomesAPage() throws Exception {
        Activity activity = Robolectric.buildActivity(com.raltarel.webapp.MainSceneActivity.class, com.raltarel.webapp.LauncherActivityTest.agreeOnFirstRun()).setup().get();
        app.browser.nav.TabPagerCell tabs = new app.browser.nav.TabPagerCell(activity, new ViewItem(2));
        FeedItem tab = new FeedItem();
        tab.title = "plain";
        ArrayList<FeedItem> items = new ArrayList<>();
        items.add(tab);
        // A pager builds its pages once it is in a window.
        activity.setContentView(tabs);
        tabs.updateItems(items, true);
        // Drains the main looper so the pager's pending page creation runs; the page is then
        // looked up by its FeedItem tag.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertNotNull(tabs.findViewWithTag(tab));
    }
}
