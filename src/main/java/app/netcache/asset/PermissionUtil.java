/*
 * Runtime permission helpers for an Activity: check and request the camera and storage
 * permissions, ask whether to show a rationale, and decide from a permission result whether access
 * was granted. Below API 23, checks report granted, requests do nothing and shouldShowRationale
 * reports false. isGranted and isGrantedJson take the same inputs as plain arrays or as
 * JSONArrays, and find names through indexOfString and indexOfJsonString.
 */
package app.netcache.asset;

import android.app.Activity;
import android.os.Build;

import org.json.JSONArray;

public class PermissionUtil {

    public static int indexOfJsonString(JSONArray array, String str) {
        int i = 0;
        while (i < array.length()) {
            // Entries that are missing or JSON null read as null and are skipped. The index of the
            // first equal string is returned, or -1 if none matches.
            String value = array.optString(i, null);
            if (value == null || !value.equals(str)) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfString(String[] array, String str) {
        int i = 0;
        while (i < array.length) {
            // Null elements are skipped. The index of the first equal element is returned, or -1
            // if none matches.
            if (array[i] == null || !array[i].equals(str)) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                activity.requestPermissions(new String[]{"android.permission.CAMERA"}, requestCode);
            } catch (Throwable th) {
            }
        }
    }

    public static boolean hasCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return activity.checkSelfPermission("android.permission.CAMERA") == 0;
            } catch (Throwable th) {
            }
        }
        // Reached below API 23 and also when checkSelfPermission throws, so both cases report the
        // permission as held.
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static boolean isGrantedJson(JSONArray permissions, JSONArray grantPermissions, JSONArray grantResults) {
        if (permissions == null || grantPermissions == null || grantResults == null) {
            return false;
        }
        // Names and results are paired by index, so they must have equal length; otherwise the
        // result is false.
        if (grantPermissions.length() != grantResults.length()) {
            return false;
        }
        for (int i = 0; i < permissions.length(); i++) {
            String permission = permissions.optString(i, null);
            if (permission != null) {
                int index = indexOfJsonString(grantPermissions, permission);
                if (index >= 0) {
                    // A missing or non-numeric result reads as -1 and counts as not granted. As in
                    // isGranted, the first matching permission decides.
                    if (grantResults.optInt(index, -1) != 0) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGranted(String[] permissions, String[] grantPermissions, int[] grantResults) {
        if (permissions == null || grantPermissions == null || grantResults == null) {
            return false;
        }
        if (grantPermissions.length != grantResults.length) {
            return false;
        }
        // Only the first permission that appears in grantPermissions decides the outcome, and its
        // result must be 0. Example: permissions [CAMERA, STORAGE], grantPermissions [STORAGE,
        // CAMERA] and grantResults [-1, 0] find CAMERA at index 1 with 0, so the method returns
        // true without checking STORAGE. No match at all returns false.
        for (String permission : permissions) {
            if (permission != null) {
                int index = indexOfString(grantPermissions, permission);
                if (index >= 0) {
                    if (grantResults[index] != 0) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Not wrapped in a try block, so exceptions from requestPermissions reach the caller.
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
        }
    }

    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }
}
