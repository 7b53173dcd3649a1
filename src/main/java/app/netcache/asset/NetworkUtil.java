package app.netcache.asset;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network connection.
 */
public class NetworkUtil {

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The active network's type and subtype, or null without a network.
     */
    public static int[] getNetworkDetail(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? null : new int[]{info.getType(), info.getSubtype()};
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null ? "none" : info.getTypeName();
    }
}
