package app.webview;

import android.content.Context;

/**
 * The app's private folders where the WebView keeps geolocation permissions and databases.
 */
public class WebStoragePaths {

    public String getGeolocationPath(Context context) {
        return context.getDir("webview_geolocation", Context.MODE_PRIVATE).getPath();
    }

    public String getDatabasePath(Context context) {
        return context.getDir("webview_databases", Context.MODE_PRIVATE).getPath();
    }
}
