package com.bytedance.scene.animation.interaction.progressanimation;

import android.view.View;

/**
 * Stand-in of the scene library (not served here): moves a view along X as an interactive pop
 * goes from 0 to 1.
 */
public class InteractionAnimation {
    public final View view;
    public final float fromX;
    public final float toX;

    public InteractionAnimation(View view, float fromX, float toX) {
        this.view = view;
        this.fromX = fromX;
        this.toX = toX;
    }

    public void dispatchProgress(float progress) {
        view.setTranslationX(fromX + (toX - fromX) * progress);
    }
}
