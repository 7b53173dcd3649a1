/*
 * A main-thread Handler that holds a subscriber's what codes for MessageCenter and two maps of
 * callbacks keyed by what. Messages queued to it reach the handlers map in handleMessage on the
 * main thread. MessageCenter calls dispatch on its own thread, which uses the listeners map.
 * Access to the sets and maps is synchronized on the instance.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ObserverHandler extends Handler {

    public interface MessageListener {
        public void onMessage(int what,int arg1,int arg2,Object obj);
    }

    // ================ [ public methods ] ================

    public ObserverHandler() {
        // Bound to the main looper, so queued messages run on the main thread whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
        // The tag is what findHandler and MessageSender.sendByTag match.
        tag = String.valueOf(this.hashCode());
        handlers = new HashMap<>();
        listeners = new HashMap<>();
    }

    /**
     * The field initializers run before this body, so whats already exists. A null array
     * subscribes to nothing.
     */
    public ObserverHandler(int[] whats) {
        super(Looper.getMainLooper());
        if (null != whats) {
            for(int what: whats) {
                this.whats.add(what);
            }
        }
        tag = String.valueOf(this.hashCode());
        handlers = new HashMap<>();
        listeners = new HashMap<>();
    }

    public String getTag() {
        return tag;
    }

    public void addWhat(int what) {
        synchronized (this) {
            whats.add(Integer.valueOf(what));
        }
    }

    public boolean hasStickyWhats() {
        return stickyWhats.size() > 0;
    }

    /**
     * Removes the subscription and its handlers entry; any listeners entry for what stays.
     */
    public void removeWhat(int what) {
        synchronized (this) {
            whats.remove(Integer.valueOf(what));
            handlers.remove(Integer.valueOf(what));
        }
    }

    public boolean containsWhat(int what) {
        synchronized (this) {
            return whats.contains(what);
        }
    }

    public boolean containsStickyWhat(int what) {
        synchronized (this) {
            return stickyWhats.contains(what);
        }
    }

    public boolean hasListener(int what) {
        synchronized (this) {
            return this.listeners.containsKey(what);
        }
    }

    /**
     * The listener is fetched under the lock and called outside it, so the callback runs without
     * this handler's lock held.
     */
    public void dispatch(Message msg) {
        final MessageListener listener;
        synchronized (this) {
            listener = this.listeners.get(Integer.valueOf(msg.what));
        }
        if (null != listener) {
            listener.onMessage(msg.what,msg.arg1,msg.arg2,msg.obj);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        final int what = msg.what;
        final int arg1 = msg.arg1;
        final int arg2 = msg.arg2;
        final Object obj = msg.obj;
        final MessageListener handler;
        synchronized (this) {
            handler = this.handlers.get(Integer.valueOf(msg.what));
        }
        if (null != handler) {
            handler.onMessage(msg.what,msg.arg1,msg.arg2,msg.obj);
        }
    }

    // ================ [ member in ObserverHandler ] ================
    // 可能在在次线程中读取/移除消息
    public Set<Integer> whats = new HashSet<Integer>();
    public Set<Integer> stickyWhats = new HashSet<Integer>();
    /**
     * Run by handleMessage on the main thread.
     */
    public HashMap<Integer,MessageListener> handlers;
    /**
     * Run by dispatch on the MessageCenter thread. Whether what has an entry here decides if
     * MessageCenter calls it or queues a copy.
     */
    public HashMap<Integer,MessageListener> listeners;
    public String tag;

}
