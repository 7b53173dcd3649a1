/*
 * Hands out the application Context by delegating to app.core.AppContext.getContext.
 */
package app.context2;

import android.content.Context;

public class AppContext {

    public static Context getContext() {
        return app.core.AppContext.getContext();
    }

}
