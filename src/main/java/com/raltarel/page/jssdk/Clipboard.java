/*
 * Exposes the system clipboard's plain text to JavaScript in the host page, reading and writing
 * through the ClipboardManager taken from the host's Context. Each read and write comes in a
 * callback form and a sync form, and the callback forms report failures with code 1005. Reads look
 * only at the first item of the primary clip.
 */
package com.raltarel.page.jssdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.registry.LoadListener;

import org.json.JSONObject;

public class Clipboard {

    public PageWeb host;

    public Clipboard(PageWeb host) {
        this.host = host;
    }

    @JavascriptInterface
    public void getClipboardData(JSONObject param, LoadListener<String> callback) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) host.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipboardData = clipboardManager.getPrimaryClip();
            // Stays empty, not null, when there is no clip, no items, or no text on the first
            // item, so an empty clipboard is a normal result rather than a failure.
            String result = "";
            if (clipboardData != null && clipboardData.getItemCount() > 0) {
                ClipData.Item item = clipboardData.getItemAt(0);
                if (item != null && item.getText() != null) {
                    result = item.getText().toString();
                }
            }
            callback.onResult(result);
        } catch (Throwable e) {
            // Any exception, including a missing clipboard service, goes to onFailure with code
            // 1005 and the message instead of escaping to the JavaScript bridge.
            callback.onFailure(1005, e.getMessage());
        }
    }

    @JavascriptInterface
    public String getClipboardDataSync(JSONObject param) {
        String result = null;
        try {
            ClipboardManager clipboardManager = (ClipboardManager) host.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipboardData = clipboardManager.getPrimaryClip();
            result = "";
            if (clipboardData != null && clipboardData.getItemCount() > 0) {
                ClipData.Item item = clipboardData.getItemAt(0);
                if (item != null && item.getText() != null) {
                    result = item.getText().toString();
                }
            }
        } catch (Throwable e) {
            // Null here is how sync callers tell a failure apart from an empty clipboard, which
            // returns "".
            result = null;
        }

        return result;
    }

    @JavascriptInterface
    public void setClipboardData(JSONObject param, LoadListener<Boolean> callback) {
        try {
            // A missing "data" key falls back to null and is rejected, but an empty string passes
            // and is written.
            String data = param.optString("data", null);
            if (null == data) {
                callback.onFailure(1005, "param null");
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) host.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has no label and replaces whatever primary clip was there.
            ClipData clipData = ClipData.newPlainText(null, data);
            clipboardManager.setPrimaryClip(clipData);
            callback.onResult(true);
        } catch (Throwable e) {
            callback.onFailure(1005, e.getMessage());
        }
    }

    @JavascriptInterface
    public boolean setClipboardDataSync(JSONObject param) {
        try {
            String data = param.optString("data", null);
            if (null == data) {
                // False covers both a missing "data" key and an exception, so sync callers cannot
                // tell the two apart.
                return false;
            }
            ClipboardManager clipboardManager = (ClipboardManager) host.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, data);
            clipboardManager.setPrimaryClip(clipData);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

}
