/*
 * Answers page-script queries about the app, device, network, system settings and window. Each
 * Sync method fills a JSONObject inside a try block and returns whatever was filled if something
 * throws, so fields after a failing lookup are absent. Window measurements are converted from
 * pixels by dividing by screen density and truncating. getSafeArea reads display-cutout insets
 * from the host view on API 28 and later. The boolean helpers return false instead of throwing.
 */
package com.raltarel.page.jssdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.app.NotificationManagerCompat;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.common.Preferences;
import app.netcache.asset.ConfigManager;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.NetworkUtil;
import app.netcache.asset.ScreenUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供获取手机状态的相关接口
 */
public class System {
    public PageWeb host;

    public System(PageWeb host) {
        this.host = host;
    }

    /**
     * Converts the cutout's safe insets into a density-scaled rectangle: left and top are the
     * insets, while right and bottom are the screen edges minus their insets. For example, width
     * 1080, height 2340, ratio 3 and a top inset of 90 give left 0, right 360, top 30, bottom 780,
     * width 360 and height 750. It returns null below API 28, without insets or a cutout, or on
     * error.
     */
    public final JSONObject getSafeArea(View view, float ratio, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowInsets windowInsets = view.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        JSONObject ret = new JSONObject();
                        int left = (int) (displayCutout.getSafeInsetLeft() / ratio);
                        int right = (int) ((width - displayCutout.getSafeInsetRight()) / ratio);
                        int top = (int) (displayCutout.getSafeInsetTop() / ratio);
                        int bottom = (int) ((height - displayCutout.getSafeInsetBottom()) / ratio);
                        ret.put("left", left);
                        ret.put("right", right);
                        ret.put("top", top);
                        ret.put("bottom", bottom);
                        // width and height are differences of values already truncated to int.
                        // They can therefore be one less than converting the pixel span directly.
                        ret.put("width", right - left);
                        ret.put("height", bottom - top);
                        ret.put("topAreaHeight", top);
                        ret.put("bottomAreaHeight", (int) (displayCutout.getSafeInsetBottom() / ratio));
                        return ret;
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        return null;
    }

    /**
     * 提供获取App的信息
     */
    @JavascriptInterface
    public JSONObject getAppBaseInfoSync(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            // debug and env come from the app's config.json and default to false and "release".
            // The sdkVersion fields are fixed constants.
            Preferences prefs = ConfigManager.getConfig(AppContext.getContext(), "config.json");
            json.put("debug", prefs.getBoolean("debug", false));
            json.put("env", prefs.getString("env", "release"));
            json.put("sdkVersion", "1.0.0");
            json.put("sdkVersionCode", 240518);
            json.put("version", AppContext.getVersionName());
            json.put("versionCode", AppContext.getVersionCode());
            json.put("pkg", AppContext.getContext().getPackageName());
        } catch (Throwable e) {

        }

        return json;
    }


    /**
     * 提供获取设备信息
     */
    @JavascriptInterface
    public JSONObject getDeviceInfoSync(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("platform", "Android");
            json.put("system", "Android " + Build.VERSION.RELEASE);
            // Memory and disk values are whatever DeviceUtils reports, placed in the object
            // unchanged.
            json.put("memory", DeviceUtils.getMemoryUsage(AppContext.getContext()));
            json.put("disk", DeviceUtils.getStorageInfo());
        } catch (Throwable e) {

        }

        return json;
    }

    /**
     * 提供获取网络状态
     */
    @JavascriptInterface
    public JSONObject getNetworkInfoSync(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            json.put("connect", NetworkUtil.isConnected(AppContext.getContext()));
            json.put("type", NetworkUtil.getNetworkType(AppContext.getContext()));
        } catch (Throwable e) {

        }
        return json;
    }

    /**
     * 提供获取手机基本信息
     */
    @JavascriptInterface
    public JSONObject getSystemInfoSync(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "Android");
            json.put("version", "Android " + Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("lang", getLanguages());
        } catch (Throwable e) {

        }
        return json;
    }


    /**
     * 提供获取系统设置
     */
    @JavascriptInterface
    public JSONObject getSystemSettingSync(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            Context context = AppContext.getContext();
            json.put("bluetoothEnabled", isBluetoothEnabled(context));
            // Uses the application context's configuration. Values other than portrait or
            // landscape give "undefined", whereas GM reports "unkown".
            int orientation = context.getResources().getConfiguration().orientation;
            String ret = "undefined";
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ret = "portrait";
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ret = "landscape";
            }
            json.put("deviceOrientation", ret);
            json.put("locationEnabled", isLocationEnabled(context));
            json.put("wifiEnabled", isWifiEnabled(context));
            json.put("notificationEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled());
        } catch (Throwable e) {

        }
        return json;
    }

    /**
     * 提供获取窗口状态
     */
    @JavascriptInterface
    public JSONObject getWindowInfoSync(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            // Each size is divided by density and truncated. For example, 1080 px at density 2.75
            // becomes 392. The window values repeat the screen values.
            float density = ScreenUtils.getDensity();
            json.put("pixelRatio", density);
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            json.put("screenWidth", (int) (width / density));
            json.put("screenHeight", (int) (height / density));
            json.put("windowWidth", (int) (width / density));
            json.put("windowHeight", (int) (height / density));
            int statusBarHeight = (int) (ScreenUtils.getStatusBarHeight(AppContext.getContext()) / density);
            json.put("statusBarHeight", statusBarHeight);

            // host is the View whose root window insets are read. safeArea is left out when
            // getSafeArea returns null.
            JSONObject safeArea = getSafeArea(host, density, width, height);
            if (safeArea != null) {
                json.put("safeArea", safeArea);
            }

            json.put("screenTop", statusBarHeight);//状态栏高度
        } catch (Throwable e) {

        }
        return json;
    }

    /**
     * 判断当前蓝牙是否打开
     *
     * @param context 上下文
     * @return true, if successful
     */
    public static boolean isBluetoothEnabled(Context context) {
        // getDefaultAdapter returns null on devices without Bluetooth. The resulting
        // NullPointerException is caught and reported as false.
        try {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * 判断当前位置开关是否打开
     *
     * @param context the context
     * @return boolean
     */
    public static boolean isLocationEnabled(Context context) {
        // True when either the GPS or the network provider is enabled. A missing service or a
        // thrown exception gives false.
        try {
            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gpsEnabled || networkEnabled;
        } catch (Throwable e) {

        }
        return false;
    }


    /**
     * Returns false when the Wi-Fi service is unavailable or the query throws.
     */
    public static boolean isWifiEnabled(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.isWifiEnabled();
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Lists language codes from the system resources, not the app's, so an app-level locale
     * override is not reflected. On API 24 and later, every configured locale is listed in
     * preference order, for example English then German gives ["en","de"]. Earlier versions list
     * only the primary locale.
     */
    public static JSONArray getLanguages() {
        JSONArray list = new JSONArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList ll = android.content.res.Resources.getSystem().getConfiguration().getLocales();
            int len = ll.size();
            for (int i = 0; i < len; i++) {
                Locale l = ll.get(i);
                list.put(l.getLanguage());
            }
        } else {
            Locale l = Resources.getSystem().getConfiguration().locale;
            list.put(l.getLanguage());
        }

        return list;
    }
}
