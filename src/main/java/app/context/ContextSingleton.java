/*
 * Lazily builds one shared instance on the first getInstance call, from the application context of
 * the context passed in.
 */
package app.context;

import android.content.Context;

public class ContextSingleton {
    public static ContextSingleton instance;

    public ContextSingleton(Context application){

    }

    public static ContextSingleton getInstance(Context application){
        if (instance == null) {
            instance = new ContextSingleton(application.getApplicationContext());
        }
        return instance;
    }
}
