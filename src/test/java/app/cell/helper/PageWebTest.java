/*
 * Drives PageWeb pages inside a MainSceneActivity under Robolectric, replaying page loads by
 * calling the shadow's WebViewClient directly and waiting out background work by idling the main
 * looper between short sleeps. The helpers open a link as a scheme through CellHelper, replay a
 * load, build a GET resource request and start a local HTTP server that records requests. The
 * tests use them to check layout and history, ad-block and whitelist rules, cookie scoping of page
 * network requests, resource sniffing, fullscreen orientation, and user-script injection and
 * install.
 */
package app.cell.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import app.adblock.filter.AdBlockManager;
import app.browser.bookmark.HistoryDatabase;
import app.browser.bookmark.RuleStore;
import app.feed.FeedItem;
import app.feed.Panel;
import app.player.ui.FullscreenHelper;

import com.raltarel.webapp.LauncherActivityTest;
import com.raltarel.webapp.MainSceneActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageWebTest {

    /** Opens a link over the home the way the app does and returns its web page. */
    public static PageWeb open(MainSceneActivity main, String url) throws Exception {
        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode(url), null, null);
        PageWeb page = null;
        // Up to 50 rounds of idling plus a 100 ms sleep, about five seconds, before giving up and
        // returning null.
        for (int i = 0; i < 50 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = com.raltarel.webapp.HomeSiteTest.find(main.getNavigationScene().getCurrentScene().getView(), PageWeb.class);
            if (page == null) Thread.sleep(100);
        }
        return page;
    }

    @Test
    public void aVisitedPageFillsItsSceneAndIsInHistory() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        LauncherActivityTest.waitForText("History");
        PageWeb page = open(main, "http://127.0.0.1:9/visited.html");
        View scene = main.getNavigationScene().getCurrentScene().getView();
        assertEquals(scene.getWidth(), page.getWidth());
        assertEquals(scene.getHeight(), page.getHeight());
        // Robolectric's WebView measures itself at 0x0; it asks for the whole page.
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, page.webView.getLayoutParams().height);

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Replays the visit through the page's client, start then finish, the same way load does;
        // history is then polled for the url.
        client.onPageStarted(page.webView, "http://127.0.0.1:9/visited.html", null);
        client.onPageFinished(page.webView, "http://127.0.0.1:9/visited.html");
        boolean found = false;
        for (int i = 0; i < 50 && !found; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (Panel item : HistoryDatabase.getInstance(main).search("visited")) {
                // found is OR-ed over every search hit, so one matching url among several results
                // is enough.
                found |= "http://127.0.0.1:9/visited.html".equals(item.url);
            }
        }
        assertEquals(true, found);
    }

    @Test
    public void aCustomRuleBlocksItsHostAndAWhitelistedSitePasses() throws Exception {
        Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup();
        LauncherActivityTest.waitForText("History");
        FeedItem rule = new FeedItem();
        // Adblock-style network rule: "||" anchors on the ads.example domain and "^" marks the end
        // of the host part.
        rule.content = "||ads.example^";
        RuleStore.addCustomRule(rule, false);
        AdBlockManager blocker = AdBlockManager.getInstance();
        // The rule may not apply at once, so the lookup is retried for about five seconds before
        // the checks below.
        for (int i = 0; i < 50 && blocker.findBlockingRule("http://ads.example/a.js", "ads.example", "ads.example", "http://site.example/", "*/*", false) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(blocker.findBlockingRule("http://ads.example/a.js", "ads.example", "ads.example", "http://site.example/", "*/*", false));
        // A request to a host the rule does not name must find no blocking rule.
        assertNull(blocker.findBlockingRule("http://site.example/a.js", "site.example", "site.example", "http://site.example/", "*/*", false));

        // A whitelisted site's pages are not filtered.
        FeedItem white = new FeedItem();
        white.content = "site.example";
        RuleStore.addCustomRule(white, true);
        android.webkit.WebResourceRequest request = request("http://ads.example/a.js");
        // Waits until the blocker is no longer updating and its excluded list is non-empty, for
        // about five seconds at most.
        for (int i = 0; i < 50 && (blocker.updating || blocker.excludedItems.isEmpty()); i++) Thread.sleep(100);
        // The same ads.example request passes when the page is on the whitelisted site and is
        // intercepted from other.example.
        assertNull(blocker.shouldIntercept("http://site.example/", request));
        assertNotNull(blocker.shouldIntercept("http://other.example/", request));
    }

    /** A page's GET request for url, as a WebView hands it to its client. */
    public static android.webkit.WebResourceRequest request(String url) {
        final android.net.Uri uri = android.net.Uri.parse(url);
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            // Reported as a subresource GET with no headers, gesture or redirect, as a script
            // fetch from a page would be.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /** A server that notes each request's path, Cookie and Content-Type. */
    static com.sun.net.httpserver.HttpServer recorder(final java.util.List<String> seen) throws java.io.IOException {
        // Port 0 lets the OS pick a free port; callers read it back through getAddress.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // An absent header concatenates as "null", so a request without cookie or body type is
            // recorded as "/other null null".
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            // The length 2 is the byte count of the "{}" body written below.
            exchange.sendResponseHeaders(200, 2);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        server.start();
        return server;
    }

    @Test
    public void aPagesNetworkRequestTakesItsCookiesOnlyToItsOwnOriginAndPostsItsHeaders() throws Exception {
        // Synchronized because the servers' handler threads add to it while this thread polls its
        // size.
        java.util.List<String> seen = java.util.Collections.synchronizedList(new ArrayList<String>());
        com.sun.net.httpserver.HttpServer own = recorder(seen), other = recorder(seen);
        try {
            MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
            LauncherActivityTest.waitForText("History");
            // localhost: the HTTP client's own cookie jar may hold cookies of 127.0.0.1 from other tests.
            String ownOrigin = "http://localhost:" + own.getAddress().getPort();
            String otherOrigin = "http://localhost:" + other.getAddress().getPort();
            PageWeb page = open(main, ownOrigin + "/a.html");
            load(page, ownOrigin + "/a.html");
            // The cookie is set for ownOrigin only, after the page has loaded, so only the request
            // to that origin should carry page=1.
            android.webkit.CookieManager.getInstance().setCookie(ownOrigin, "page=1");
            page.jsCore.call("network.request", new JSONObject().put("url", ownOrigin + "/own").toString());
            page.jsCore.call("network.request", new JSONObject().put("url", otherOrigin + "/other").toString());
            // A POST with a JSON body and an explicit Content-Type header, which should reach
            // otherOrigin with that header but without the cookie.
            page.jsCore.call("network.request", new JSONObject().put("url", otherOrigin + "/post").put("method", "POST").put("data", "{}")
                    .put("header", new JSONObject().put("Content-Type", "application/json")).toString());
            // Three requests are expected; they arrive on the servers' threads, so the list is
            // polled for about five seconds.
            for (int i = 0; i < 50 && seen.size() < 3; i++) Thread.sleep(100);
            assertEquals(true, seen.contains("/own page=1 null"));
            assertEquals(true, seen.contains("/other null null"));
            assertEquals(true, seen.contains("/post null application/json"));
        } finally {
            own.stop(0);
            other.stop(0);
        }
    }

    @Test
    public void theResourceSniffListsThePagesResources() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        LauncherActivityTest.waitForText("History");
        PageWeb page = open(main, "http://127.0.0.1:9/a.html");
        // The script url is added by hand so the sniff has one known resource to list.
        page.addMediaUrl("http://127.0.0.1:9/app.js");
        page.sniffResources();
        // The sniff shows an Allow prompt that must be tapped before its list appears.
        com.raltarel.webapp.HomeSiteTest.tap(LauncherActivityTest.waitForText("Allow"));
        // The image and video lists wait for the page's script, which Robolectric's WebView never answers.
        View row = null;
        // Up to four waits, since the row may appear only after an earlier wait has run out.
        for (int i = 0; i < 4 && row == null; i++) row = LauncherActivityTest.waitForText("http://127.0.0.1:9/app.js");
        assertNotNull(row);
    }

    @Test
    public void leavingFullscreenRestoresTheOrientation() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        LauncherActivityTest.waitForText("History");
        PageWeb page = open(main, "http://127.0.0.1:9/video.html");
        FullscreenHelper fullscreen = new FullscreenHelper(page);
        // Enters fullscreen with a bare View and null as the second argument, then leaves at once;
        // the activity must be back to an unspecified orientation.
        fullscreen.enterFullscreen(new View(main), null);
        fullscreen.exitFullscreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    /** Runs the page's load of url through its WebViewClient, as a WebView reports it. */
    public static void load(PageWeb page, String url) {
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, url, null);
        client.onPageFinished(page.webView, url);
    }

    /**
     * Polls up to 20 times, about two seconds, for the last JavaScript the page's WebView
     * evaluated, returning it once it mentions window.injected and null otherwise.
     */
    public static String injected(PageWeb page) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(page.webView).getLastEvaluatedJavascript();
            // Only the most recent evaluation is seen, so a script evaluated after the injection
            // would hide it.
            if (js != null && js.contains("window.injected")) return js;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void aMatchingUserScriptIsInjectedListedInThePageMenuAndNoLongerInjectedOnceSwitchedOff() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
        LauncherActivityTest.waitForText("History");
        FeedItem script = app.browser.bookmark.ScriptStore.parseUserScriptHeader("// ==UserScript==\n// @name Marker\n// @namespace test\n"
                + "// @match http://127.0.0.1:9/match/*\n// ==/UserScript==\nwindow.injected = 1;\n", "");
        // A result below zero from saveScript counts as a failed save.
        assertEquals(true, app.browser.bookmark.ScriptStore.saveScript(script) >= 0);

        PageWeb page = open(main, "http://127.0.0.1:9/other.html");
        load(page, "http://127.0.0.1:9/other.html");
        // other.html lies outside the @match pattern, so nothing setting window.injected may be
        // evaluated; the same page then loads a matching url.
        assertNull(injected(page));
        load(page, "http://127.0.0.1:9/match/a.html");
        assertNotNull(injected(page));

        // The page's script menu lists the script.
        page.showStmMenu();
        assertNotNull(LauncherActivityTest.waitForText("Marker"));

        // With its status set to 0 the script must stay out of a freshly opened page even though
        // b.html matches.
        app.browser.bookmark.ScriptStore.updateStatus(script.o_id, 0);
        page = open(main, "http://127.0.0.1:9/match/b.html");
        load(page, "http://127.0.0.1:9/match/b.html");
        assertNull(injected(page));
    }

    @Test
    public void aUserScriptLinkIsInstalledAndListed() throws Exception {
        final byte[] body = ("// ==UserScript==\n// @name Linked\n// @match *://*/*\n// ==/UserScript==\nwindow.linked = 1;\n").getBytes();
        com.sun.net.httpserver.HttpServer server = com.raltarel.webapp.PageControlsTest.serve("/linked.user.js", body);
        try {
            MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
            LauncherActivityTest.waitForText("History");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/linked.user.js";
            // The .user.js url is opened and loaded as a page, saved through
            // PageControlsTest.save, and the script list is then polled for its @name, Linked.
            load(open(main, url), url);
            com.raltarel.webapp.PageControlsTest.save(main);
            boolean listed = false;
            for (int i = 0; i < 50 && !listed; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                for (FeedItem item : app.browser.bookmark.ScriptStore.loadScriptList(main, new JSONObject()).items) {
                    listed |= "Linked".equals(item.title);
                }
            }
            assertEquals(true, listed);
        } finally {
            server.stop(0);
        }
    }
}
