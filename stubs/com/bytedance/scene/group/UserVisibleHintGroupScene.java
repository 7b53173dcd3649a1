package com.bytedance.scene.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bytedance.scene.Scene;

/**
 * Stand-in of the scene library (not served here): a scene whose view is a ViewGroup.
 */
public abstract class UserVisibleHintGroupScene extends Scene {

    @Override
    public abstract ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
