/*
 * Tests the launch flow and supplies helpers that other tests use. findText and waitForText find a
 * shown TextView by its exact text across all windows; setAgreed writes the agreement marker into
 * the channel's site config; agreeOnFirstRun walks the agreement and returns the intent
 * LauncherActivity starts; launch builds LauncherActivity for an intent and returns the intent it
 * started. The tests cover first and second launch, a browsable link routed through
 * WebAppRouteActivity into MainActivity0, scene stacking with back presses, the bookmarks shortcut
 * and a stored setting.
 */
package com.raltarel.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import app.browser.bookmark.BookmarkDatabase;
import app.browser.bookmark.BookmarkUtils;
import app.cell.helper.CellHelper;
import app.cell.helper.PageHostView;
import app.cell.helper.PageWeb;
import app.feed.Panel;
import app.scene.ContentScene;
import app.scene.DialogScene;
import com.bytedance.scene.navigation.NavigationScene;
import app.core.AppContext;
import app.feed.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Depth-first; a TextView matches only when it is shown and its text equals the string char by
     * char through contentEquals, and the first match in child order wins.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the text shows in some window, for at most five seconds. */
    public static TextView waitForText(String text) throws InterruptedException {
        // A miss returns null only after all fifty passes, so checking that a text is absent costs
        // the whole wait.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                TextView found = findText(window, text);
                if (found != null) return found;
            }
            Thread.sleep(100);
        }
        return null;
    }

    public static Intent launch(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Idling first lets the launcher's posted work start the next activity, which is then read
        // from the shadow; the result is null if it started none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(launcher).getNextStartedActivity();
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Stores whether the agreement was accepted, the way LauncherActivity does. */
    public static void setAgreed(boolean agreed) {
        // Acceptance is stored as the current version code under initVersion in the channel's
        // config, and refusal as 0.
        Site.loadConfig(AppContext.getChannel()).putInt("initVersion", agreed ? AppContext.getVersionCode() : 0);
    }

    /** A first launch: the agreement shows, and agreeing starts the home with the launch intent. */
    public static Intent agreeOnFirstRun() throws InterruptedException {
        // A first run has no database yet; an earlier test in this process may have opened one.
        BookmarkDatabase.instance = null;
        setAgreed(false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        // Before the tap nothing has been started, so the agreement holds the launch back.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        waitForText("Agree").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstRunAgreementLeadsToTheHomeShortcuts() throws Exception {
        // The started intent must name MainSceneActivity, and building that activity must show the
        // three home shortcuts.
        Intent next = agreeOnFirstRun();
        assertEquals(MainSceneActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainSceneActivity.class, next).setup();
        assertNotNull(waitForText("Bookmarks"));
        assertNotNull(waitForText("History"));
        assertNotNull(waitForText("Downloads"));
    }

    @Test
    public void secondLaunchOpensHomeWithoutTheAgreement() throws Exception {
        setAgreed(true);
        Intent next = launch(launcherIntent());
        assertEquals(MainSceneActivity.class.getName(), next.getComponent().getClassName());
        // With the agreement stored, Agree must not show in any window within the five-second
        // wait.
        assertNull(waitForText("Agree"));
    }

    @Test
    public void browsableLinkGoesThroughTheRouteToASlot() throws Exception {
        setAgreed(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Intent route = launch(view);
        // The launcher hands a browsable VIEW link to WebAppRouteActivity, which starts
        // MainActivity0 with the same data; the page hosted there must be a PageWeb whose data URL
        // matches.
        assertEquals(WebAppRouteActivity.class.getName(), route.getComponent().getClassName());
        WebAppRouteActivity router = Robolectric.buildActivity(WebAppRouteActivity.class, route).setup().get();
        Intent slot = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity0.class.getName(), slot.getComponent().getClassName());
        assertEquals("https://example.org/page", slot.getDataString());
        MainActivity0 page = Robolectric.buildActivity(MainActivity0.class, slot).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PageHostView shown = (PageHostView) page.getNavigationScene().getCurrentScene().getView();
        assertTrue(shown.page instanceof PageWeb);
        assertEquals("https://example.org/page", shown.getData().url);
        // The web view loads later, so the loop polls the shadow's last loaded URL for about five
        // seconds at most.
        for (int i = 0; i < 50 && shadowOf(((PageWeb) shown.page).webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("https://example.org/page", shadowOf(((PageWeb) shown.page).webView).getLastLoadedUrl());
    }

    @Test
    public void linkedPagesOpenOverTheHomeAndBackLeavesThemFirst() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, agreeOnFirstRun()).setup().get();
        NavigationScene navigation = main.getNavigationScene();
        CellHelper.openSchemeWithCell(main, "appara://page?url=" + Uri.encode("https://browser.web5.app"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigation.getCurrentScene() instanceof ContentScene);
        assertEquals("https://browser.web5.app", navigation.getCurrentScene().getArgs().optString("url"));
        assertNotNull(navigation.getCurrentScene().getView());
        CellHelper.openSchemeWithCell(main, "appara://window?url=" + Uri.encode("https://browser.web5.app"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigation.getCurrentScene() instanceof DialogScene);
        assertEquals(3, navigation.getSceneList().size());
        // Two back presses pop both scenes; a third, with only home left, finishes the activity.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(1, navigation.getSceneList().size());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bookmarksShortcutOpensTheSavedBookmarks() throws Exception {
        MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, agreeOnFirstRun()).setup().get();
        Panel bookmark = new Panel();
        bookmark.title = "Example page";
        bookmark.url = "https://example.org/page";
        // The bookmark is added after the activity is built, and the Bookmarks page must still
        // list it.
        BookmarkUtils.addBookmark(bookmark);
        View shortcut = waitForText("Bookmarks");
        while (!shortcut.hasOnClickListeners()) shortcut = (View) shortcut.getParent();
        shortcut.performClick();
        assertNotNull(waitForText("Example page"));
        assertTrue(main.getNavigationScene().getCurrentScene().getView() instanceof PageHostView);
    }

    @Test
    public void aSettingTappedInTheSettingsScreenIsStored() throws Exception {
        Robolectric.buildActivity(MainSceneActivity.class, agreeOnFirstRun()).setup();
        View shortcut = waitForText("Settings");
        while (!shortcut.hasOnClickListeners()) shortcut = (View) shortcut.getParent();
        shortcut.performClick();
        View row = waitForText("Block ads");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping Block ads must store enable_abp as true in the channel's config; the default of
        // false makes the check fail if nothing was stored.
        assertTrue(Site.loadConfig(AppContext.getChannel()).getBoolean("enable_abp", false));
    }
}
