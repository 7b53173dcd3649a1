package app.listener;

import android.os.Bundle;

import app.core.AppHost;

/**
 * Lifecycle callbacks, each given the AppHost; the WithState variants also receive a saved-state
 * Bundle.
 */
public interface LifecycleListener {
    void onCreated(AppHost host);

    void onStarted(AppHost host);

    void onResumed(AppHost host);

    void onPaused(AppHost host);

    void onStopped(AppHost host);

    void onAttached(AppHost host);

    @Deprecated
    void onStartedWithState(AppHost host, Bundle state);

    void onResumedWithState(AppHost host, Bundle state);

    void onAttachedWithState(AppHost host, Bundle state);
    void onCreatedWithState(AppHost host, Bundle state);
}
