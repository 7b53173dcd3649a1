/*
 * Builds several cell and page types from JSON panels and checks how they bind and rebind. The
 * bind helper parses a panel, creates its cell, binds it and measures it. Most tests first launch
 * the main activity with the first-run intent so app setup has run. Other tests cover visibility
 * expressions resolved while parsing, container pages filled from a loaded panel, and pager pages
 * opened by scheme with a serialized item list. The last test checks that a second bind replaces
 * the children of the first one.
 */
package app.feed.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import app.browser.nav.TemplateContainerPage;
import app.cell.helper.CellHelper;
import app.model.template.ViewItem;
import app.expression.PageController;
import app.cell.helper.CardItem;
import app.feed.Panel;
import app.feed.Site;
import app.fab.FloatingButton;

import com.raltarel.webapp.LauncherActivityTest;
import com.raltarel.webapp.MainSceneActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellsTest {

    /**
     * Parses the JSON with no site, creates the cell for the panel's template and binds it at
     * position 0. It then measures the cell at exactly 720 px wide with unbounded height, so
     * binding and measuring both run before the cell is returned.
     */
    public static CardItem bind(Activity activity, String json) throws Exception {
        Panel panel = Panel.parseWithResolver(new JSONObject(json), (Site) null);
        CardItem cell = CellHelper.createCell(activity, panel.template);
        cell.bind(panel, 0, null);
        ((View) cell).measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return cell;
    }

    @Test
    public void aTrueVisibleConditionKeepsAnItemAndAFalseOneDropsIt() throws Exception {
        // Only the setup side effects of starting the main activity are needed here; the activity
        // itself is not kept.
        Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup();
        // Each item's extras.visible is evaluated while parsing with this page context. 2>1 keeps
        // "a", the literal "true" keeps "b", and 1>2 drops "c", leaving 2 items with "b" at index
        // 1.
        Panel panel = Panel.parseWithContext(new JSONObject("{\"items\":["
                + "{\"title\":\"a\",\"extras\":{\"visible\":\"{expr:2>1}\"}},"
                + "{\"title\":\"b\",\"extras\":{\"visible\":\"true\"}},"
                + "{\"title\":\"c\",\"extras\":{\"visible\":\"{expr:1>2}\"}}]}"),
                PageController.parseKeyed("https://browser.web5.app", null, true));
        assertEquals(2, panel.items.size());
        assertEquals("b", panel.items.get(1).title);
    }

    @Test
    public void weiboCommentAndStackCellsAreBuiltAndBound() throws Exception {
        Activity activity = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        // Each call must build and bind without throwing. The three templates cover a post with
        // two images, a comment with a nested avatar and username, and a stack with an empty view.
        assertNotNull(bind(activity, "{\"title\":\"post\",\"extras\":{\"sex\":2},\"items\":[{\"url\":\"a.png\"},{\"url\":\"b.png\"}],\"template\":{\"name\":\"Weibo\"}}"));
        assertNotNull(bind(activity, "{\"title\":\"comment\",\"template\":{\"name\":\"Comment\",\"avatar\":{\"name\":\"Image\",\"left_left\":\"parent\"},\"username\":{\"name\":\"Text\"}}}"));
        assertNotNull(bind(activity, "{\"title\":\"tasks\",\"template\":{\"name\":\"Stack\",\"empty\":{\"name\":\"Text\"}}}"));
    }

    @Test
    public void aFramePageShowsItsTemplateBlocks() throws Exception {
        Activity activity = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        // The section for this view item is expected to be a TemplateContainerPage. Loading a
        // panel of two Text items into slot 0 adds one child view per item.
        TemplateContainerPage frame = (TemplateContainerPage) CellHelper.createSection(activity, new ViewItem(902));
        frame.onChildLoaded(0, Panel.parseWithResolver(new JSONObject("{\"items\":["
                + "{\"title\":\"one\",\"template\":{\"name\":\"Text\"}},{\"title\":\"two\",\"template\":{\"name\":\"Text\"}}]}"), (Site) null));
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void theSmallVideoAndGalleryPagesPageThroughTheirItems() throws Exception {
        com.raltarel.webapp.MainSceneActivity main = com.raltarel.webapp.HomeSiteTest.home();
        // Runs the same check for both page names, closing each page with back before the next one
        // opens.
        for (String page : new String[]{"PageSmallVideo", "PageGallery"}) {
            java.util.ArrayList<app.feed.FeedItem> list = new java.util.ArrayList<>();
            for (String name : new String[]{"a", "b"}) {
                Panel item = new Panel();
                // The two items differ only in name. The extension and type follow the page: .png
                // with type 9 for the gallery, .mp4 with type 4 otherwise.
                item.url = "http://127.0.0.1:9/" + name + (page.equals("PageGallery") ? ".png" : ".mp4");
                item.type = page.equals("PageGallery") ? 9 : 4;
                list.add(item);
            }
            // The list reaches the page serialized under extra, with start position 0; the first
            // item's url also goes into the scheme.
            JSONObject params = new JSONObject().put("extra", app.common.DataStore.toJson(list)).put("pos", 0);
            CellHelper.openScheme(main, "appara://page?page_name=" + page + "&url=" + android.net.Uri.encode(list.get(0).url), params);
            app.cell.helper.PhotoBrowserView pager = com.raltarel.webapp.HomeSiteTest.shown(main, app.cell.helper.PhotoBrowserView.class);
            // The pager must hold both items, not only the one named in the url.
            assertEquals(2, pager.listView.getItemCount());
            main.onBackPressed();
        }
    }

    @Test
    public void aFloatBarAndAnItemListShowOnlyTheirLatestItems() throws Exception {
        Activity activity = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        ActionButtonsView bar = (ActionButtonsView) bind(activity, "{\"items\":[{\"title\":\"a\"},{\"title\":\"b\"}],\"template\":{\"name\":\"FloatBar\"}}");
        // Binding again with a single item must replace the two earlier buttons rather than add to
        // them.
        bar.bind(Panel.parseWithResolver(new JSONObject("{\"items\":[{\"title\":\"c\"}]}"), (Site) null), 0, null);
        int buttons = 0;
        // Only FloatingButton children are counted, so other views the bar holds do not change the
        // count.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof FloatingButton) buttons++;
        }
        assertEquals(1, buttons);

        ItemListView2 list = new ItemListView2(activity, new ViewItem("Frame"));
        list.bind(Panel.parseWithResolver(new JSONObject("{\"items\":[{\"title\":\"one\",\"template\":{\"name\":\"Text\"}},{\"title\":\"two\",\"template\":{\"name\":\"Text\"}}]}"), (Site) null), 0, null);
        // After a second bind with one item the list has one child, so the children of the first
        // bind must be dropped.
        list.bind(Panel.parseWithResolver(new JSONObject("{\"items\":[{\"title\":\"three\",\"template\":{\"name\":\"Text\"}}]}"), (Site) null), 0, null);
        assertEquals(1, list.getChildCount());
    }
}
