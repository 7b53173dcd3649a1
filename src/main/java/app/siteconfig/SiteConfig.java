/*
 * Resolves app-wide and per-site settings as Preferences loaded through ConfigManager: the global
 * one from config.json found through the application context, each site's from config.json in its
 * own folder under the cache directory's sites folder.
 */
package app.siteconfig;

import app.common.Preferences;
import app.netcache.asset.ConfigManager;
import app.core.AppContext;

import java.io.File;

/**
 * 配置文件， 支持每个站点独立的配置文件
 */
public class SiteConfig {

    public static Preferences globalConfig() {
        return ConfigManager.getConfig(AppContext.getContext(), "config.json");
    }

    /**
     * Creates cache/sites/<site> on first use and returns the path whether or not the folder
     * already existed.
     */
    public static File siteDir(String site){
        File dir = new File( AppContext.getInstance().getCacheDirectory(), "sites");
        dir = new File(dir, site);
        if (!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public static Preferences siteConfig(String site) {
        return ConfigManager.getConfig(new File(siteDir(site), "config.json"));
    }

    public static String channel() {
        return globalConfig().getString("channel", "default");
    }

    /**
     * Uses the channel reported by AppContext as the site name, not the channel key read by
     * channel().
     */
    public static Preferences currentSiteConfig() {
        return siteConfig(AppContext.getChannel());
    }

    public static boolean isTestBuild(){
        return AppContext.isDebug() || "test".equals(channel());
    }

    public static boolean isOkHttpEnabled(){
        return currentSiteConfig().getBoolean("enable_okhttp", true);
    }
}
