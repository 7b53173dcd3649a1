/*
 * Startup task that registers a message handler, an icon resolver, screen metrics and theme
 * colors, and supplies the user agent string.
 */
package com.raltarel.siteviewer;

import app.netcache.asset.ScreenUtils;

import android.os.Message;
import android.webkit.WebSettings;

import app.common.ChainedTask;
import app.core.AppContext;
import app.core.MessageSender;
import app.core.ObserverHandler;
import app.iconfont.FontIconResolver;
import app.iconfont.IconFontSet;
import app.feed.Site;
import app.theme.ThemeColors;
import app.icons.AnimatedIconRegistry;

public class SiteViewerApp implements ChainedTask {
    public static String customUserAgent;
    /**
     * Returns customUserAgent once it is set, otherwise the WebView default for the app context.
     */
    public static String getUserAgent() {
        if (customUserAgent == null) {
            return WebSettings.getDefaultUserAgent(AppContext.getContext());
        }
        return customUserAgent;
    }

    public ObserverHandler handler = new ObserverHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public ChainedTask chain(Object... params) {
        // Parameters are ignored; returning this lets callers go straight on to execute.
        return this;
    }

    @Override
    public void execute() {


        MessageSender.registerHandler(handler);
        // The message id is added after registration; the handler only passes messages to its
        // super implementation.
        handler.addWhat(58000100);

        AnimatedIconRegistry.register(new FontIconResolver(new IconFontSet()));
        ScreenUtils.updateMetrics(AppContext.getContext());

        ThemeColors.init(AppContext.getContext());
        // Dark mode comes from the channel's site config key browser_dark_mode, with null when it
        // is absent, and is applied after ThemeColors.init.
        ThemeColors.setDarkMode(Site.loadConfig(AppContext.getChannel()).getString("browser_dark_mode", null));
    }
}
