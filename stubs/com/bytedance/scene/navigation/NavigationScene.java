package com.bytedance.scene.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.listener.PositionListener;
import app.listener.ResultListener;
import app.listener.Session;
import app.listener.ViewConfig;

import com.bytedance.scene.Scene;
import com.bytedance.scene.animation.interaction.InteractionNavigationPopAnimationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the scene library's navigation (not served here), written from the app's calls: a
 * stack of scenes shown in one container of the activity. A push pauses the scene below and hides
 * it unless the push is translucent; a pop ends the top scene and resumes the one below. Scenes
 * change without animation. Activity results and permission answers go back to whoever asked.
 */
public class NavigationScene {

    public static class Record {
        public final Scene scene;
        public final ViewConfig options;

        public Record(Scene scene, ViewConfig options) {
            this.scene = scene;
            this.options = options;
        }
    }

    public static class BackListener {
        public final Scene owner;
        public final OnBackPressedListener listener;

        public BackListener(Scene owner, OnBackPressedListener listener) {
            this.owner = owner;
            this.listener = listener;
        }
    }

    public final Activity activity;
    public final ViewGroup container;
    public final ArrayList<Record> stack = new ArrayList<Record>();
    public final ArrayList<BackListener> backListeners = new ArrayList<BackListener>();
    public final HashMap<Integer, ResultListener> resultListeners = new HashMap<Integer, ResultListener>();
    public final HashMap<Integer, PositionListener> permissionListeners = new HashMap<Integer, PositionListener>();

    public NavigationScene(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public Scene getCurrentScene() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).scene;
    }

    public Scene getPreviousScene() {
        return stack.size() < 2 ? null : stack.get(stack.size() - 2).scene;
    }

    public List<Scene> getSceneList() {
        List<Scene> scenes = new ArrayList<Scene>();
        for (Record record : stack) {
            scenes.add(record.scene);
        }
        return scenes;
    }

    /**
     * Creates the scene of that class with the JSON arguments and pushes it; null when the class
     * cannot be created.
     */
    public Scene push(Class<? extends Scene> sceneClass, JSONObject args, ViewConfig options) {
        Scene scene;
        try {
            scene = sceneClass.newInstance();
        } catch (Exception e) {
            return null;
        }
        scene.setArgs(args);
        push(scene, options);
        return scene;
    }

    public void push(Scene scene, ViewConfig options) {
        Scene below = getCurrentScene();
        if (below != null) {
            below.dispatchPause();
            if (options == null || !options.isEnabled()) {
                below.getView().setVisibility(View.GONE);
            }
        }
        stack.add(new Record(scene, options));
        scene.dispatchAttach(activity, this, container);
        if (options != null && options.getItems() != null) {
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (options.getItems().apply(stack.get(i).scene)) {
                    remove(stack.remove(i));
                }
            }
        }
    }

    /**
     * Ends the top scene and resumes the one below; the root scene stays.
     */
    public void pop() {
        if (stack.size() < 2) {
            return;
        }
        Record top = stack.remove(stack.size() - 1);
        remove(top);
        Scene below = getCurrentScene();
        below.getView().setVisibility(View.VISIBLE);
        below.getView().setTranslationX(0);
        below.dispatchResume();
        if (top.options != null && top.options.getListener() != null) {
            top.options.getListener().onValue(null);
        }
    }

    public void pop(Session options) {
        pop();
    }

    public void popToRoot() {
        while (stack.size() > 1) {
            pop();
        }
    }

    public void remove(Record record) {
        record.scene.dispatchDetach();
        for (int i = backListeners.size() - 1; i >= 0; i--) {
            if (backListeners.get(i).owner == record.scene) {
                backListeners.remove(i);
            }
        }
    }

    /**
     * The newest back listener of the top scene first; then a pop. False at the root.
     */
    public boolean onBackPressed() {
        Scene current = getCurrentScene();
        for (int i = backListeners.size() - 1; i >= 0; i--) {
            BackListener back = backListeners.get(i);
            if (back.owner == current && back.listener.onBackPressed()) {
                return true;
            }
        }
        if (stack.size() > 1) {
            pop();
            return true;
        }
        return false;
    }

    public void addOnBackPressedListener(Scene owner, OnBackPressedListener listener) {
        backListeners.add(new BackListener(owner, listener));
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        for (int i = backListeners.size() - 1; i >= 0; i--) {
            if (backListeners.get(i).listener == listener) {
                backListeners.remove(i);
            }
        }
    }

    public boolean isInteractionNavigationPopSupport(InteractionNavigationPopAnimationFactory factory) {
        return stack.size() > 1 && factory.isSupport(getCurrentScene(), getPreviousScene());
    }

    /**
     * Starts an interactive pop: the scene below shows, and the factory's gesture finishes or
     * cancels it.
     */
    public boolean pop(InteractionNavigationPopAnimationFactory factory) {
        if (!isInteractionNavigationPopSupport(factory)) {
            return false;
        }
        getPreviousScene().getView().setVisibility(View.VISIBLE);
        factory.begin(getCurrentScene(), getPreviousScene());
        return true;
    }

    /**
     * Starts an activity; its result goes to the listener.
     */
    public void startActivityForResult(Intent intent, int requestCode, ResultListener listener) {
        resultListeners.put(requestCode, listener);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for permissions; the grant results go to the listener.
     */
    public void requestPermissions(String[] permissions, int requestCode, PositionListener listener) {
        permissionListeners.put(requestCode, listener);
        activity.requestPermissions(permissions, requestCode);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        ResultListener listener = resultListeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    public void dispatchPermissionsResult(int requestCode, int[] grantResults) {
        PositionListener listener = permissionListeners.remove(requestCode);
        if (listener != null) {
            listener.onPositions(grantResults);
        }
    }
}
