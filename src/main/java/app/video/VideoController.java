package app.video;

/**
 * Positions and durations are long values, and seekTo's argument is in milliseconds.
 */
public interface VideoController {

    int getBufferPercent();

    long getCurrentPosition();

    long getDuration();

    boolean isBuffering();

    boolean isLooping();

    boolean isMuted();

    boolean isPaused();

    boolean isPlaying();

    boolean isPrepared();

    public boolean isSmallWindow();

    /**
     * Carries the same four event fields that VideoEventListener.onPlayerEvent receives.
     */
    void notifyEvent(int what, int arg1, String arg2, Object extra);

    void pause();

    void reset();

    void release();

    void seekTo(long milliSeconds);

    void setFullscreen(boolean fullscreen);

    void setMuted(boolean muted);

    int getResizeMode();

    void setResizeMode(int resizeMode);

    float getSpeed();

    void setSpeed(float speed);

    void start2();

    void stop();

    public int getVideoWidth();

    public int getVideoHeight();

    public void setSmallWindow(boolean smallWindow);
}
