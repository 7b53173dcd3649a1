package com.bytedance.scene.animation.animatorexecutor;

import app.core.host.Host;

/**
 * Stand-in of the scene library (not served here): changes scenes without animation.
 */
public class NoAnimationExecutor extends Host {
}
