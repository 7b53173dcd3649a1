package com.bytedance.scene.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import app.listener.ViewConfig;

import com.bytedance.scene.Scene;
import com.bytedance.scene.navigation.NavigationScene;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the scene library's activity (not served here) in the form of the app's fork:
 * the activity holds a NavigationScene that starts with the home scene, opens scenes by class name
 * with JSON arguments, and keeps, per request code, the page callback and view that asked for an
 * activity result or a permission.
 */
public abstract class SceneActivity extends AppCompatActivity {
    public NavigationScene navigationScene;
    /**
     * Set by an activity that shows as a dialog; this stand-in lays such an activity out the same way.
     */
    public boolean dialogMode;
    public final HashMap<Integer, String> requestCallbacks = new HashMap<Integer, String>();
    public final HashMap<Integer, Integer> requestViews = new HashMap<Integer, Integer>();

    public abstract Class<? extends Scene> getHomeSceneClass();

    public abstract Bundle getHomeSceneArguments();

    public abstract boolean supportRestore();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        navigationScene = new NavigationScene(this, root);
        Bundle arguments = getHomeSceneArguments();
        JSONObject args = new JSONObject();
        if (arguments != null) {
            Iterator<String> keys = arguments.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    args.put(key, JSONObject.wrap(arguments.get(key)));
                } catch (Exception e) {
                }
            }
        }
        Scene home = navigationScene.push(getHomeSceneClass(), args, new ViewConfig.ConfigBuilder().build());
        if (home != null) {
            home.setArguments(arguments);
        }
    }

    public NavigationScene getNavigationScene() {
        return navigationScene;
    }

    public Scene getCurrentScene() {
        return navigationScene == null ? null : navigationScene.getCurrentScene();
    }

    /**
     * Pushes the scene of that class with the JSON arguments.
     */
    @SuppressWarnings("unchecked")
    public Scene openScene(String className, JSONObject args) {
        try {
            return navigationScene.push((Class<? extends Scene>) Class.forName(className), args, new ViewConfig.ConfigBuilder().build());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * A helper object of the activity that its pages use.
     */
    public Object getHelper() {
        return null;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void hideTask() {
        moveTaskToBack(true);
    }

    public void putRequest(int requestCode, Integer viewId, String callback) {
        requestCallbacks.put(requestCode, callback);
        requestViews.put(requestCode, viewId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (navigationScene != null) {
            navigationScene.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (navigationScene != null) {
            navigationScene.dispatchPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (navigationScene == null || !navigationScene.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getCurrentScene() != null) {
            getCurrentScene().dispatchResume();
        }
    }

    @Override
    public void onPause() {
        if (getCurrentScene() != null) {
            getCurrentScene().dispatchPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (navigationScene != null) {
            for (int i = navigationScene.stack.size() - 1; i >= 0; i--) {
                navigationScene.remove(navigationScene.stack.get(i));
            }
            navigationScene.stack.clear();
        }
        super.onDestroy();
    }
}
