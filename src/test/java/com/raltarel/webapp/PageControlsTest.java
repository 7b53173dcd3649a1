/*
 * Robolectric tests that drive the app's pages the way a user would, by tapping views found by
 * their text, hint or type, and then check the result in the views, the shared config, the stores
 * or the Android shadows. Each test starts from HomeSiteTest.home(), then uses the static helpers
 * at the bottom of this class to wait for views. The wait helpers share one pattern: up to 50
 * rounds that idle the main looper and sleep 100 ms, which allows about five seconds for
 * asynchronous work. Tests that need network answers start a local HttpServer through serve and
 * stop it in a finally block. State that lives for the whole process, such as the config, the
 * database, the night mode and the task slots, is reset in finally blocks so that later tests
 * start clean.
 */
package com.raltarel.webapp;

import static com.raltarel.webapp.HomeSiteTest.tap;
import static com.raltarel.webapp.LauncherActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.adblock.filter.AdBlockManager;
import app.browser.bookmark.ScriptStore;
import app.browser.bookmark.SearchHistoryManager;
import app.browser.nav.BrowserPage;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.cell.helper.PageWeb;
import app.cell.helper.PageWebTest;
import app.dialog.DialogController;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.SearchBar;
import app.model.template.ViewType;
import app.userscript.UserScriptManager;

import com.raltarel.browser.component.PageBookmark;
import com.raltarel.browser.component.PageBottomMenu;
import com.raltarel.browser.component.PageScript;
import com.raltarel.browser.component.PageStm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppTask;

