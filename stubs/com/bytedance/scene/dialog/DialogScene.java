package com.bytedance.scene.dialog;

import com.bytedance.scene.Scene;

/**
 * Stand-in of the scene library (not served here): a scene shown over the one below it, which
 * stays visible.
 */
public abstract class DialogScene extends Scene {
}
