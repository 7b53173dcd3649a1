/*
 * Holds process-wide state in one instance: the application Context, version and install data,
 * debug and channel values, and the shared MessageCenter, PluginManager and ThreadPools. init must
 * run before anything reads those fields. Until then the static getters return null, or throw
 * NullPointerException for the thread pools. The other methods resolve storage folders, caching
 * some and creating download and site folders when asked.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.WebView;

import app.common.ChainedTask;
import app.common.ChannelStore;
import app.context.ContextSingleton;
import app.image.ImageEngine;
import app.image.ImageLoader;
import app.netcache.asset.AppEnv;
import app.netcache.asset.ConfigManager;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.PackageUtil;
import app.netcache.asset.ScreenUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class AppContext {

    /**
     * The holder's field is built when the holder class is first initialized, and the JVM runs
     * that once, so one instance exists per class loader.
     */
    public static class AppContextHolder {
        public static final AppContext instance = new AppContext();

        public static AppContext getInstance() {
            return instance;
        }
    }

    public static final AppContext getInstance() {
        return AppContextHolder.getInstance();
    }

    /**
     * From Android P each process can use its own WebView data folder, and the process name is
     * used as the suffix. Android requires this before any WebView is created in the process, and
     * it reads this.context, so call it after init.
     */
    public void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(AppEnv.getProcessName(this.context));
        }
    }

    /**
     * Needs init, which creates pluginManager. The task is a no-op if the class cannot be loaded,
     * and nothing runs until startPlugins.
     */
    public ChainedTask loadPlugin(String pluginName) {
        return pluginManager.addPlugin(context, pluginName);
    }

    public void startPlugins() {
        pluginManager.startAll();
    }

    /**
     * init never assigns this field, so getChannel and getDownloadDir see only what is set here.
     * ChannelStore, which init fills, is left unchanged.
     */
    public AppContext setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Only the first call stores the context and builds the helpers. A later call, even with
     * another context or channel, only runs logDeviceInfo again.
     */
    public AppContext init(Context context, String channel) {
        if (null == this.context) {
            this.context = context.getApplicationContext();

            // readApplicationInfo reads this.context, so it must follow the assignment above.
            readApplicationInfo(channel);
            readPackageInfo(this.context);
            ScreenUtils.updateMetrics(this.context);
            ContextSingleton.getInstance(this.context);

            msgCenter = new MessageCenter();
            pluginManager = new PluginManager();
            threadPools = new ThreadPools();
        }
        logDeviceInfo();
        
        return this;
    }

    public AppContext setImageEngine(ImageEngine engine) {
        ImageLoader.getInstance().setEngine(engine);
        return this;
    }

    /**
     * Kept in memory only; the caller supplies the version seen on an earlier run.
     */
    public static void setPreviousVersionCode(int code) {
        AppContext.getAppContext().previousVersionCode = code;
    }

    public static Context getContext() {
        return getAppContext().context;
    }

    public static int getVersionCode() {
        return getAppContext().versionCode;
    }

    public static String getVersionName() {
        return getAppContext().versionName;
    }

    public static int getPreviousVersionCode() {
        return getAppContext().previousVersionCode;
    }

    public static String getChannel() {
        return getAppContext().channel;
    }

    public static boolean isDebug() {
        return getAppContext().debug;
    }

    public static ExecutorService getSingleThreadExecutor() {
        return getAppContext().threadPools.getSingleExecutor();
    }

    public static ExecutorService getFixedThreadPool() {
        return getAppContext().threadPools.getFixedExecutor();
    }

    public static Handler getMainHandler() {
        return getAppContext().threadPools.getMainHandler();
    }

    public static MessageCenter getMsgCenter() {
        return getAppContext().msgCenter;
    }

    /**
     * Example: previous 0 and current 42 gives true here but false from isVersionUpgrade. Previous
     * 41 and current 42 gives true from both.
     */
    public static boolean isVersionChanged() {
        return getAppContext().previousVersionCode != getAppContext().versionCode;
    }

    /**
     * True after an update of an installed app: a previous version is known and differs. A fresh
     * install, whose previous version is 0, is no upgrade.
     */
    public static boolean isVersionUpgrade() {
        return getAppContext().previousVersionCode != 0 && isVersionChanged();
    }

    public static AppContext getAppContext() {
        if (null == AppContextHolder.getInstance()) {
            throw new RuntimeException("MsgApplication need init first");
        }
        return AppContextHolder.getInstance();
    }

    public final void logDeviceInfo() {
        String strManufacturer = Build.MANUFACTURER;
        String strModel = Build.MODEL;
        String strBrand = Build.BRAND;
        final String pkgName = this.context.getPackageName();
    }

    /**
     * Any Throwable is swallowed, leaving versionName null and versionCode 0. The install and
     * update times are read only when DeviceUtils.isIcsOrLater is true, otherwise they stay 0.
     */
    public final void readPackageInfo(Context context) {
        try {
            PackageManager pkgMgr = context.getPackageManager();
            PackageInfo packageInfo = pkgMgr.getPackageInfo(context.getPackageName(), 16384);
            if (null != packageInfo) {
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                if (DeviceUtils.isIcsOrLater()) {
                    firstInstallTime = packageInfo.firstInstallTime;
                    lastUpdateTime = packageInfo.lastUpdateTime;
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * An empty or null channel falls back to the simple name of the Application class:
     * "a.b.MainApp" gives "MainApp", and a name with no dot is used whole. With no class name, or
     * a one-character one, ChannelStore gets the null or empty value as passed.
     */
    public final void readApplicationInfo(String channel) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (null != appInfo) {
            boolean flagDebug = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
            String chn = channel;
            if (chn == null || chn.length() == 0) {
                String applicationClass = appInfo.className;
                if (applicationClass != null && applicationClass.length() > 1) {
                    int index = applicationClass.lastIndexOf('.');
                    chn = index >= 0 ? applicationClass.substring(index + 1) : applicationClass;
                }
            }

            debug = flagDebug;
            isSystemApp = PackageUtil.isSystemApp(appInfo);
            ChannelStore.setChannel(chn);
        }
    }

    public File getDataDir() {
        return AppEnv.getDataDir(context);
    }

    /**
     * Returns the parent of the app's external cache folder, which is the app's folder under
     * Android/data. When Android reports none, it builds that path under /sdcard from the package
     * name. Neither path is created here.
     */
    public File getExternalCacheDir() {
        File sdcardFs = context.getExternalCacheDir();
        if (null != sdcardFs) {
            return sdcardFs.getParentFile();
        }
        return new File(String.format("/sdcard/Android/data/%s", context.getPackageName()));
    }

    /**
     * Cached, and looked up again through AppEnv whenever the cache is null or the folder no
     * longer exists.
     */
    public File getInternalDir() {
        if (null == internalDir || !internalDir.exists()) {
            internalDir = AppEnv.getExternalFilesDir(this.context, "appara");
        }
        return internalDir;
    }

    /**
     * @return sdcard 's root path
     */
    public File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public File getCacheDirectory() {
        if (null == cacheDir || !cacheDir.exists()) {
            cacheDir = AppEnv.getOrCreateFilesDir(this.context, "appara");
        }
        return cacheDir;
    }

    /**
     * Gives <cache directory>/sites/<siteName>, creating missing parents. The File is returned
     * whether or not mkdirs succeeds.
     */
    public static File getSiteDir(final String siteName) {
        final File rootDir = new File(AppContext.getInstance().getCacheDirectory(), "sites");
        final File siteDir = new File(rootDir, siteName);
        if (!siteDir.exists()) {
            siteDir.mkdirs();
        }
        return siteDir;
    }

    /**
     * The site folder is named after the channel field. Its config.json key enable_sdcard, false
     * by default, picks the secondary volume or the internal folder.
     */
    public File getDownloadDir(final String subDir) {
        String site = channel;
        File sitePath = getSiteDir(site);
        final File config = new File(sitePath, "config.json");
        ConfigManager mgr = ConfigManager.getConfig(config);
        final boolean enableSdcardCache = mgr.getBoolean("enable_sdcard", false);
        return getDownloadDirectory(subDir, enableSdcardCache);
    }

    /**
     * A null external root, as on a device with one storage volume, falls back to getInternalDir.
     * mkdir makes one level only: subDir "img" gives <root>/download/img, but "a/b" is made only
     * if <root>/download/a exists. A null subDir returns the download folder itself.
     */
    public File getDownloadDirectory(String subDir, boolean enableSdcard) {
        File rootPath = enableSdcard ? getExternalFilesDir() : getInternalDir();
        if (null == rootPath) {
            rootPath = getInternalDir();
        }
        final File downloadPath = new File(rootPath, "download");
        if (!downloadPath.exists()) {
            downloadPath.mkdir();
        }

        if (null == subDir) {
            return downloadPath;
        }

        final File fileDir = new File(downloadPath, subDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        return fileDir;
    }

    /**
     * Example: <volume>/Android/data/<package>/files/appara becomes <volume>. A path lacking
     * "/Android/" or starting with it (index 0) gives null.
     */
    public File getSdcardRoot() {
        // external
        File externalPath = getExternalFilesDir();
        if (null == externalPath || !externalPath.exists()) {
            return null;
        }

        // 获取类似 /sdcard or /mnt/sdcard
        String sdcardRootPath = externalPath.getAbsolutePath();
        int index = sdcardRootPath.indexOf("/Android/");
        if (index > 0) {
            sdcardRootPath = sdcardRootPath.substring(0,index);
            File rootPath = new File(sdcardRootPath);
            return rootPath;
        } else {
            return null;
        }
    }

    /**
     * getExternalFilesDirs lists the primary volume first, and an entry is null when its volume is
     * unavailable. Only index 1 is checked, so the primary volume is never returned and
     * single-volume devices get null.
     */
    public File getExternalFilesDir() {
        // external
        File externalPath = null;
        File[] extPaths = context.getExternalFilesDirs("appara");
        if (null != extPaths && extPaths.length >= 2 && null != extPaths[1] && extPaths[1].exists()) {
            // use the second storage volume when it is present
            externalPath = extPaths[1];
        }
        return externalPath;
    }

    // ================ [ member in AppContext ] ================
    public Context context;
    public MessageCenter msgCenter;
    public String channel;
    public boolean debug;
    public String versionName;
    public int versionCode;
    /**
     * 0 stands for no earlier version.
     */
    public int previousVersionCode;
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * Stamps taken in the constructor; elapsedRealtime is unaffected by wall-clock changes, so use
     * it for durations.
     */
    public long startTime;
    public long startElapsedTime;
    public File internalDir;
    public File cacheDir;
    public boolean isSystemApp;
    public PluginManager pluginManager;
    public ThreadPools threadPools;

    /**
     * Runs at the first getInstance or getAppContext call, so the start times mark that first
     * access rather than process start.
     */
    public AppContext() {
        startElapsedTime = SystemClock.elapsedRealtime();
        startTime = System.currentTimeMillis();
    }

}
