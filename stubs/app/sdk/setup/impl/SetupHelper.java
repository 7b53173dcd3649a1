package app.sdk.setup.impl;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the setup SDK's entry that MainApp calls (not in the project, not served). What
 * the SDK sets up is not visible from the app's code, and nothing the app does reads it back, so
 * attach and init do nothing here.
 */
public class SetupHelper {
    public static void attach(Application application) {
    }

    public static void init(Context context) {
    }
}
