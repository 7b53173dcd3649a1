package app.common;

import android.os.SystemClock;

/**
 * Measures how long something runs, in milliseconds, over one or more running spans.
 */
public class PerfTimer {
    public final String name;
    public long duration;
    /**
     * When the current span began, or -1 while the timer is not running.
     */
    public long spanStart = -1;

    public PerfTimer(String name) {
        this.name = name;
    }

    /**
     * Starts a new measurement from zero.
     */
    public void start() {
        duration = 0;
        spanStart = -1;
        resume();
    }

    public void stop() {
        pause();
    }

    public void resume() {
        if (spanStart < 0) {
            spanStart = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (spanStart >= 0) {
            duration += SystemClock.elapsedRealtime() - spanStart;
            spanStart = -1;
        }
    }

    public long getDuration() {
        return spanStart < 0 ? duration : duration + SystemClock.elapsedRealtime() - spanStart;
    }
}
