/*
 * Builds Messages and routes them either to one ObserverHandler or, with a null handler, through
 * the MessageCenter that AppContext.init creates. A broadcast reaches only handlers subscribed to
 * its what, while a direct send skips that filter.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import app.common.ResultCallback;

import java.io.Serializable;

public class MessageSender {
    // ================ [ public methods ] ================
    public static void registerHandler(ObserverHandler handler) {
        AppContext.getMsgCenter().register(handler);
    }

    /**
     * Broadcasts the what alone, with zero args, no data and no callback.
     */
    public static void sendEmpty(int what) {
        sendMessageWithData(null, what, 0, 0, null, null);
    }

    public static void sendToAll(int what, int arg1, int arg2, Object obj) {
        sendMessage(null, what, arg1, arg2, obj, 0);
    }

    public static void unregisterHandler(ObserverHandler handler) {
        AppContext.getMsgCenter().unregister(handler);
    }

    /**
     * Delay is in milliseconds; 0 takes the send path.
     */
    public static void sendMessage(ObserverHandler handler, int what, int arg1, int arg2, Object object, long delay) {
        final Message newMsg = Message.obtain();
        newMsg.what = what;
        newMsg.arg1 = arg1;
        newMsg.arg2 = arg2;

        if (null != object) {
            newMsg.obj = object;
        }

        if (null == handler) {
            if  (0 == delay) {
                AppContext.getMsgCenter().send(newMsg);
            } else {
                AppContext.getMsgCenter().sendDelayed(newMsg, delay);
            }
        } else {
            if  (0 == delay) {
                handler.sendMessage(newMsg);
            } else {
                handler.sendMessageDelayed(newMsg, delay);
            }
        }
    }

    /**
     * obj carries the callback; data travels in the Bundle under "arg3". Sent at once, and
     * broadcast when the handler is null.
     */
    public static void sendMessageWithData(ObserverHandler handler, int what, int arg1, int arg2, Object data, ResultCallback callback) {
        final Message newMsg = Message.obtain();
        newMsg.what = what;
        newMsg.arg1 = arg1;
        newMsg.arg2 = arg2;
        newMsg.obj = callback;

        if (null != data) {
            Bundle bundle = new Bundle();
            // The first matching type wins, so a String is stored with putString rather than as
            // Serializable.
            if (data instanceof String) {
                bundle.putString("arg3", (String)data);
            } else if (data instanceof Parcelable) {
                bundle.putParcelable("arg3", (Parcelable) data);
            } else if (data instanceof Serializable) {
                bundle.putSerializable("arg3", (Serializable) data);
            } else if (data instanceof Long) {
                bundle.putLong("arg3", (Long) data);
            } else if (data instanceof Boolean) {
                bundle.putBoolean("arg3", (Boolean)data);
            } else if (data instanceof Float) {
                bundle.putFloat("arg3", (Float) data);
            }  else if (data instanceof Double) {
                bundle.putDouble("arg3", (Double) data);
            }  else {
                // A value of no listed type leaves the message without a Bundle, and it is still
                // sent.
                bundle = null;
            }

            if (null != bundle) {
                newMsg.setData(bundle);
            }
        }

        if (null == handler) {
            AppContext.getMsgCenter().send(newMsg);
        } else {
            handler.sendMessage(newMsg);
        }
    }

    /**
     * When no handler has the tag, findHandler returns null and sendMessage broadcasts to every
     * handler subscribed to what.
     */
    public static void sendByTag(String tag, int what, int arg1, int arg2, Object object) {
        ObserverHandler targetHandler = AppContext.getMsgCenter().findHandler(tag);
        sendMessage(targetHandler, what, arg1, arg2, object, 0);
    }
}
