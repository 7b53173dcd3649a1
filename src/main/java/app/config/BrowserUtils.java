package app.config;

import android.webkit.WebSettings;

import app.core.AppContext;
import app.siteconfig.SiteConfig;

/**
 * Browser-wide settings: the user agent and the number of downloads that run at once.
 */
public class BrowserUtils {

    /**
     * The system WebView's own user agent.
     */
    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(AppContext.getContext());
    }

    /**
     * The agent that the site's "browser_ua" setting names; it holds the agent text itself.
     */
    public static String getUserAgent(String setting) {
        return setting;
    }

    public static int getThreadCount() {
        return SiteConfig.currentSiteConfig().getInt("thread_count", 5);
    }
}
