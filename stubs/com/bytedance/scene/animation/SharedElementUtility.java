package com.bytedance.scene.animation;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the scene library (not served here): the views under a view that carry a
 * transition name.
 */
public class SharedElementUtility {

    public static List<View> getTransitionViews(View view, View root) {
        List<View> views = new ArrayList<View>();
        collect(view, views);
        return views;
    }

    public static void collect(View view, List<View> views) {
        if (view.getTransitionName() != null) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }
}
