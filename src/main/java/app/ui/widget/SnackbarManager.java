/*
 * Coordinates snackbar display so that at most one record is current and one waits as next. Each
 * record is tied to a weakly held callback that performs the actual show and dismiss. show either
 * refreshes the current record's timer or queues a next record and asks the current one to
 * dismiss. The caller must then call remove once that dismissal finishes, so that showNext
 * promotes the next record. Timeouts are delayed main-thread Handler messages that carry their
 * record, and show, dismiss, remove, the timeout methods and isShowing all hold mLock while using
 * the records.
 */
package app.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;

import java.lang.ref.WeakReference;

public class SnackbarManager {

    public static SnackbarManager mInstance;
    public final Object mLock = new Object();
    public final Handler mHandler;

    public SnackbarRecord mCurrentRecord;
    public SnackbarRecord mNextRecord;

    public SnackbarManager() {
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // What 0 is the only message type sent here, posted by scheduleTimeout; any
                    // other message is left unhandled.
                    case 0:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public static SnackbarManager getInstance() {
        if (mInstance == null) {
            mInstance = new SnackbarManager();
        }
        return mInstance;
    }

    public interface SnackbarCallback {
        void onDismissed(int event);

        void onShown();
    }

    public static class SnackbarRecord {
        /**
         * Held weakly, so a record never keeps its callback alive. Once the callback is collected,
         * the record matches nothing, and dismissRecord and showNext treat it as failed.
         */
        public final WeakReference<SnackbarCallback> callbackRef;
        public int duration;

        public SnackbarRecord(int duration, SnackbarCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        public boolean matches(SnackbarCallback callback) {
            // Compares by identity; a null callback is never treated as current or next.
            return callback != null && this.callbackRef.get() == callback;
        }
    }

    public void show(int duration, SnackbarCallback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                this.mCurrentRecord.duration = duration;
                // Re-showing the current callback only updates its duration and restarts its
                // timer; no second onShown is sent.
                this.mHandler.removeCallbacksAndMessages(this.mCurrentRecord);
                scheduleTimeout(this.mCurrentRecord);
                return;
            }
            if (isNext(callback)) {
                this.mNextRecord.duration = duration;
            } else {
                // Replaces any record waiting for a different callback, and the replaced record
                // gets no onDismissed.
                this.mNextRecord = new SnackbarRecord(duration, callback);
            }
            // If no record is current, or the current callback is already gone, the next record is
            // shown at once; otherwise it waits for remove.
            if (this.mCurrentRecord == null || !dismissRecord(this.mCurrentRecord, 4)) {
                this.mCurrentRecord = null;
                showNext();
            }
        }
    }

    public void dismiss(SnackbarCallback callback, int reason) {
        synchronized (this.mLock) {
            SnackbarRecord record;
            if (isCurrent(callback)) {
                record = this.mCurrentRecord;
            } else if (isNext(callback)) {
                record = this.mNextRecord;
            } else {
                return;
            }
            dismissRecord(record, reason);
        }
    }

    public void remove(SnackbarCallback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                this.mCurrentRecord = null;
                if (this.mNextRecord != null) {
                    showNext();
                }
            }
        }
    }

    public void cancelTimeout(SnackbarCallback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                this.mHandler.removeCallbacksAndMessages(this.mCurrentRecord);
            }
        }
    }

    public void resumeTimeout(SnackbarCallback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                scheduleTimeout(this.mCurrentRecord);
            }
        }
    }

    public void restartTimeout(SnackbarCallback callback) {
        synchronized (this.mLock) {
            if (isCurrent(callback)) {
                scheduleTimeout(this.mCurrentRecord);
            }
        }
    }

    /**
     * Promotes next to current and calls onShown, but starts no timer. In this class only show on
     * the current callback, resumeTimeout and restartTimeout schedule one.
     */
    public final void showNext() {
        if (this.mNextRecord != null) {
            this.mCurrentRecord = this.mNextRecord;
            this.mNextRecord = null;
            SnackbarCallback callback = this.mCurrentRecord.callbackRef.get();
            if (callback != null) {
                callback.onShown();
            } else {
                this.mCurrentRecord = null;
            }
        }
    }

    public final boolean dismissRecord(SnackbarRecord record, int event) {
        SnackbarCallback callback = record.callbackRef.get();
        if (callback != null) {
            // Cancels the record's pending timeout before notifying, so that timeout will not also
            // fire.
            this.mHandler.removeCallbacksAndMessages(record);
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    public final void scheduleTimeout(SnackbarRecord r) {
        if (r.duration == BaseTransientBottomBar.LENGTH_INDEFINITE) {
            return;
        }
        // Positive durations are milliseconds and LENGTH_SHORT gives 1500 ms. Any other value,
        // such as LENGTH_LONG, gives 2750 ms; LENGTH_INDEFINITE has already returned with no
        // timer.
        int durationMs = 2750;
        if (r.duration > 0) {
            durationMs = r.duration;
        } else if (r.duration == Snackbar.LENGTH_SHORT) {
            durationMs = 1500;
        }
        // Clearing first keeps at most one timeout message per record.
        this.mHandler.removeCallbacksAndMessages(r);
        this.mHandler.sendMessageDelayed(Message.obtain(this.mHandler, 0, r), durationMs);
    }

    public final void handleTimeout(SnackbarRecord record) {
        synchronized (this.mLock) {
            // A message for a record that has since left both slots is ignored.
            if (this.mCurrentRecord == record || this.mNextRecord == record) {
                dismissRecord(record, 2);
            }
        }
    }

    public final boolean isCurrent(SnackbarCallback callback) {
        return this.mCurrentRecord != null && this.mCurrentRecord.matches(callback);
    }

    public final boolean isNext(SnackbarCallback callback) {
        return this.mNextRecord != null && this.mNextRecord.matches(callback);
    }

    public boolean isShowing(SnackbarCallback callback) {
        boolean isCurrent;
        synchronized (this.mLock) {
            // True for a waiting next record as well as for the displayed one.
            isCurrent = isCurrent(callback) || isNext(callback);
        }
        return isCurrent;
    }
}
