package com.bytedance.scene;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.scene.navigation.NavigationScene;

import org.json.JSONObject;

/**
 * Stand-in for the scene library (bytedance Scene, not served here), written from the app's
 * calls: a screen of the activity with its own view, arguments (a Bundle, and JSON as the app's
 * fork of the library adds) and lifecycle, which its NavigationScene drives.
 */
public abstract class Scene implements LifecycleOwner {
    public Activity activity;
    public NavigationScene navigationScene;
    public View view;
    public Bundle arguments;
    public JSONObject args;
    public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    /**
     * The scene became visible to the user, or stopped being so.
     */
    public void onUserVisibleChanged(boolean visible) {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    public Activity getActivity() {
        return activity;
    }

    public NavigationScene getNavigationScene() {
        return navigationScene;
    }

    public NavigationScene requireNavigationScene() {
        if (navigationScene == null) {
            throw new IllegalStateException("Scene " + this + " is not attached to a NavigationScene");
        }
        return navigationScene;
    }

    public Context requireSceneContext() {
        if (activity == null) {
            throw new IllegalStateException("Scene " + this + " is not attached to an activity");
        }
        return activity;
    }

    public Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public Resources getResources() {
        return requireSceneContext().getResources();
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public JSONObject getArgs() {
        return args;
    }

    public void setArgs(JSONObject args) {
        this.args = args;
    }

    /**
     * Creates the scene's view in container and runs it up to resumed.
     */
    public void dispatchAttach(Activity activity, NavigationScene navigationScene, ViewGroup container) {
        this.activity = activity;
        this.navigationScene = navigationScene;
        // Saved state is always null here, whereas the library passes a bundle back when it
        // restores a scene.
        onCreate(null);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        view = onCreateView(LayoutInflater.from(activity), container, null);
        container.addView(view);
        onViewCreated(view, null);
        onActivityCreated(null);
        // The library calls onStart and onStop as a scene starts and stops. This stub has neither
        // callback and only moves the lifecycle registry, and it calls no onDestroy before
        // ON_DESTROY at the end of dispatchDetach.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        dispatchResume();
    }

    public void dispatchResume() {
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            onResume();
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            onUserVisibleChanged(true);
        }
    }

    public void dispatchPause() {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            onPause();
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            onUserVisibleChanged(false);
        }
    }

    /**
     * Pauses the scene, removes its view and ends it.
     */
    public void dispatchDetach() {
        dispatchPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        onDestroyView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
