package com.bytedance.scene.animation;

import app.anim.transition.Transition;
import app.core.host.Host;

import java.util.Map;

/**
 * Stand-in of the scene library (not served here): the transitions of the views shared by two
 * scenes, by transition name, and their duration.
 */
public class SharedElementSceneTransitionExecutor extends Host {
    public final Map<String, Transition> transitions;
    public long duration;

    public SharedElementSceneTransitionExecutor(Map<String, Transition> transitions, Object otherTransition) {
        this.transitions = transitions;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
