/*
 * Static lookups of device and runtime information: SDK level, Android id, VM version, CPU count
 * and hardware name, battery level, screen brightness range, language, memory and storage figures,
 * manufacturer, and a few API-level and vendor checks. Each method reads directly from Build,
 * Settings, system services, framework resources, /proc/cpuinfo or StatFs. Lookups that can fail
 * catch the error and return a fixed fallback instead of throwing, so callers get an empty string,
 * a default number or null. getMemoryUsage is the only method built on another here; it formats
 * the result of getMemoryInfo.
 */
package app.netcache.asset;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import app.common.FileUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取Android_Id
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // A missing id and any failure both become an empty string, so callers never receive
            // null.
            return androidId == null ? "" : androidId;
        } catch (Throwable th) {
            return "";
        }
    }

    static {
        isVmVersionSupported(System.getProperty("java.vm.version"));
    }

    /**
     * 判断虚拟机版本是否不低于 2.1
     */
    public static boolean isVmVersionSupported(String version) {
        if (version == null) {
            return false;
        }
        // The whole string must match major.minor with an optional third part. Example: "2.1.0"
        // gives major 2 and minor 1 and returns true; "2.0" and "1.9" return false; "3" does not
        // match and returns false.
        Matcher m =  Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(version);
        boolean z = false;
        if (!m.matches()) {
            return false;
        }
        try {
            int major = Integer.parseInt(m.group(1));
            int minor = Integer.parseInt(m.group(2));
            if (major > 2 || (major == 2 && minor >= 1)) {
                z = true;
            }
            return z;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     *  CPU数量
     */
    public static int getCpuCount() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // A result below 1 is raised to 1, so the method never returns zero or less.
        if (cpuCount < 1) {
            return 1;
        }
        return cpuCount;
    }

    /**
     * 电池电量
     */
    public static int getBatteryLevel(Context context) {
        // Below API 21, and on any failure, the method returns the fixed value 80 rather than a
        // real reading.
        if (Build.VERSION.SDK_INT < 21) {
            return 80;
        }
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService("batterymanager");
            return bm.getIntProperty(4);
        } catch (Exception e) {
            return 80;
        }
    }

    /*   最大屏幕亮度
    */
    public static int getMaxBrightness(Context context) {
        try {
            Resources resources = context.getResources();
            // The maximum is read from a framework integer resource looked up by name; a missing
            // resource or any error gives 255.
            int resourceId = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (resourceId != 0) {
                return resources.getInteger(resourceId);
            }
            return 255;
        } catch (Throwable e) {
            return 255;
        }
    }

    public static String getCpuHardware() {
        String cpuName = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                } else if (!TextUtils.isEmpty(line)) {
                    // Each line is split at the first colon followed by whitespace into a key and
                    // a value, and the scan stops at the first key that trims to "Hardware". An
                    // empty or missing value, or any read error, falls back to Build.HARDWARE
                    // below.
                    String[] pairs = line.split(":\\s+", 2);
                    if (TextUtils.equals(pairs[0].trim(), "Hardware")) {
                        cpuName = pairs[1];
                        break;
                    }
                }
            }
            br.close();
            fr.close();
        } catch (Throwable th) {
        }
        if (TextUtils.isEmpty(cpuName)) {
            return Build.HARDWARE;
        }
        return cpuName;
    }

    /*  最小屏幕亮度
     */
    public static int getMinBrightness(Context context) {
        try {
            Resources resources = context.getResources();
            // Same lookup as getMaxBrightness, using the minimum resource; 0 is the fallback.
            int resourceId = resources.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
            if (resourceId != 0) {
                return resources.getInteger(resourceId);
            }
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    /*  系统语言
     */
    public static String getLanguage() {
        String language = null;
        // From API 24 the first entry of the default LocaleList is used, otherwise the default
        // Locale. The code is lowercased, and null becomes an empty string.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList languageLocaleList = LocaleList.getDefault();
            if (languageLocaleList == null || languageLocaleList.size() <= 0) {
                language = null;
            } else {
                language = languageLocaleList.get(0).getLanguage();
            }
        } else {
            language = Locale.getDefault().getLanguage();
        }
        if (language == null) {
            return "";
        }
        return language.toLowerCase();
    }

    /*   系统内存信息
    */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        // Returns null when the service call fails, which getMemoryUsage turns into an empty
        // string.
        ActivityManager.MemoryInfo info = null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService("activity");
            info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
        } catch (Throwable e) {
            info = null;
        }
        return info;
    }

    /*  厂商
    */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 存储空间
     */
    public static String getStorageInfo() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Both sizes are block counts times block size in bytes for the data partition,
            // formatted as "available / total". Example: 4096-byte blocks with 1000 available and
            // 4000 total pass 4,096,000 and 16,384,000 to FileUtils.formatDecimalSize.
            return String.format("%s / %s", new Object[]{FileUtils.formatDecimalSize(availableBlocks * blockSize), FileUtils.formatDecimalSize(blockSize * totalBlocks)});
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * 内存使用
     */
    public static String getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        if (info == null) {
            return "";
        }
        // Formats available and total memory in the same "available / total" shape as
        // getStorageInfo.
        return String.format("%s / %s", new Object[]{FileUtils.formatDecimalSize(info.availMem), FileUtils.formatDecimalSize(info.totalMem)});
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isMiuiDevice(Context ctx) {
        try {
            // Detection rests only on whether this class can be loaded.
            Class.forName("android.content.res.MiuiResources");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }
}
