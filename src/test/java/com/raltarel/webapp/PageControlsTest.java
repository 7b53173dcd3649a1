package com.raltarel.webapp;

import static com.raltarel.webapp.HomeSiteTest.tap;
import static com.raltarel.webapp.LauncherActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.browser.bookmark.ScriptStore;
import app.browser.bookmark.SearchHistoryManager;

import app.browser.nav.BrowserPage;
import app.dialog.DialogController;
import app.cell.helper.PageWebTest;
import app.cell.helper.CellHelper;
import app.cell.helper.PageWeb;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.item.SearchBar;
import app.userscript.UserScriptManager;

import com.raltarel.browser.component.PageBottomMenu;
import com.raltarel.browser.component.PageScript;
import com.raltarel.browser.component.PageStm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The controls that the shipped site data gives each page, tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PageControlsTest {

    @Test
    public void theWebPageMenuReloadsThePageAndTurnsOnTheDesktopSite() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/a.html");
        page.menuButton.performClick();
        int reloads = shadowOf(page.webView).getReloadInvocations();
        tap(waitForText("Reload"));
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
        tap(waitForText("Desktop site"));
        assertTrue(PageController.getConfig().getBoolean("mode_desktop", false));
        assertTrue(page.webView.getSettings().getUserAgentString().contains("Macintosh"));
        ((DialogController) HomeSiteTest.shown(main, PageBottomMenu.class).getPageContext().host).dismiss();
        page.menuButton.performClick();
        View entry = waitForText("Desktop site");
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        assertTrue(entry.isSelected());
    }

    @Test
    public void theScriptMenuRunsAScriptsCommandAndARowTappedOffIsNotInjectedOnTheNextLoad() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        FeedItem script = ScriptStore.parseUserScriptHeader("// ==UserScript==\n// @name Marker\n// @namespace test\n"
                + "// @match http://127.0.0.1:9/match/*\n// ==/UserScript==\nwindow.injected = 1;\n", "");
        ScriptStore.saveScript(script);
        BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/match/a.html");
        PageWebTest.load(page, "http://127.0.0.1:9/match/a.html");
        assertNotNull(PageWebTest.injected(page));
        // As the script's GM_registerMenuCommand does.
        String command = page.addMenuItem(script.o_id, "Say hi");
        page.menuButton.performClick();
        tap(waitForText("Scripts"));
        View row = clickable(waitForText("Marker"));
        row.performLongClick();
        tap(waitForText("Say hi"));
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains(command));

        int reloads = shadowOf(page.webView).getReloadInvocations();
        row.performClick();
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
        page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/match/b.html");
        PageWebTest.load(page, "http://127.0.0.1:9/match/b.html");
        assertNull(PageWebTest.injected(page));
    }

    @Test
    public void theScriptManagerAddsANewScriptUnderTheNameGivenInTheEditorAndFreezesScripts() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        ScriptStore.saveScript(ScriptStore.parseUserScriptHeader("// ==UserScript==\n// @name Marker\n// @namespace test\n// ==/UserScript==\n", ""));
        BrowserPage page = (BrowserPage) PageWebTest.open(main, "http://127.0.0.1:9/a.html");
        page.menuButton.performClick();
        tap(waitForText("Scripts"));
        clickable(waitForText("Marker")).performLongClick();
        tap(waitForText("User scripts"));
        PageStm manager = HomeSiteTest.shown(main, PageStm.class);
        assertNotNull(manager);
        manager.getActionBar().showMenuNoDefault();
        tap(waitForText("New script"));
        EditText name = null;
        for (int i = 0; i < 50 && name == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            name = hinted(main.getWindow().getDecorView(), "Name");
        }
        name.requestFocus();
        name.setText("My script");
        name.clearFocus();
        save(main);
        boolean saved = false;
        for (int i = 0; i < 50 && !saved; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (FeedItem item : ScriptStore.loadScriptList(main, new JSONObject()).items) saved |= "My script".equals(item.title);
        }
        assertTrue(saved);

        main.onBackPressed();
        View freeze = manager.findViewByKey("froze_mode");
        tap(freeze);
        tap(waitForText("Confirm"));
        assertFalse(UserScriptManager.getInstance().isEnabled());
        assertTrue(freeze.isSelected());
        tap(freeze);
        assertTrue(UserScriptManager.getInstance().isEnabled());
        assertFalse(freeze.isSelected());
    }

    /** Scrolls the script editor to its end and taps Save. */
    public static void save(MainSceneActivity main) throws Exception {
        android.support.v7.widget.RecyclerView rows = HomeSiteTest.find(HomeSiteTest.shown(main, PageScript.class), android.support.v7.widget.RecyclerView.class);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(waitForText("Save"));
    }

    @Test
    public void theSearchPagesClearEmptiesItsHistory() throws Exception {
        MainSceneActivity main = HomeSiteTest.home();
        String page = "appara://page?url=" + Uri.encode("https://browser.web5.app/search");
        CellHelper.openSchemeWithCell(main, page, null, null);
        HomeSiteTest.shown(main, SearchBar.class).search("cats");
        CellHelper.openSchemeWithCell(main, page, null, null);
        assertNotNull(waitForText("cats"));
        tap(waitForText("Clear history"));
        tap(waitForText("Confirm"));
        assertNotNull(waitForText("No search history"));
        assertNull(LauncherActivityTest.findText(main.getWindow().getDecorView(), "cats"));
        assertEquals(0, SearchHistoryManager.listHistory(new JSONObject()).getItemCount());
    }

    @Test
    public void theHomeSearchBarSearchesAndInstallsAWebAppFromItsAppJson() throws Exception {
        final byte[] body = "{\"version\":1,\"url\":\"https://site.example\",\"title\":\"Example site\"}".getBytes();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            MainSceneActivity main = HomeSiteTest.home();
            SearchBar bar = HomeSiteTest.find(main.getWindow().getDecorView(), SearchBar.class);
            bar.inputView.setText("cats");
            bar.inputView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            PageWeb page = HomeSiteTest.shown(main, PageWeb.class);
            assertTrue(page.getPageContext().url.contains("cats"));
            main.onBackPressed();

            bar.inputView.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/app.json");
            bar.inputView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            tap(waitForText("Install"));
            assertNotNull(waitForText("Example site"));
        } finally {
            server.stop(0);
        }
    }

    static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    static EditText hinted(View view, String hint) {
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
