/*
 * Base type for one animated step. A driver passes a raw fraction to setProgress, which scales it
 * by duration and hands the result to the subclass's onProgress. Transitions return the shared
 * IDLE instance when there is nothing to animate.
 */
package app.anim.state;

import android.util.Property;

abstract public class AnimState {

    /**
     * set forwards the value straight to onProgress and skips setProgress, so duration scaling is
     * not applied on this path.
     */
    public static final Property<AnimState, Float> PROGRESS = new Property<AnimState, Float>(Float.class, "") {
        @Override
        public Float get(AnimState object) {
            return null;
        }

        @Override
        public void set(AnimState object, Float value) {
            object.onProgress(value);
        }
    };

    public static AnimState IDLE = new AnimState(1.0f) {
        @Override
        public void onProgress(float progress) {

        }
    };

    public float progress;
    public float duration;

    public AnimState() {
        this(1.0f);
    }

    public AnimState(float duration) {
        this.duration = duration;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Only the upper end is clamped. With duration 0.5, a raw 0.25 becomes 0.5, and a raw 0.8
        // becomes 1.6, which is capped to 1.
        this.progress = Math.min(1.0f, progress / duration);
        onProgress(this.progress);
    }

    abstract public void onProgress(float progress);
}
