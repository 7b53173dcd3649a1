/*
 * Switches a web video in and out of fullscreen. Entering wraps the given view and callback in a
 * WebVideoView added to the page, and exiting removes it. The window changes in step: the screen
 * is kept on, the status bar hidden and sensor rotation allowed, then landscape is locked again on
 * exit. A non-null fullscreenView marks the fullscreen state, and the page's context must be an
 * Activity.
 */
package app.player.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;

import app.cell.helper.PageWeb;
import app.netcache.asset.WindowUtils;

public class FullscreenHelper {

    public WebVideoView fullscreenView;

    public PageWeb page;

    public FullscreenHelper(PageWeb page) {
        this.page = page;
    }

    /**
     * 退出全屏
     */
    public void exitFullscreen() {
        if (fullscreenView == null) {
            return;
        }

        Activity c = (Activity) this.page.getContext();
        if (c == null) {
            return;
        }

        WindowUtils.lockLandscapeOrientation(c);
        WindowUtils.showStatusBar(c);// 显示statusBar
        WindowUtils.setKeepScreenOn((Context) c, false);
        if (fullscreenView != null) {
            fullscreenView.setFullscreen(false);
        }
        page.removeView(fullscreenView);
        fullscreenView.removeAllViews();
        fullscreenView = null;
    }

    /**
     * 进入全屏
     */
    public void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // A second enter while already in fullscreen is ignored.
        if (fullscreenView != null) {
            return;
        }

        Activity c = (Activity) page.getContext();
        if (c == null) {
            return;
        }

        WindowUtils.setKeepScreenOn((Context) c, true);// 保持屏幕常亮
        WindowUtils.hideStatusBar(c);;// 隐藏statusBar
        WindowUtils.lockSensorOrientation(c);
        fullscreenView = new WebVideoView(page, view, callback);
        page.addView(fullscreenView);
    }
}
