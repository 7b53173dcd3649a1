/*
 * Queries the PackageManager about the running app, an uninstalled archive file or an installed
 * package. It yields a hash of the first signature, an archive's icon, whether an app is flagged
 * as a system app, and a ListItem describing an installed package. Each query returns 0, false or
 * null on failure instead of throwing.
 */
package app.netcache.asset;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageUtil {

    /**
     *    APK签名
     */
    public static int getSignatureHash(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 64);
            // Any missing level of the signature data gives 0, which is also the result when the
            // package lookup fails.
            if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length <= 0 || packageInfo.signatures[0] == null) {
                return 0;
            }
            int hash = packageInfo.signatures[0].hashCode();
            context.getPackageName();
            return hash;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    /**
     *   将指定apk的图标加载为Drawable对象后返回
     */
    public static Drawable loadArchiveIcon(Context context, String path) {
        Drawable drawable = null;
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageinfo = packageManager.getPackageArchiveInfo(path, 1);
            ApplicationInfo appInfo = packageinfo.applicationInfo;
            // Both source paths are pointed at the archive so that loadIcon loads the icon from
            // that file. Any failure, including a path that is not a readable package, yields
            // null.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            if (appInfo != null) {
                drawable = appInfo.loadIcon(packageManager);
            }
        } catch (Throwable th) {
        }

        return drawable;
    }

    /**
     * 判断是否为系统应用
     */
    public static boolean isSystemApp(ApplicationInfo info) {
        if (info == null) {
            return false;
        }
        // True only when the lowest bit of flags is set.
        if ((info.flags & 1) > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取 ApplicationInfo
     */
    public static ListItem getAppInfo(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (info == null) {
                return null;
            }
            // The ListItem fields are reused: title holds the package name, selected is whether
            // bit 2 of flags is set, path is sourceDir and summary is publicSourceDir. An unknown
            // package throws and is returned as null.
            ListItem item = new ListItem();
            info.loadLabel(packageManager).toString();
            item.title = packageName;
            item.selected = (info.flags & 2) != 0;
            item.path = info.sourceDir;
            item.summary = info.publicSourceDir;
            return item;
        } catch (Exception e) {
            return null;
        }
    }
}
