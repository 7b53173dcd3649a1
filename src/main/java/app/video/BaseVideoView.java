/*
 * Holds nothing but the controller passed in at construction. All other behaviour belongs to
 * subclasses, which must implement every abstract call below to receive the player's state.
 */
package app.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The controls drawn over a player. The player tells them its state through these calls; they
 * drive the player through controller.
 */
public abstract class BaseVideoView extends FrameLayout {
    /**
     * Set by the constructor but public, so it can be replaced after construction.
     */
    public VideoController controller;

    public BaseVideoView(Context context, VideoController controller) {
        super(context);
        this.controller = controller;
    }

    public abstract void resetHideTimer();

    public abstract void cancelHideTimer();

    public abstract void onControlsVisibilityChanged(boolean visible);

    public abstract void onPlaybackPaused();

    public abstract void onPlaybackStarted();

    public abstract void onFullscreenClicked();

    public abstract void setControlsShowing(boolean show);

    public abstract void setListMode(boolean isListMode);

    public abstract void setMuted(boolean isMuted);

    public abstract void setSmallWindowMode(boolean isSmallWindow);

    public abstract void setFullScreen(boolean isFullScreen);

    public abstract void setPlayerVisible(boolean visible);

    public abstract void setLoading(boolean isLoading);

    public abstract void setTitle(CharSequence title);

    public abstract void setVideoInfo(VideoItem data);

    public abstract void showWifiWarning(VideoItem video);

    public abstract void showSpeedHint(float speed);
}
