/*
 * Checks three stores and one receiver: shortcuts saved in a dragged order come back in that
 * order, a saved and marked shelf rule is listed as one Panel row, and a connectivity broadcast
 * starts MsgService with a Message whose what is 88800003. Both store checks call
 * LauncherActivityTest.agreeOnFirstRun before touching storage.
 */
package app.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import app.core.AppContext;
import app.feed.FeedItem;
import app.feed.Panel;

import com.raltarel.core.service.MsgService;
import com.raltarel.webapp.LauncherActivityTest;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void reorderedShortcutsComeBackInTheirNewOrder() throws Exception {
        LauncherActivityTest.agreeOnFirstRun();
        ShortcutRepository.saveShortcut("https://alpha.example/", "Alpha", "");
        ShortcutRepository.saveShortcut("https://beta.example/", "Beta", "");
        ArrayList<FeedItem> shown = ShortcutRepository.listShortcuts(null, new JSONObject()).items;
        ArrayList<FeedItem> dragged = new ArrayList<>(shown);
        // Moves the last shortcut one place up: [Alpha, Beta] becomes [Alpha] after the remove and
        // [Beta, Alpha] after inserting at index 0, so the saved order differs from the listed
        // one.
        FeedItem beta = dragged.remove(dragged.size() - 1);
        dragged.add(dragged.size() - 1, beta);

        ShortcutRepository.saveShortcuts(dragged);
        ArrayList<FeedItem> read = ShortcutRepository.listShortcuts(null, new JSONObject()).items;
        // Sizes are compared first, so the title loop below checks every saved row by position.
        assertEquals(dragged.size(), read.size());
        for (int i = 0; i < read.size(); i++) {
            assertEquals(dragged.get(i).title, read.get(i).title);
        }
    }

    @Test
    public void aBookOnTheShelfIsListedAsARow() throws Exception {
        LauncherActivityTest.agreeOnFirstRun();
        Panel book = new Panel();
        book.title = "A book";
        book.url = "https://books.example/1";
        // saveRule's result goes straight to markRecordOk, and the query below then expects
        // exactly one row, carrying the book's title.
        SiteRecordStore.markRecordOk(null, SiteRecordStore.saveRule(null, book));
        ArrayList<FeedItem> shelf = SiteRecordStore.queryRules(new JSONObject(), false).items;
        assertEquals(1, shelf.size());
        assertEquals("A book", ((Panel) shelf.get(0)).title);
    }

    @Test
    public void aNetworkChangeReachesTheMessageService() {
        AppContext.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so it is drained before the started
        // service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
        assertEquals(88800003, ((Message) started.getParcelableExtra("msg")).what);
    }
}
