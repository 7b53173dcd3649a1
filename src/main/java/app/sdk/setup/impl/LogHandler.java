package app.sdk.setup.impl;

import android.app.Application;
import android.util.Log;

import app.common.log.Logger;
import app.sdk.common.AppConfig;

/**
 * Writes the app's logged events to the system log, tagged with the package name: errors always,
 * other events in a debug run at the configured level.
 */
public class LogHandler implements Logger.Handler {
    public final String tag;

    public LogHandler(Application app) {
        this.tag = app.getPackageName();
    }

    @Override
    public void onLog(String id, Object data) {
        if ("error".equals(data)) {
            Log.e(tag, id);
        } else if (AppConfig.debug && AppConfig.logLevel <= Log.DEBUG) {
            Log.d(tag, data != null ? id + " " + data : id);
        }
    }
}
