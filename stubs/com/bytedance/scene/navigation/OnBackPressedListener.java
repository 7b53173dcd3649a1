package com.bytedance.scene.navigation;

/**
 * Stand-in of the scene library (not served here): handles a back press before the navigation.
 */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
