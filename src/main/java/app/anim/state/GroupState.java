/*
 * Sends one progress value to a list of child states, in insertion order.
 */
package app.anim.state;

import java.util.ArrayList;
import java.util.List;

public class GroupState extends AnimState {

    public List<AnimState> states = new ArrayList<>();

    public GroupState(){
        super(1f);
    }

    public GroupState addState(AnimState state) {
        this.states.add(state);
        return this;
    }
    @Override
    public void onProgress(float progress) {
        // Calls each child's onProgress directly, so the child's own duration and progress field
        // are bypassed.
        for (AnimState state : states)
            state.onProgress(progress);
    }
}
