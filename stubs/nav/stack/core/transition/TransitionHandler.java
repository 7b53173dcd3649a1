package nav.stack.core.transition;

import android.animation.Animator;

import app.core.host.Host;

import com.bytedance.scene.Scene;

/**
 * Stand-in of the scene library's animator executor (not served here), under the name the app
 * gives it: makes the animators of a push and a pop between two scenes.
 */
public abstract class TransitionHandler extends Host {

    public abstract boolean isEnabled();

    public abstract boolean canHandle(Class<? extends Scene> toHost, Class<? extends Scene> fromHost);

    public abstract Animator createEnterAnimator(TransitionTarget from, TransitionTarget to);

    public abstract Animator createExitAnimator(TransitionTarget from, TransitionTarget to);
}
