/*
 * Tracks event names the page registers and holds outgoing messages until the page calls
 * dispatchStart. At that point flushPending sends each held message once and nulls the list.
 * returnValue routes replies from the page, on the main thread, to callbacks keyed by numeric id.
 * A callback can receive several replies and is removed after the one marked complete.
 */
package com.raltarel.page.jssdk;

import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.registry.ValueCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Internal {

    public PageWeb host;
    /**
     * A set, so adding the same name twice keeps one entry and a single removeEvent drops it.
     */
    public HashSet<String> eventNames = new HashSet<>();
    /**
     * Becomes null after flushPending, so code that adds to it later must check for null.
     */
    public ArrayList<Message2> pendingMessages = new ArrayList<>();
    public Map<Integer, ValueCallback2> callbacks = new HashMap<>();

    public Internal(PageWeb host) {
        this.host = host;
    }

    public static class Message2 {
        public String method;
        public String data;
        public int callbackId;

        /**
         * Produces {"method","callbackId","data"}. data is put as a Java String, so the page
         * receives it as a JSON string rather than a nested object.
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("method", method);
                json.put("callbackId", callbackId);
                json.put("data", this.data);
            } catch (JSONException e) {

            }
            return json.toString();
        }
    }

    /**
     * Synchronized and nulls the list afterwards, so a second call, or a concurrent one,
     * dispatches nothing.
     */
    public final synchronized void flushPending() {
        if (pendingMessages != null) {
            for (Message2 msg : pendingMessages) {
                dispatchMessage(msg);
            }
            pendingMessages = null;
        }
    }

    /**
     * Runs appara._handleMessage with the message JSON in the page and discards the result.
     */
    public final void dispatchMessage(Message2 msg) {
        host.evaluateScriptNoCallback(String.format("appara._handleMessage(%s)", msg.toString()));
    }


    @JavascriptInterface
    public void addEvent(Object arg) {
        String name = ((JSONObject) arg).optString("name");
        eventNames.add(name);
    }

    @JavascriptInterface
    public void dispatchStart(Object arg) {
        //dispatch all pending events
        flushPending();
    }

    @JavascriptInterface
    public void removeEvent(Object arg) {
        String name = ((JSONObject) arg).optString("name");
        eventNames.remove(name);
    }

    /**
     * getInt and getBoolean throw JSONException when id or complete is missing, before anything is
     * posted. A reply whose id has no callback, or whose callback was already removed, is dropped.
     */
    @JavascriptInterface
    public void returnValue(JSONObject arg) throws JSONException {
        final int id = arg.getInt("id");
        final boolean complete = arg.getBoolean("complete");
        final Object data = arg.opt("data");
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ValueCallback2 callback = callbacks.get(id);
                if (callback == null) {
                    return;
                }

                try {

                    callback.accept(data);
                } catch (Exception e) {

                }
                if (complete) {
                    callbacks.remove(id);
                }
            }
        });
    }
}
