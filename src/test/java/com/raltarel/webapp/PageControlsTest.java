package com.raltarel.webapp;

import static com.raltarel.webapp.HomeSiteTest.tap;
import static com.raltarel.webapp.LauncherActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.browser.nav.BrowserPage;
import app.dialog.DialogController;
import app.cell.helper.PageWebTest;
import app.expression.PageController;

import com.raltarel.browser.component.PageBottomMenu;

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
}
