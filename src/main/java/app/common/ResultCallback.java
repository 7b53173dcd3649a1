/*
 * Defines a callback that receives a code, a message and a data object. It also holds a nested
 * ResultFuture that lets one thread block until another delivers data. ResultFuture.onResult
 * stores the data and releases a one-count latch. awaitResult waits up to a timeout in
 * milliseconds, then returns whatever result holds, which is null if nothing arrived.
 */
package app.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public interface ResultCallback {


    void onResult(int code, String msg, Object data);



    class ResultFuture {

        public Object result;
        public String key;
        public CountDownLatch latch;

        public ResultFuture(String key){
            this.key = key;
            this.latch = new CountDownLatch(1);
        }


        public void onResult(int code, String msg, Object data) {
            // The result is stored before the latch is released, so a thread returning from await
            // sees it; code and msg are dropped.
            this.result = data;
            this.latch.countDown();
        }


        public Object awaitResult(long timeout) {
            long now = System.currentTimeMillis();
            try {
                // A timeout or an interrupt does not throw; it falls through to return result as
                // it stands. The interrupt flag is restored for the caller.
                this.latch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            now = System.currentTimeMillis() - now;
            return this.result;
        }
    }
}