/** The controls that the shipped site data gives each page, tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PageControlsTest {

    @Test
    public void theWebPageMenuReloadsThePageAndTurnsOnTheDesktopSite() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/a.html");
        page.menuButton.performClick();
        // The reload count is read only after the menu is open, so the assertion counts just the
        // one reload that the Reload entry causes and ignores any reloads made while opening the
        // page.
        int reloads = shadowOf(page.webView).getReloadInvocations();
        tap(waitForText("Reload"));
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
        // A single tap must do two things: write mode_desktop to the page config and swap the
        // WebView's user agent for the desktop string the next assertion looks for.
        tap(waitForText("Desktop site"));
        assertTrue(PageController.getConfig().getBoolean("mode_desktop", false));
        assertTrue(page.webView.getSettings().getUserAgentString().contains("Macintosh"));
        ((DialogController) HomeSiteTest.shown(main, PageBottomMenu.class).getPageContext().host).dismiss();
        page.menuButton.performClick();
        View entry = waitForText("Desktop site");
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        // Selected after reopening shows that the menu reads mode_desktop back rather than
        // remembering the earlier tap.
        assertTrue(entry.isSelected());
    }

    @Test
    public void theScriptMenuRunsAScriptsCommandAndARowTappedOffIsNotInjectedOnTheNextLoad() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // The header's @match pattern limits injection to pages under the /match/ path, and the
        // body sets a window flag that PageWebTest.injected can see.
        FeedItem script = ScriptStore.parseUserScriptHeader("// ==UserScript==\n// @name Marker\n// @namespace test\n"
                + "// @match http://127.0.0.1:9/match/*\n// ==/UserScript==\nwindow.injected = 1;\n", "");
        ScriptStore.saveScript(script);
        BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/match/a.html");
        // Opening the page is not enough; the load has to be run so that matching scripts are
        // injected before the check.
        PageWebTest.load(page, "http://127.0.0.1:9/match/a.html");
        assertNotNull(PageWebTest.injected(page));
        // As the script's GM_registerMenuCommand does.
        String command = page.addMenuItem(script.o_id, "Say hi");
        page.menuButton.performClick();
        tap(waitForText("Scripts"));
        // The row for Marker is the clickable ancestor of its title, so both the long click and
        // the later plain click go to the same view.
        View row = clickable(waitForText("Marker"));
        row.performLongClick();
        tap(waitForText("Say hi"));
        // Tapping the command must evaluate JavaScript that contains the id returned by
        // addMenuItem, which links the menu entry back to the script's registration.
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains(command));

        int reloads = shadowOf(page.webView).getReloadInvocations();
        // A plain click on the row turns the script off and reloads the page once, and the row
        // loses its selected state.
        row.performClick();
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
        assertFalse(row.isSelected());
        // A second page under the same pattern is opened and loaded, and a null injection shows
        // that the off state lasts into later loads.
        page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/match/b.html");
        PageWebTest.load(page, "http://127.0.0.1:9/match/b.html");
        assertNull(PageWebTest.injected(page));
    }

    @Test
    public void theScriptManagerAddsANewScriptUnderTheNameGivenInTheEditorAndFreezesScripts() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // This script has no @match, so it exists only to give the Scripts list a row to
        // long-press.
        ScriptStore.saveScript(ScriptStore.parseUserScriptHeader("// ==UserScript==\n// @name Marker\n// @namespace test\n// ==/UserScript==\n", ""));
        BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/a.html");
        page.menuButton.performClick();
        tap(waitForText("Scripts"));
        clickable(waitForText("Marker")).performLongClick();
        tap(waitForText("User scripts"));
        // The long-press menu's User scripts entry must lead to a PageStm in the activity window;
        // page returns null if none appears in time.
        PageStm manager = page(main, PageStm.class);
        assertNotNull(manager);
        manager.getActionBar().showMenuNoDefault();
        tap(waitForText("New script"));
        EditText name = null;
        // The editor builds its fields asynchronously, so the Name field is looked up again after
        // each idle of the looper. No sleep is needed here because only main-looper work is
        // awaited.
        for (int i = 0; i < 50 && name == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            name = hinted(main.getWindow().getDecorView(), "Name");
        }
        // Focus is moved into the field and back out around the edit, the way typing and then
        // leaving the field would.
        name.requestFocus();
        name.setText("My script");
        name.clearFocus();
        save(main);
        boolean saved = false;
        // Saving finishes off the main thread, so the store is polled with real sleeps. The |=
        // keeps saved true once any listed item has the new title.
        for (int i = 0; i < 50 && !saved; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (FeedItem item : ScriptStore.loadScriptList(main, new JSONObject()).items) saved |= "My script".equals(item.title);
        }
        assertTrue(saved);

        // Back returns from the editor to the manager, whose froze_mode control is then looked up
        // by key.
        main.onBackPressed();
        View freeze = manager.findViewByKey("froze_mode");
        tap(freeze);
        // Freezing asks for confirmation. Afterwards the manager reports scripts disabled and the
        // control is selected.
        tap(waitForText("Confirm"));
        assertFalse(UserScriptManager.getInstance().isEnabled());
        assertTrue(freeze.isSelected());
        // Unfreezing takes one tap with no dialog, and it re-enables the manager and clears the
        // selection.
        tap(freeze);
        assertTrue(UserScriptManager.getInstance().isEnabled());
        assertFalse(freeze.isSelected());
    }

    /** Scrolls the script editor to its end and taps Save. */
    public static void save(MainSceneActivity main) throws Exception {
        // The Save button is the last row of the editor's RecyclerView, so it may not be bound
        // until the list is scrolled to its end.
        android.support.v7.widget.RecyclerView rows = HomeSiteTest.find(HomeSiteTest.shown(main, PageScript.class), android.support.v7.widget.RecyclerView.class);
        View save = null;
        for (int i = 0; i < 50 && save == null; i++) {
            // The scroll is repeated on every try because the item count can grow while the editor
            // loads its rows.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Every window is searched, not only the activity's, so the button is found even when
            // the editor sits in a separate window.
            for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                if (save == null) save = LauncherActivityTest.findText(window, "Save");
            }
            Thread.sleep(100);
        }
        tap(save);
    }

    @Test
    public void theSearchPagesClearEmptiesItsHistory() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // The search page URL is percent-encoded with Uri.encode so that it travels as a single
        // url query value of the app's scheme link.
        String page = "appara://page?url=" + Uri.encode("https://browser.web5.app/search");
        CellHelper.openSchemeWithCell(main, page, null, null);
        // A search through the page's SearchBar records cats in history, so reopening the page
        // lists it.
        HomeSiteTest.shown(main, SearchBar.class).search("cats");
        CellHelper.openSchemeWithCell(main, page, null, null);
        assertNotNull(waitForText("cats"));
        tap(waitForText("Clear history"));
        // Clearing needs confirmation. Once confirmed, the page shows its empty-state text.
        tap(waitForText("Confirm"));
        assertNotNull(waitForText("No search history"));
        // Both the screen and the store are checked, so a cleared list over an uncleared store (or
        // the reverse) fails.
        assertNull(LauncherActivityTest.findText(main.getWindow().getDecorView(), "cats"));
        assertEquals(0, SearchHistoryManager.listHistory(new JSONObject()).getItemCount());
    }

    @Test
    public void theHomeSearchBarSearchesAndInstallsAWebAppFromItsAppJson() throws Exception {
        // The JSON carries a version, a site url and a title. After the install, the title is the
        // text the test expects to see.
        final byte[] body = "{\"version\":1,\"url\":\"https://site.example\",\"title\":\"Example site\"}".getBytes();
        com.sun.net.httpserver.HttpServer server = serve("/app.json", body);
        try {
            MainSceneActivity main = HomeSiteTest.home();
            SearchBar bar = HomeSiteTest.find(main.getWindow().getDecorView(), SearchBar.class);
            bar.inputView.setText("cats");
            // IME_ACTION_SEARCH sends the text as the keyboard's search key would.
            bar.inputView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            PageWeb page = page(main, PageWeb.class);
            assertTrue(page.getPageContext().url.contains("cats"));
            main.onBackPressed();
            bar.inputView.setText("cats & dogs");
            bar.inputView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The query is percent-encoded: "cats & dogs" must appear as cats%20%26%20dogs, with
            // spaces as %20 and the ampersand as %26, so the ampersand cannot split the search
            // URL's query.
            assertTrue(page(main, PageWeb.class).getPageContext().url.contains("cats%20%26%20dogs"));
            main.onBackPressed();

            // The server was bound to port 0, so its real port is read back. The text ends in
            // app.json, and the bar then offers to install the site instead of searching.
            bar.inputView.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/app.json");
            bar.inputView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            tap(waitForText("Install"));
            assertNotNull(waitForText("Example site"));
        } finally {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void aFolderMadeWithNewFolderShowsInTheBookmarks() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        tap(waitForText("Bookmarks"));
        floatButton(page(main, PageBookmark.class), "New folder").performClick();
        // Waiting for the dialog's Confirm first makes lastField pick the dialog's field and not
        // one from the page behind it.
        waitForText("Confirm");
        lastField().setText("Recipes");
        tap(waitForText("Confirm"));
        assertNotNull(waitForText("Recipes"));
    }

    @Test
    public void theDownloadsCategoryTabListsOnlyThatKind() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // As an HLS download and a book download record them.
        download(101, "clip", 24);
        // Records go straight into the download table, so the tab filtering is tested without
        // running real downloads.
        download(102, "novel", 3);
        tap(waitForText("Downloads"));
        // The default tab lists both kinds; novel is checked there before switching tabs.
        assertNotNull(waitForText("novel"));
        tap(waitForText("Videos"));
        assertNotNull(waitForText("clip"));
        // After the Videos tab is chosen, the novel record must vanish while clip stays.
        assertTrue(gone(main, "novel"));
    }

    @Test
    public void downloadsStartedFromAnEmptyDownloadsScreenAreListedThereAtOnceUnderTheUrlsNames() throws Exception {
        // A context at "/" matches every request path, so both file names get the same 100-byte
        // body.
        com.sun.net.httpserver.HttpServer server = serve("/", new byte[100]);
        try {
            MainSceneActivity main = HomeSiteTest.home();
            // The database can outlive an earlier test in this process.
            app.browser.bookmark.BookmarkDatabase.getInstance().getDao().getDownloadDao().deleteAll();
            tap(waitForText("Downloads"));
            // The empty-state text confirms that the cleared table is what the screen starts from.
            assertNotNull(waitForText("No downloads yet"));
            for (String name : new String[]{"one.bin", "two.bin"}) {
                // The first bar item opens the new-download dialog. The page is looked up again
                // each round because the screen may rebuild after the first download.
                barItem(page(main, com.raltarel.filemanager.component.PageDownload.class), 0).performClick();
                waitForText("Confirm");
                java.util.List<EditText> fields = new java.util.ArrayList<>();
                for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) HomeSiteTest.collect(window, fields);
                // The url, then the file name, left empty.
                fields.get(fields.size() - 2).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
                tap(waitForText("Confirm"));
                // Each name must show on the activity's own screen right after Confirm; it is not
                // enough for it to reach the database.
                assertNotNull(onScreen(main, name));
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Writes one download record directly through the DAO. insertOrReplace means a reused id
     * overwrites the earlier row rather than adding a second one.
     */
    static void download(long id, String title, long type) {
        d.b.task.db.DownloadItem item = new d.b.task.db.DownloadItem();
        item.id = id;
        item.title = title;
        // The URL is built from the title, so each test record gets a distinct address.
        item.url = "http://127.0.0.1:9/" + title;
        item.type = type;
        item.status = 3;
        app.browser.bookmark.BookmarkDatabase.getInstance().getDao().getDownloadDao().insertOrReplace(item);
    }

    @Test
    public void theFileManagersGridToggleRelistsAsAGrid() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        HomeSiteTest.openFolder(main);
        // Before the toggle, the file row is a SelectableItemView, the list form.
        assertTrue(clickable(onScreen(main, "beta.txt")) instanceof app.feed.item.SelectableItemView);
        PageListView files = page(main, com.raltarel.filemanager.component.PageFileList.class);
        // The first bar item is the grid toggle. The list is rebuilt asynchronously, so the row is
        // looked up again until it becomes a CoverItemView.
        barItem(files, 0).performClick();
        View row = null;
        for (int i = 0; i < 50 && !(row instanceof app.feed.item.CoverItemView); i++) {
            Thread.sleep(100);
            row = clickable(onScreen(main, "beta.txt"));
        }
        assertTrue(row instanceof app.feed.item.CoverItemView);
        // The toggle itself must also show as selected, so the bar reflects the grid mode.
        assertTrue(files.findViewByKey("grid_view").isSelected());
    }

    @Test
    public void theNewestBookOnTheShelfIsDeletedFromItsMenu() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // The books are saved oldest first, so the second one is the newest.
        for (String title : new String[]{"An older book", "The newest book"}) {
            Panel book = new Panel();
            book.title = title;
            // The title's length makes the URLs differ: "An older book" gives /13 and "The newest
            // book" gives /15, so the two saves stay separate records.
            book.url = "https://books.example/" + title.length();
            app.browser.bookmark.SiteRecordStore.saveSite(main, book);
        }
        tap(waitForText("Bookshelf"));
        clickable(waitForText("The newest book")).performLongClick();
        tap(waitForText("Delete"));
        // Only the long-pressed book may leave the shelf; the older one must still be listed.
        assertTrue(gone(main, "The newest book"));
        assertNotNull(waitForText("An older book"));
    }

    @Test
    public void theBookshelfsBarSwitchesTheBooksToAList() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        Panel book = new Panel();
        book.title = "A shelved book";
        book.url = "https://books.example/1";
        app.browser.bookmark.SiteRecordStore.saveSite(main, book);
        tap(waitForText("Bookshelf"));
        // The shelf starts in grid form, with each book drawn as a GridCoverItemView.
        assertTrue(clickable(waitForText("A shelved book")) instanceof app.feed.item.GridCoverItemView);
        // The first bar item switches the layout. The row is polled until the rebuilt list draws
        // it as a ListItemView.
        barItem(page(main, com.raltarel.browser.component.PageBookShelf.class), 0).performClick();
        View row = null;
        for (int i = 0; i < 50 && !(row instanceof app.feed.item.ListItemView); i++) {
            Thread.sleep(100);
            row = clickable(onScreen(main, "A shelved book"));
        }
        assertTrue(row instanceof app.feed.item.ListItemView);
        // The choice is stored as bookshelf_mode 1 in the page config, where 0 is the default that
        // getInt falls back to.
        assertEquals(1, PageController.getConfig().getInt("bookshelf_mode", 0));
    }

    @Test
    public void aHostAddedFromTheWhitelistsBarShowsThere() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        tap(waitForText("Settings"));
        tap(waitForText("Ad-block whitelist"));
        PageListView white = page(main, com.raltarel.browser.component.PageAbpRuleWhite.class);
        // One bar, the page's own.
        assertEquals(white.getActionBar(), HomeSiteTest.find(main.getNavigationScene().getCurrentScene().getView(), app.feed.item.TopBarView.class));
        barItem(white, 0).performClick();
        waitForText("Confirm");
        // The host is typed into the last field of the add dialog, which is the dialog opened by
        // the bar's first item.
        lastField().setText("site.example");
        tap(waitForText("Confirm"));
        assertNotNull(waitForText("site.example"));
    }

    @Test
    public void theAdBlockLogsBarClearsTheLog() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        app.adblock.filter.BlockRecord record = new app.adblock.filter.BlockRecord();
        record.host = "ads.example";
        record.url = "http://ads.example/a.js";
        // The record is added straight to the manager's list, the same list the log page shows.
        AdBlockManager.getInstance().getBlockedRecords().add(record);
        CellHelper.openSchemeWithCell(main, "https://browser.web5.app/adblock/log", null, null);
        assertNotNull(waitForText("ads.example"));
        // The log page's first bar item clears the log, and the screen and the manager's list must
        // both become empty.
        barItem(page(main, com.raltarel.browser.component.PageAbpLog.class), 0).performClick();
        assertTrue(gone(main, "ads.example"));
        assertTrue(AdBlockManager.getInstance().getBlockedRecords().isEmpty());
    }

    @Test
    public void aRemoteRuleListAddedFromItsBarBlocksUntilItIsDeleted() throws Exception {
        // Three rules: a host with a separator mark, a bare host, and a host limited by a
        // $subdocument option.
        final byte[] body = "||tracker.example^\n||ads.example\n||frames.example^$subdocument\n".getBytes();
        com.sun.net.httpserver.HttpServer server = serve("/list.txt", body);
        try {
            MainSceneActivity main = HomeSiteTest.home();
            tap(waitForText("Settings"));
            tap(waitForText("Ad-block rule lists"));
            barItem(page(main, com.raltarel.browser.component.PageAbpRuleList.class), 0).performClick();
            // The bar's first item opens a menu, and Add remote list opens a dialog for the list's
            // URL.
            tap(waitForText("Add remote list"));
            waitForText("Confirm");
            lastField().setText("http://127.0.0.1:" + server.getAddress().getPort() + "/list.txt");
            tap(waitForText("Confirm"));
            // The new list appears as a row named after the last segment of its URL.
            View row = clickable(waitForText("list.txt"));
            // Fetching and parsing the list is asynchronous, so blocks waits for the tracker rule
            // to take effect.
            assertTrue(blocks(true));
            AdBlockManager blocker = AdBlockManager.getInstance();
            // The bare-host rule, which has no separator mark, still blocks a script on that host.
            assertNotNull(blocker.findBlockingRule("http://ads.example/a.js", "ads.example", "ads.example", "http://site.example/", "*/*", false));
            // The subdocument rule blocks an HTML request made from a page on another site.
            assertNotNull(blocker.findBlockingRule("http://frames.example/f.html", "frames.example", "frames.example", "http://site.example/", "text/html", false));
            // With no page URL and the last flag set, the same subdocument rule finds nothing, so
            // the option narrows where the rule applies.
            assertNull(blocker.findBlockingRule("http://frames.example/", "frames.example", "frames.example", null, "text/html", true));
            row.performLongClick();
            tap(waitForText("Delete"));
            // Deleting the list must remove its rules, so the tracker is no longer blocked.
            assertFalse(blocks(false));
        } finally {
            server.stop(0);
        }
    }

    /** Waits until the blocker does or does not block a tracker.example script, and returns whether it does. */
    static boolean blocks(boolean expected) throws InterruptedException {
        AdBlockManager blocker = AdBlockManager.getInstance();
        // Starting at the opposite of expected makes the loop run at least once.
        boolean blocked = !expected;
        for (int i = 0; i < 50 && blocked != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // No sample is taken while the blocker is updating, so a half-loaded rule set is never
            // read. If every round is skipped, the result stays !expected.
            if (!blocker.updating) blocked = blocker.findBlockingRule("http://tracker.example/a.js", "tracker.example", "tracker.example", "http://site.example/", "*/*", false) != null;
        }
        return blocked;
    }

    /** The item at index of the page's action bar, after its cover and title. */
    public static View barItem(PageListView page, int index) {
        // Index 0 is the third child, because the cover and the title take the first two slots.
        return page.getActionBar().getChildAt(2 + index);
    }

    /** Opens the page's float bar and returns its button with that label. */
    public static View floatButton(View page, String label) {
        app.fab.ButtonBar bar = HomeSiteTest.find(page, app.fab.ButtonBar.class);
        // The bar is opened before its buttons are searched, and only its direct children are
        // checked.
        bar.open(false);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button instanceof com.github.clans.fab.FloatingActionButton && label.equals(((com.github.clans.fab.FloatingActionButton) button).getLabelText())) return button;
        }
        // Returns null when no floating button has that label.
        return null;
    }

    /**
     * Collects every EditText in all open windows and returns the last one, which belongs to the
     * newest dialog when a dialog is on top.
     */
    static EditText lastField() {
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) HomeSiteTest.collect(window, fields);
        return fields.get(fields.size() - 1);
    }

    @Test
    public void darkModeChosenInTheSettingsReachesTheThemeAndRelaunchesTheApp() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        try {
            tap(settingsRow(main, "Dark mode"));
            tap(waitForText("Dark"));
            shadowOf(Looper.getMainLooper()).idle();
            // Choosing Dark sets the process-wide default night mode.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            // The app relaunches by killing its own process, which the shadow records for this
            // process id.
            assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // The night mode is static for the whole process, so it is put back to follow-system
            // for the tests that run after this one.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void fiveShortcutColumnsRelistTheHomesShortcutsWithTheFiveTemplate() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        tap(settingsRow(main, "Shortcut columns"));
        tap(waitForText("Five"));
        main.onBackPressed();
        int template = 0;
        // The home rebuilds its cards asynchronously, so the History shortcut's template id is
        // read again until it equals the CellFive code.
        for (int i = 0; i < 50 && template != ViewType.CellFive.getCode(); i++) {
            Thread.sleep(100);
            template = ((CardItem) clickable(onScreen(main, "History"))).getData().getTemplateId();
        }
        assertEquals(ViewType.CellFive.getCode(), template);
    }

    @Test
    public void theDownloadThreadsSetInTheSettingsAreTheThreadsANewDownloadUses() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        tap(settingsRow(main, "Download threads"));
        tap(waitForText("3"));
        // A newly built task is checked, so the thread count must be picked up from the setting
        // when a task is created.
        assertEquals(3, new app.download.task.DownloadTask2().threadCount);
    }

    @Test
    public void theHomeSearchBarSuggestsFromTheSourcesTheSettingsChoose() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        FeedItem bookmark = new FeedItem();
        bookmark.title = "Recipes site";
        bookmark.url = "https://recipes.example/";
        // A bookmark is added so that the bar has something to suggest from.
        app.browser.bookmark.BookmarkUtils.addBookmark(bookmark);
        SearchBar bar = HomeSiteTest.find(main.getWindow().getDecorView(), SearchBar.class);
        // A tap on the middle of the laid-out bar lands in its text field.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up are sent at the centre of the bar through the decor view, so the touch
            // goes through normal dispatch and not a direct call.
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f, 0));
        }
        assertTrue(bar.inputView.hasFocus());
        // The dropdown opens only in a focused window; the rows it shows are its adapter's.
        android.widget.ListAdapter list = suggest(bar, "Recipes", 1);
        // With every source on, the single suggestion is the bookmark's own item.
        assertEquals("Recipes site", ((FeedItem) list.getItem(0)).title);

        tap(settingsRow(main, "Search suggestions"));
        // Limiting suggestions to History drops bookmarks, so the same title then yields no rows.
        tap(waitForText("History"));
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals(0, suggest(bar, "Recipes site", 0).getCount());
    }

    /** Types text in the bar and waits until its suggestions number count. */
    static android.widget.ListAdapter suggest(SearchBar bar, String text, int count) throws InterruptedException {
        // The adapter is fetched once, right after the text is set, and the loop then waits for
        // its count to reach count as filtering finishes. On a timeout the adapter is returned
        // anyway, with whatever count it has.
        bar.inputView.setText(text);
        android.widget.ListAdapter list = bar.inputView.getAdapter();
        for (int i = 0; i < 50 && (list == null || list.getCount() != count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return list;
    }

    @Test
    public void theBlockedAdsCountShowsOnTheWebPagesBarAndOpensTheLog() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // The site config is loaded up front so that the finally block can reset it even when a
        // step fails.
        app.common.Preferences config = app.feed.Site.loadConfig(app.core.AppContext.getChannel());
        try {
            tap(settingsRow(main, "Block ads"));
            // Each settingsRow call opens the settings from the home, so back is pressed in
            // between.
            main.onBackPressed();
            tap(settingsRow(main, "Show the blocked-ads count"));
            main.onBackPressed();
            FeedItem rule = new FeedItem();
            rule.content = "||ads.example^";
            app.browser.bookmark.RuleStore.addCustomRule(rule, false);
            // Adding the custom rule takes effect asynchronously; the loop waits until the rule
            // blocks.
            for (int i = 0; i < 50 && AdBlockManager.getInstance().findBlockingRule("http://ads.example/a.js", "ads.example", "ads.example", "http://news.example/", "*/*", false) == null; i++) {
                Thread.sleep(100);
            }
            BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://news.example/a.html");
            PageWebTest.load(page, "http://news.example/a.html");
            android.webkit.WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
            // Progress events at 10 and 100 bracket the blocked request, the way a real load would
            // report them around its subrequests.
            chrome.onProgressChanged(page.webView, 10);
            shadowOf(Looper.getMainLooper()).idle();
            // A non-null response from shouldInterceptRequest means the ad request was answered by
            // the blocker and counted.
            assertNotNull(shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, PageWebTest.request("http://ads.example/a.js")));
            chrome.onProgressChanged(page.webView, 100);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.badgeView.isShown());
            // Exactly one blocked request was made, so the badge must read 1.
            assertEquals("1", page.badgeView.getText().toString());
            tap(page.badgeView);
            assertNotNull(page(main, com.raltarel.browser.component.PageAbpLog.class));
        } finally {
            // The site's config outlives the test in this process.
            config.putBoolean("enable_abp", false);
            config.putBoolean("enable_abp_msg", false);
        }
    }

    @Test
    public void theOpenWindowsOnTheHomesFirstCellLeadToTheTaskPageWhoseCloseAllFinishesThem() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        // A fake app task is built whose info id 42 matches the slot set below, so the home's
        // window list can find it.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.id = 42;
        info.numActivities = 1;
        info.baseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/open"));
        shadowOf(task).setTaskInfo(info);
        // The ActivityManager shadow reports only this task, which keeps the page's list to that
        // single window.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(java.util.Collections.singletonList(task));
        // Slot 0 of the route activity's static table is tied to the fake task. This table is
        // static, so the finally block clears it back to -1.
        WebAppRouteActivity.taskInfos[0].taskId = 42;
        try {
            tap(settingsRow(main, "Open windows"));
            tap(waitForText("On the home's first cell"));
            main.onBackPressed();
            // The cell's label is tapped exactly as the app shows it.
            tap(waitForText("多窗口管理"));
            tap(waitForText("Close all"));
            // Close all must finish and remove the fake task, and the shadow records that.
            assertTrue(shadowOf(task).isFinishedAndRemoved());
        } finally {
            WebAppRouteActivity.taskInfos[0].taskId = -1;
        }
    }

    /** Opens the settings from the home and scrolls to the row titled title. */
    static View settingsRow(MainSceneActivity main, String title) throws Exception {
        tap(waitForText("Settings"));
        android.support.v7.widget.RecyclerView rows = HomeSiteTest.find(page(main, app.browser.nav.SettingsPage.class), android.support.v7.widget.RecyclerView.class);
        View row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            // The list is scrolled one position further each round, clamped to the last index.
            // With 30 rows, rounds 0 to 29 scroll through them and later rounds stay on row 29.
            rows.scrollToPosition(Math.min(i, rows.getAdapter().getItemCount() - 1));
            shadowOf(Looper.getMainLooper()).idle();
            row = LauncherActivityTest.findText(rows, title);
            // Rows that show their title as a field hint are matched through hinted when no text
            // matches.
            if (row == null) row = hinted(rows, title);
        }
        return row;
    }

    /** Starts a server on this machine that answers path with body. */
    public static com.sun.net.httpserver.HttpServer serve(String path, byte[] body) throws java.io.IOException {
        // Port 0 makes the system pick a free port, and backlog 0 uses the system default.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // Every request gets status 200 with the exact body length. Closing the body stream in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Waits for a page of that type in the activity's own window. */
    static <T extends View> T page(MainSceneActivity main, Class<T> type) throws InterruptedException {
        T found = null;
        // Only the activity's window is searched, so views in dialogs or other windows are never
        // returned. The sleep happens only after a miss, and after 50 misses the result is null.
        for (int i = 0; i < 50 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            found = HomeSiteTest.find(main.getWindow().getDecorView(), type);
            if (found == null) Thread.sleep(100);
        }
        return found;
    }

    /** Waits for text in the activity's own window. */
    static View onScreen(MainSceneActivity main, String text) throws InterruptedException {
        View found = null;
        // Same polling as page, but matching by text. Returns null if the text never appears in
        // the activity window.
        for (int i = 0; i < 50 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            found = LauncherActivityTest.findText(main.getWindow().getDecorView(), text);
            if (found == null) Thread.sleep(100);
        }
        return found;
    }

    /** Waits until no view on the activity's screen shows text. */
    static boolean gone(MainSceneActivity main, String text) throws InterruptedException {
        // Returns true on the first round where the text is absent, and false if it is still
        // present after 50 rounds.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (LauncherActivityTest.findText(main.getWindow().getDecorView(), text) == null) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Returns the view itself when it has a click listener, otherwise its nearest ancestor that
     * has one.
     */
    static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    static EditText hinted(View view, String hint) {
        // Appending "" turns a null hint into the text null, so a field without a hint is compared
        // without throwing. The search is depth-first and returns the first match in child order.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint() + "")) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = hinted(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
