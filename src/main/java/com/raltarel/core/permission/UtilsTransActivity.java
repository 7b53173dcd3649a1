/*
 * Activity whose behaviour comes entirely from a TransActivityDelegate. A caller puts the delegate
 * in pendingCallback before launching it, and onCreate moves it into the static callbacks map,
 * keyed by this instance. Each lifecycle, result and touch callback then looks the delegate up and
 * forwards to it, and onDestroy removes the entry. Without a pending delegate the activity
 * finishes at once, and transitions are suppressed when it opens and when it pauses.
 */
package com.raltarel.core.permission;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class UtilsTransActivity extends AppCompatActivity {

    /**
     * Shared by all instances, so several activities can each keep their own delegate; an entry is
     * removed only in onDestroy.
     */
    public static final Map<UtilsTransActivity, TransActivityDelegate> callbacks = new HashMap<>();
    /**
     * A single slot: if a second delegate is assigned before onCreate runs, it replaces the first
     * one.
     */
    public static TransActivityDelegate pendingCallback;

    /**
     * Every hook is a no-op by default, so a subclass overrides only the events it needs.
     */
    public abstract static class TransActivityDelegate {

        public void onPreCreate(UtilsTransActivity activity,
                                Bundle savedInstanceState) {}
        public void onPostCreate(UtilsTransActivity activity,
                                 Bundle savedInstanceState) {}
        public void onResumed(UtilsTransActivity activity) {}
        public void onPaused(UtilsTransActivity activity) {}
        public void onStarted(UtilsTransActivity activity) {}
        public void onStopped(UtilsTransActivity activity) {}
        public void onDestroyed(UtilsTransActivity activity) {}
        public void onSaveState(UtilsTransActivity activity,
                                Bundle outState) {}

        public void onPermissionsResult(UtilsTransActivity activity, int requestCode,
                                        String[] permissions,
                                        int[] grantResults) {}

        public void onActivityResult(UtilsTransActivity activity, int requestCode,
                                     int resultCode, Intent data) {}

        /**
         * Returning true consumes the event, and the activity's normal dispatch is skipped.
         */
        public boolean onTouchEvent(UtilsTransActivity activity,
                                    MotionEvent ev) { return false; }
    }

    @Override
    public void onStart() {
        super.onStart();
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onStarted(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onResumed(this);
    }

    @Override
    public void onPause() {
        // Passing 0, 0 disables the exit animation, and it is set before super.onPause.
        overridePendingTransition(0, 0);
        super.onPause();
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onPaused(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onStopped(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onDestroyed(this);
        // The delegate is told first and then unmapped, so the static map keeps no reference to a
        // destroyed activity.
        callbacks.remove(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onSaveState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return;
        }
        callback.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TransActivityDelegate callback = callbacks.get(this);
        if (callback == null) {
            return super.dispatchTouchEvent(ev);
        }
        // The delegate sees each touch before the view hierarchy does.
        if (callback.onTouchEvent(this, ev)) {
            return true; // intercept touch screen event
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        TransActivityDelegate callback = pendingCallback;
        // super.onCreate still has to run before finish(), because Android requires it for every
        // activity.
        if (callback == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        callbacks.put(this, callback);
        // onPreCreate runs before the base activity is created and onPostCreate runs after it,
        // both with the same saved state.
        pendingCallback.onPreCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        pendingCallback.onPostCreate(this, savedInstanceState);
        // Clearing the slot means the next launch needs a fresh delegate, so this one is not
        // reused.
        pendingCallback = null;
    }
}
