/*
 * Defines what a video player exposes to its views and listeners: playback control, seeking,
 * speed, mute, resize mode, window state queries and event notification.
 */
package app.video;

public interface VideoController {

    int getBufferPercent();

    long getCurrentPosition();

    long getDuration();

    boolean isPaused();

    boolean isLooping();

    boolean isPlaying();

    boolean isSmallWindow();

    boolean isEnded();

    boolean isFullscreen();

    public boolean isPageShown();

    /**
     * Takes an event code, two arguments and an extra object, the same parameters that
     * VideoEventListener.onPlayerEvent receives.
     */
    void notifyEvent(int what, int arg1, String arg2, Object extra);

    void takeSnapshot();

    void resume();

    void start();

    void seekTo(long milliSeconds);

    void setFullscreen(boolean fullscreen);

    void setMuted(boolean muted);

    int getResizeMode();

    void setResizeMode(int resizeMode);

    float getSpeed();

    void setSpeed(float speed);

    void pause();

    void stop();

    public int getVideoWidth();

    public int getVideoHeight();

    public void setSmallWindow(boolean smallWindow);
}
