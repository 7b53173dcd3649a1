/*
 * Fans Android Messages out to registered ObserverHandlers, each getting only the what codes it
 * contains. The handler and sticky sets are shared across threads and guarded by this object's
 * lock. Lookups copy matches out under that lock before calling into handlers. Each instance runs
 * its own HandlerThread for posted messages, and register replays matching sticky messages to a
 * new handler.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * There are two delivery paths. send and sendDelayed queue a copy for each subscribed handler,
 * handled on the main thread. post runs dispatch on a background thread, which calls the handlers'
 * listeners, or hands a copy to a handler that has none.
 */
public class MessageCenter {

    public MessageCenter() {
        handlers = new HashSet<ObserverHandler>();
        stickyMessages = new HashSet<StickyMessage>();

        // getLooper waits until the started thread has prepared its looper, so start must come
        // first.
        HandlerThread _dispatchthread = new HandlerThread("MsgObseverThread");
        _dispatchthread.start();
        dispatcher = new DispatchHandler(_dispatchthread.getLooper());
    }

    /**
     * Returns the first handler with an equal tag, or null for a null, empty or unmatched tag.
     */
    public ObserverHandler findHandler(String tag) {
        if (null == tag || 0 == tag.length()) {
            return null;
        }

        ObserverHandler result = null;
        synchronized (this) {
            Iterator<ObserverHandler> it = handlers.iterator();
            while (it.hasNext()) {
                final ObserverHandler handler = it.next();
                if (tag.equals(handler.getTag())) {
                    result = handler;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Registering a handler already in the set leaves the set as it is, but its sticky messages
     * are replayed again.
     */
    public void register(ObserverHandler handler) {
        if (null == handler) {
            return;
        }

        final String tag = handler.getTag();

        synchronized (this) {
            handlers.add(handler);
            int count = handlers.size();
        }

        // dispatch sticky message once
        if (handler.hasStickyWhats()) {
            // Collected under the lock, then sent after it is released through the handler's own
            // queue to the main thread.
            ArrayList<StickyMessage>  list = getStickyMessages(handler);
            for(StickyMessage msg: list) {
                handler.sendMessageDelayed(msg.toMessage(), 0L);
            }
        }
    }

    public void unregister(ObserverHandler handler) {
        if (null == handler) {
            return;
        }

        final String tag = handler.getTag();

        // Drops messages already queued for this handler, including pending delayed ones, once
        // it is removed from the set.
        synchronized (this) {
            handlers.remove(handler);
            int count = handlers.size();
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void send(Message msg) {
        sendDelayed(msg, 0L);
    }

    /**
     * The message itself is queued unfiltered to the dispatch thread, and dispatch picks handlers
     * later.
     */
    public void post(Message msg) {
        dispatcher.sendMessageDelayed(msg, 0L);
    }

    /**
     * Each matching handler gets its own copy, because a Message can sit in only one queue. The
     * delay applies to every copy.
     */
    public void sendDelayed(Message msg, long delay) {
        final int what = msg.what;
        synchronized (this) {
            Iterator<ObserverHandler> it = handlers.iterator();
            while (it.hasNext()) {
                final ObserverHandler handler = it.next();
                if (handler.containsWhat(what)) {
                    Message delayMessage = Message.obtain();
                    delayMessage.copyFrom(msg);
                    handler.sendMessageDelayed(delayMessage, delay);
                }
            }
        }
        // The caller's message is recycled even when no handler matched, so the caller must not
        // use it after send or sendDelayed.
        msg.recycle();
    }

    public void dispatch(Message msg) {
        final int what = msg.what;
        // The snapshot lets handlers register or unregister while this loop calls them.
        ArrayList<ObserverHandler> array = getHandlersByWhat(what);
        Iterator<ObserverHandler> it = array.iterator();
        while(it.hasNext()) {
            final ObserverHandler listener = it.next();
            // A handler with no listener for this what gets a copy on its own thread instead.
            if (!listener.hasListener(what)) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                synchronized (this) {
                    // Rechecked because the handler may have been unregistered after the snapshot;
                    // the copy is then recycled instead of queued.
                    if (handlers.contains(listener)) {
                        listener.sendMessage(copy);
                    } else {
                        copy.recycle();
                    }
                }
                continue;
            }

            final long t1 = System.currentTimeMillis();
            // The listener runs here on the dispatch thread with the original message, not a copy.
            listener.dispatch(msg);
            final long t2 = System.currentTimeMillis();
            final long msec = t2 - t1;
        }
    }

    public final ArrayList<ObserverHandler> getHandlersByWhat(int what) {
        final ArrayList<ObserverHandler> list = new ArrayList<ObserverHandler>();
        synchronized (this) {
            Iterator<ObserverHandler> it = handlers.iterator();
            while (it.hasNext()) {
                final ObserverHandler handler = it.next();
                if (handler.containsWhat(what)) {
                    list.add(handler);
                }
            }
        }
        return list;
    }

    public final ArrayList<StickyMessage> getStickyMessages(ObserverHandler handler) {
        final ArrayList<StickyMessage> list = new ArrayList<StickyMessage>();
        synchronized (this) {
            Iterator<StickyMessage> it = stickyMessages.iterator();
            while (it.hasNext()) {
                final StickyMessage msg = it.next();
                if (handler.containsStickyWhat(msg.what)) {
                    list.add(msg);
                }
            }
        }
        return list;
    }

    // ================ [ member in MessageCenter ] ================
    public HashSet<ObserverHandler> handlers;
    public HashSet<StickyMessage> stickyMessages;
    public DispatchHandler dispatcher;

    // ================ [ inner class in MessageCenter ] ================
    public class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) { super(looper); }

        @Override
        public void handleMessage(Message msg) {
            dispatch(msg);
        }
    }

}
