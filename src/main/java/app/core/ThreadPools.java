/*
 * Holds a single-thread executor, a fixed pool of three threads and a Handler on the main looper,
 * shared through AppContext.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

    public ThreadPools() {
        singleExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * A shut-down executor is replaced on the next call. Callers still holding the old reference
     * keep the shut-down one.
     */
    public ExecutorService getSingleExecutor() {
        if (null == singleExecutor || singleExecutor.isShutdown()) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }

    public ExecutorService getFixedExecutor() {
        if (null == fixedExecutor || fixedExecutor.isShutdown()) {
            fixedExecutor = Executors.newFixedThreadPool(3);
        }
        return fixedExecutor;
    }

    // ================ [ member in ThreadPools ] ================
    public ExecutorService singleExecutor;
    public ExecutorService fixedExecutor;
    public Handler mainHandler;
}
