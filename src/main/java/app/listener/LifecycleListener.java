package app.listener;

import android.os.Bundle;

import com.bytedance.scene.Scene;

/**
 * Lifecycle callbacks, each given the Scene; the WithState variants also receive a saved-state
 * Bundle.
 */
public interface LifecycleListener {
    void onCreated(Scene host);

    void onStarted(Scene host);

    void onResumed(Scene host);

    void onPaused(Scene host);

    void onStopped(Scene host);

    void onAttached(Scene host);

    @Deprecated
    void onStartedWithState(Scene host, Bundle state);

    void onResumedWithState(Scene host, Bundle state);

    void onAttachedWithState(Scene host, Bundle state);
    void onCreatedWithState(Scene host, Bundle state);
}
