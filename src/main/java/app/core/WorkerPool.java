package app.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of worker threads: coreSize threads stay, up to maxSize run; tasks beyond that wait in
 * order.
 */
public class WorkerPool extends ThreadPoolExecutor {

    public WorkerPool(int coreSize, int maxSize) {
        super(coreSize, maxSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
