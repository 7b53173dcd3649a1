/*
 * Drives the browser's home screens end to end under Robolectric. home builds MainSceneActivity
 * from the first-run intent of LauncherActivityTest and waits for the History shortcut. Tests then
 * open pages through CellHelper.openSchemeWithCell, tap labels found by
 * LauncherActivityTest.waitForText, and check stored state (bookmarks, history, site config,
 * files, clipboard) or started intents. find, shown, collect and tap are search and click helpers
 * that other tests share, and login steps the looper one task at a time.
 */
package com.raltarel.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.browser.bookmark.BookmarkUtils;
import app.browser.bookmark.ShortcutManager;
import app.cell.helper.CellHelper;
import app.cell.helper.PageWebTest;
import app.feed.FeedItem;
import app.feed.Panel;

import com.raltarel.account.component.PageLoginOld;
import com.raltarel.browser.component.PageBookmark;
import com.raltarel.browser.component.PageBottomMenu;
import com.raltarel.browser.component.PageShare;
import com.raltarel.browser.component.PageUpload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSiteTest {

    /**
     * Depth-first search that returns the first view, in child order, that is an instance of type,
     * the root included, or null if the tree has none; a matching ViewGroup is returned before its
     * children are looked at.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls every window for a view of the type, idling the main looper before each pass and
     * sleeping 100 ms after a miss; gives up with null after fifty passes, about five seconds.
     */
    public static <T extends View> T shown(MainSceneActivity main, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Dialogs show in windows of their own.
            for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                T found = find(window, type);
                if (found != null) return found;
            }
            Thread.sleep(100);
        }
        return null;
    }

    public static MainSceneActivity home() throws Exception {
        // agreeOnFirstRun clears the bookmark database instance and the agreement flag, so each
        // test that uses home starts from a first run.
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        LauncherActivityTest.waitForText("History");
        return main;
    }

    @Test
    public void processTextShowsTheShareScreenWithTheText() throws Exception {
        // Here the agreement is marked as accepted instead of being walked through, and
        // MainSceneActivity is built directly from the PROCESS_TEXT intent.
        LauncherActivityTest.setAgreed(true);
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "shared words");
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, intent).setup().get();
        PageShare share = shown(main, PageShare.class);
        assertNotNull(share);
        // The shared text reaches the share page under the extras key share.TEXT.
        assertEquals("shared words", share.getPageContext().extras.optString("share.TEXT"));
        // Both cells sit side by side within the sheet.
        assertNotNull(LauncherActivityTest.waitForText("Share"));
        View upload = LauncherActivityTest.waitForText("Upload");
        while (!upload.hasOnClickListeners()) upload = (View) upload.getParent();
        // The clickable Upload cell's left x on screen plus its width must stay within the share
        // sheet's width.
        int[] at = new int[2];
        upload.getLocationOnScreen(at);
        assertTrue(at[0] + upload.getWidth() <= share.getWidth());
    }

    @Test
    public void theWebPageMenuBookmarksCopiesAndSharesTheWebPage() throws Exception {
        MainSceneActivity main = home();
        String url = "http://127.0.0.1:9/a.html";
        // PageWebTest.open returns the opened page, cast here to BrowserPage for its menu button
        // and web view.
        app.browser.nav.BrowserPage page = (app.browser.nav.BrowserPage) PageWebTest.open(main, url);
        page.menuButton.performClick();
        assertNotNull(shown(main, PageBottomMenu.class));
        tap(LauncherActivityTest.waitForText("Add bookmark"));
        tap(LauncherActivityTest.waitForText("Confirm"));
        shadowOf(Looper.getMainLooper()).idle();
        d.b.task.db.BookmarkItem saved = BookmarkUtils.getBookmarkByUrl(url);
        assertNotNull(saved);
        // Add bookmark followed by Confirm stores the page, and the stored title must equal the
        // web view's title.
        assertEquals(page.webView.getTitle(), saved.title);
        // Once saved, the entry removes it again.
        page.menuButton.performClick();
        // The saved state shows in the menu as the label Added, which is the text tapped here;
        // afterwards the lookup by URL must give null.
        tap(LauncherActivityTest.waitForText("Added"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, BookmarkUtils.getBookmarkByUrl(url));

        page.menuButton.performClick();
        tap(LauncherActivityTest.waitForText("Copy url"));
        shadowOf(Looper.getMainLooper()).idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy url must leave the page URL as the text of the first item of the primary clip.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.menuButton.performClick();
        tap(LauncherActivityTest.waitForText("Share"));
        // Only the end of the shared text is checked: it must end with the URL.
        assertTrue(shown(main, PageShare.class).getPageContext().extras.optString("share.TEXT").endsWith(url));
    }

    @Test
    public void uploadWithoutASignInOpensTheLoginScreen() throws Exception {
        MainSceneActivity main = home();
        // share.DATA carries the page as a JSON string with a title and a url, the form in which
        // PageUpload is opened here.
        JSONObject extras = new JSONObject().put("share.DATA", "{\"title\":\"A page\",\"url\":\"https://example.org/\"}");
        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode("https://browser.web5.app/upload"), extras, null);
        assertNotNull(shown(main, PageUpload.class));
        View share = LauncherActivityTest.waitForText("Share");
        while (!share.hasOnClickListeners()) share = (View) share.getParent();
        share.performClick();
        // No sign-in is set up in this test, so the Share tap must end on PageLoginOld, found with
        // login.
        assertNotNull(login(main));
    }

    @Test
    public void profileSaveWithoutASignInOpensTheLoginScreen() throws Exception {
        MainSceneActivity main = home();
        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode("https://browser.web5.app/editprofile"), null, null);
        tap(LauncherActivityTest.waitForText("Save"));
        assertNotNull(login(main));
    }

    /**
     * Runs up to 500 single main-looper tasks, checking the current scene's view after each, and
     * returns null if PageLoginOld never shows.
     */
    public static PageLoginOld login(MainSceneActivity main) {
        // The login screen's background scrolls without end, so tasks are run one by one instead of idling.
        PageLoginOld login = null;
        for (int i = 0; i < 500 && login == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            login = find(main.getNavigationScene().getCurrentScene().getView(), PageLoginOld.class);
        }
        return login;
    }

    @Test
    public void aTappedFolderListsItsBookmarksAndTheImportPickerStarts() throws Exception {
        MainSceneActivity main = home();
        FeedItem folder = new FeedItem();
        folder.type = 18L;
        folder.title = "Reading";
        // addFolder stores the FeedItem and returns its id, which the bookmark's group points at
        // so the bookmark lands inside the folder.
        long folderId = BookmarkUtils.addFolder(folder);
        Panel inside = new Panel();
        inside.title = "Inside page";
        inside.url = "https://example.org/inside";
        inside.group = new FeedItem();
        inside.group.id = folderId;
        BookmarkUtils.addBookmark(inside);

        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode("https://browser.web5.app/bookmark"), null, null);
        View row = LauncherActivityTest.waitForText("Reading");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Tapping the folder row must list its contents, so the inside page's title has to show.
        assertNotNull(LauncherActivityTest.waitForText("Inside page"));

        // PageControlsTest.floatButton finds the Import button on the bookmark page, and its click
        // must start an ACTION_OPEN_DOCUMENT picker.
        PageControlsTest.floatButton(shown(main, PageBookmark.class), "Import").performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    }

    @Test
    public void aSavedSearchShowsOnTheSearchPage() throws Exception {
        MainSceneActivity main = home();
        String page = "appara://page?url=" + Uri.encode("https://browser.web5.app/search");
        // Each search runs from a freshly opened search page through its search bar; reopening the
        // page must then list the later search, dogs, and not the empty-history text.
        for (String words : new String[]{"cats", "dogs"}) {
            CellHelper.openSchemeWithCell(main, page, null, null);
            shown(main, app.feed.item.SearchBar.class).search(words);
        }
        CellHelper.openSchemeWithCell(main, page, null, null);
        assertNotNull(LauncherActivityTest.waitForText("dogs"));
        assertEquals(null, LauncherActivityTest.findText(main.getWindow().getDecorView(), "No search history"));
    }

    @Test
    public void aSavedBookShowsOnTheBookshelfAndInTheReadingHistory() throws Exception {
        MainSceneActivity main = home();
        Panel book = new Panel();
        book.title = "A shelved book";
        book.url = "https://books.example/1";
        // Both store calls must return zero or more; the first record must then show under
        // Bookshelf and the second under Reading history.
        assertTrue(app.browser.bookmark.SiteRecordStore.saveSite(main, book) >= 0);
        Panel read = new Panel();
        read.title = "A book being read";
        read.url = "https://books.example/2";
        assertTrue(app.browser.bookmark.SiteRecordStore.saveRule(main, read) >= 0);
        tap(LauncherActivityTest.waitForText("Bookshelf"));
        assertNotNull(LauncherActivityTest.waitForText("A shelved book"));
        // Back returns from the bookshelf to home, where the Reading history shortcut is tapped.
        main.onBackPressed();
        tap(LauncherActivityTest.waitForText("Reading history"));
        assertNotNull(LauncherActivityTest.waitForText("A book being read"));
    }

    @Test
    public void aCustomAdBlockRuleAddedOnItsPageShowsThere() throws Exception {
        MainSceneActivity main = home();
        tap(LauncherActivityTest.waitForText("Settings"));
        tap(LauncherActivityTest.waitForText("Custom ad-block rules"));
        // The first bar item of the custom rules page opens an input dialog whose Confirm is
        // awaited before typing.
        PageControlsTest.barItem(shown(main, com.raltarel.browser.component.PageAbpRuleCustom.class), 0).performClick();
        LauncherActivityTest.waitForText("Confirm");
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) collect(window, fields);
        // The rule goes into the last shown EditText across all windows, which is taken to be the
        // dialog's field.
        fields.get(fields.size() - 1).setText("||ads.example^");
        tap(LauncherActivityTest.waitForText("Confirm"));
        // The row's text must be the page's label prefix followed by the rule exactly as typed.
        assertNotNull(LauncherActivityTest.waitForText("规则：||ads.example^"));
    }

    @Test
    public void theSearchEnginesAreSeeded() throws Exception {
        home();
        // home has to have seeded the shortcuts: listShortcuts must return at least two, and the
        // first URL must hold the {input} placeholder.
        Panel engines = ShortcutManager.listShortcuts(null, new JSONObject());
        assertTrue(engines.items.size() >= 2);
        assertTrue(engines.items.get(0).url.contains("{input}"));
    }

    @Test
    public void aTappedFileInAFolderOpensInAViewer() throws Exception {
        MainSceneActivity main = home();
        openFolder(main);
        View row = LauncherActivityTest.waitForText("beta.txt");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the file row must start an ACTION_VIEW intent.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    }

    /** Opens the file list on a folder holding alpha.txt, beta.txt and sub/. */
    public static java.io.File openFolder(MainSceneActivity main) throws Exception {
        // The files sit in a files dir under the cache dir; mkdirs accepts an existing dir, and
        // Files.write overwrites the two text files on each call. The folder path is URL-encoded
        // into the filepath page URL, which is encoded again as the url parameter.
        java.io.File dir = new java.io.File(main.getCacheDir(), "files");
        new java.io.File(dir, "sub").mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "alpha.txt").toPath(), "alpha".getBytes());
        java.nio.file.Files.write(new java.io.File(dir, "beta.txt").toPath(), "beta text".getBytes());
        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode("https://browser.web5.app/filepath?path=" + Uri.encode(dir.getAbsolutePath())), null, null);
        return dir;
    }

    /**
     * The loop does not stop at the root, so the view passed in must have an ancestor with a click
     * listener.
     */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void aPastedFileShowsInTheFolderAndADeletedOneLeavesIt() throws Exception {
        MainSceneActivity main = home();
        java.io.File dir = openFolder(main);
        View row = LauncherActivityTest.waitForText("alpha.txt");
        while (!row.hasOnLongClickListeners()) row = (View) row.getParent();
        row.performLongClick();
        // Cut is chosen first and then Copy on the same row, and the later Copy must win: after
        // the paste into sub the file must exist in both places.
        tap(LauncherActivityTest.waitForText("Cut"));
        row.performLongClick();
        tap(LauncherActivityTest.waitForText("Copy"));
        tap(LauncherActivityTest.waitForText("sub"));
        tap(LauncherActivityTest.waitForText("Paste"));
        // The row is looked up again after the paste, and this alpha.txt row is the one deleted
        // below.
        row = LauncherActivityTest.waitForText("alpha.txt");
        assertNotNull(row);
        assertTrue(new java.io.File(dir, "sub/alpha.txt").exists());
        assertTrue("a copy chosen after a cut keeps its source", new java.io.File(dir, "alpha.txt").exists());

        while (!row.hasOnLongClickListeners()) row = (View) row.getParent();
        row.performLongClick();
        // Deleting the row must remove sub/alpha.txt, and no text alpha.txt may remain on screen.
        tap(LauncherActivityTest.waitForText("Delete"));
        // Polls up to fifty times until no alpha.txt text is found in the row's window.
        for (int i = 0; i < 50 && LauncherActivityTest.findText(row.getRootView(), "alpha.txt") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(false, new java.io.File(dir, "sub/alpha.txt").exists());
        assertEquals(null, LauncherActivityTest.waitForText("alpha.txt"));
    }

    @Test
    public void aSitesSettingIsStoredForThatSite() throws Exception {
        MainSceneActivity main = home();
        // The page is opened with a plain https URL and a host parameter; tapping Open app links
        // must store allow_app_link as false for that host, and the default of true passed to
        // getBoolean makes the check fail if nothing was stored.
        CellHelper.openSchemeWithCell(main, "https://browser.web5.app/settings/site?host=example.org", null, null);
        View row = LauncherActivityTest.waitForText("Open app links");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, app.feed.Site.loadConfig("example.org").getBoolean("allow_app_link", true));
    }

    @Test
    public void anAddedSearchEngineShowsInTheChooser() throws Exception {
        MainSceneActivity main = home();
        find(main.getWindow().getDecorView(), app.feed.item.SearchBar.class).engineButton.performClick();
        com.raltarel.browser.component.PageSearchEngine engines = shown(main, com.raltarel.browser.component.PageSearchEngine.class);
        assertNotNull(LauncherActivityTest.waitForText("Bing"));
        ViewGroup rows = engines.listView;
        // The engine button opens PageSearchEngine, and its last list row opens the dialog for
        // adding an engine.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        LauncherActivityTest.waitForText("Confirm");
        java.util.List<android.widget.EditText> fields = new java.util.ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) collect(window, fields);
        // The dialog's fields are taken from the end of the shown EditText list: third from last
        // for the name, second from last for the URL with its {input} placeholder.
        fields.get(fields.size() - 3).setText("Example search");
        fields.get(fields.size() - 2).setText("https://search.example/?q={input}");
        LauncherActivityTest.waitForText("Confirm").performClick();
        assertNotNull(LauncherActivityTest.waitForText("Example search"));
    }

    /**
     * Adds every shown EditText in depth-first order, so fields from windows later in
     * getWindowViews come last in the list.
     */
    public static void collect(View view, java.util.List<android.widget.EditText> fields) {
        if (view instanceof android.widget.EditText && view.isShown()) fields.add((android.widget.EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    @Test
    public void aDeletedHistoryRowLeavesTheScreen() throws Exception {
        MainSceneActivity main = home();
        // Two history rows are written straight to HistoryDatabase; deleting one from its
        // long-click menu must leave only the other on screen.
        app.browser.bookmark.HistoryDatabase.getInstance(main).addItem("https://example.org/one", "Page one", null, null);
        app.browser.bookmark.HistoryDatabase.getInstance(main).addItem("https://example.org/two", "Page two", null, null);
        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode("https://browser.web5.app/history"), null, null);
        View row = LauncherActivityTest.waitForText("Page one");
        assertNotNull(LauncherActivityTest.waitForText("Page two"));
        while (!row.hasOnLongClickListeners()) row = (View) row.getParent();
        row.performLongClick();
        LauncherActivityTest.waitForText("Delete").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // waitForText returns null only after its full five seconds, so this check waits that
        // long.
        assertEquals(null, LauncherActivityTest.waitForText("Page one"));
        assertNotNull(LauncherActivityTest.waitForText("Page two"));
    }
}
