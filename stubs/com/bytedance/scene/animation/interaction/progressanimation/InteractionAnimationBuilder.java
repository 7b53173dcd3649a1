package com.bytedance.scene.animation.interaction.progressanimation;

import android.view.View;

/**
 * Stand-in of the scene library (not served here): builds an InteractionAnimation of a view.
 */
public class InteractionAnimationBuilder {
    public final View view;
    public float fromX;
    public float toX;

    public InteractionAnimationBuilder(View view) {
        this.view = view;
    }

    public static InteractionAnimationBuilder with(View view) {
        return new InteractionAnimationBuilder(view);
    }

    public InteractionAnimationBuilder translationX(float from, float to) {
        fromX = from;
        toX = to;
        return this;
    }

    public InteractionAnimation build() {
        return new InteractionAnimation(view, fromX, toX);
    }
}
