/*
 * Builds layout params from a fixed width and height. The setters return the builder so calls can
 * chain, and each build method copies the current values into a new params object, so one builder
 * can produce several. The static helpers build params directly without a builder.
 */
package app.netcache.asset;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Layout params of a given width and height, optionally with gravity, weight and margins.
 */
public class LayoutBuilder {
    public int width;
    public int height;
    /**
     * -1 is the params' "no gravity" value, so a builder without setGravity leaves gravity unset.
     */
    public int gravity = -1;
    /**
     * 0 by default, so a child gets no share of the extra space in a LinearLayout.
     */
    public float weight;

    public LayoutBuilder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public LayoutBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public LayoutBuilder setWeight(float weight) {
        this.weight = weight;
        return this;
    }

    public FrameLayout.LayoutParams buildFrameParams() {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    public LinearLayout.LayoutParams buildLinearParams() {
        // width and height can be MATCH_PARENT (-1), WRAP_CONTENT (-2) or a pixel size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, weight);
        lp.gravity = gravity;
        return lp;
    }

    public static LinearLayout.LayoutParams linearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams frameParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static ViewGroup.LayoutParams viewParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams frameParamsWithMargins(int width, int height, int gravity, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, gravity);
        // The margins are in pixels.
        lp.setMargins(left, top, right, bottom);
        return lp;
    }
}
