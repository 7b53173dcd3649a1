/*
 * Hands two app configuration objects to JavaScript synchronously; the constructor's host and each
 * call's params are ignored.
 */
package com.raltarel.page.jssdk;

import android.webkit.JavascriptInterface;

import d.b.h.AppConfig;
import d.b.u.a.e.JsHost;

import org.json.JSONObject;

public class Config {

    public Config(JsHost host) {
    }

    @JavascriptInterface
    public JSONObject getAppAssetConfigSync(JSONObject params) {

        return AppConfig.a().b();
    }

    @JavascriptInterface
    public JSONObject getAppConfigSync(JSONObject params) {
        return AppConfig.d().b();
    }

}
