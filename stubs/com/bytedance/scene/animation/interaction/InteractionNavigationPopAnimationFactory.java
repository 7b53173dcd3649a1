package com.bytedance.scene.animation.interaction;

import com.bytedance.scene.Scene;
import com.bytedance.scene.animation.interaction.progressanimation.InteractionAnimation;

import java.util.List;

/**
 * Stand-in of the scene library (not served here): an interactive pop that a gesture drives from
 * 0 to 1. At the end it completes when canExit says so, and is cancelled otherwise.
 */
public abstract class InteractionNavigationPopAnimationFactory {
    public List<InteractionAnimation> animations;
    public float progress;

    public abstract boolean isSupport(Scene from, Scene to);

    public abstract List<InteractionAnimation> onPopInteraction(Scene from, Scene to);

    public abstract boolean canExit(float progress);

    public abstract void onInteractionCancel();

    public abstract void onInteractionEnd();

    public void begin(Scene from, Scene to) {
        progress = 0;
        animations = onPopInteraction(from, to);
    }

    public void updateProgress(float progress) {
        this.progress = progress;
        if (animations != null) {
            for (InteractionAnimation animation : animations) {
                animation.dispatchProgress(progress);
            }
        }
    }

    public void finish() {
        if (animations == null) {
            return;
        }
        if (canExit(progress)) {
            updateProgress(1);
            animations = null;
            onInteractionEnd();
        } else {
            forceCancel();
        }
    }

    public void forceCancel() {
        if (animations != null) {
            updateProgress(0);
            animations = null;
            onInteractionCancel();
        }
    }
}
