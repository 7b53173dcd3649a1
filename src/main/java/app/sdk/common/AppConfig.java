package app.sdk.common;

/**
 * Process-wide switches the Application sets at start: the lowest log level written (an
 * android.util.Log priority, 0 writes everything) and whether this is a debug run.
 */
public class AppConfig {
    public static int logLevel = android.util.Log.INFO;
    public static boolean debug;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
