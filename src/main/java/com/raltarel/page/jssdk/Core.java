/*
 * Bridges JavaScript calls from a web page to native API objects. The constructor instantiates
 * every registry class that has a PageWeb constructor and stores it under its lowercased simple
 * name. call splits a dotted name into namespace and method, finds an @JavascriptInterface method
 * on that object and invokes it with the parsed JSON. Sync methods return data in the reply, while
 * async ones get a LoadListener whose outcome is sent later as script that calls and deletes
 * entries in the page's appara._cb table. Errors come back as JSON codes 1001 to 1005, not as
 * exceptions.
 */
package com.raltarel.page.jssdk;

import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.core.common.ResultJson;
import app.registry.ClassRegistry;
import app.registry.LoadListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Core {

    public PageWeb webView;
    /**
     * Lowercased simple class name to instance, e.g. a class Device is reached as "device".
     */
    public Map<String, Object> namespaces;

    public Core(PageWeb webView) {
        this.webView = webView;
        this.namespaces = new HashMap<String, Object>();

        registerApis(webView);
    }

    public final void registerApis(PageWeb webView) {
        Iterator<Class<?>> iter = ClassRegistry.getInstance().getClasses().iterator();
        while (iter.hasNext()) {
            Class cls = iter.next();
            try {
                Constructor constructor = cls.getDeclaredConstructor(PageWeb.class);
                Object instance = constructor.newInstance(webView);
                // Classes without a PageWeb constructor, or whose constructor throws, are skipped
                // silently; a later class with the same lowercased name replaces an earlier one.
                namespaces.put(cls.getSimpleName().toLowerCase(), instance);
            } catch (Throwable e) {
            }
        }
    }

    public final void callbackWithCode(final String callbackCode, int code, String msg, String successCode, String progressCode) {
        if (callbackCode == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", code);
            jsonObj.put("msg", msg);

            // For id "f1" this builds appara._cb["f1"]({...});delete appara._cb["f1"] and then
            // deletes the success and progress ids, so once one outcome fires none of the
            // request's callbacks remain.
            String jsAction = String.format("%s(%s);", callbackRef(callbackCode), jsonObj);
            jsAction += "delete " + callbackRef(callbackCode);
            if (successCode != null) {
                jsAction += ";delete " + callbackRef(successCode);
            }
            if (progressCode != null) {
                jsAction += ";delete " + callbackRef(progressCode);
            }
            webView.evaluateScriptNoCallback(jsAction);
        } catch (Exception e) {
        }
    }

    public final void callbackWithData(final String callbackCode, Object data, String failCode, String progressCode) {
        if (callbackCode == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", 0);
            // The page callback gets only the data value, read back out of this object with .data
            // in the script.
            jsonObj.put("data", data);

            String jsAction = String.format("%s(%s.data);", callbackRef(callbackCode), jsonObj);
            jsAction += "delete " + callbackRef(callbackCode);
            if (failCode != null) {
                jsAction += ";delete " + callbackRef(failCode);
            }
            if (progressCode != null) {
                jsAction += ";delete " + callbackRef(progressCode);
            }

            webView.evaluateScriptNoCallback(jsAction);
        } catch (Exception e) {
        }
    }

    private static String callbackRef(String code) {
        // JSONObject.quote makes the id a quoted, escaped JavaScript string literal.
        return "appara._cb[" + JSONObject.quote(code) + "]";
    }

    public static String[] splitName(String name) {
        String api = "";
        String method = name;

        // Splits at the last dot: "a.b.c" gives ["a.b", "c"], and a name without a dot gives an
        // empty namespace with the whole name as method.
        int index = name.lastIndexOf('.');
        if (index != -1) {
            api = name.substring(0, index);
            method = name.substring(index + 1);
        }

        return new String[]{api, method};
    }

    @JavascriptInterface
    public String call(String name, String json) {
        // 1. 检查命名空间，获取API对象
        String[] fullName = splitName(name.trim());
        Object api = namespaces.get(fullName[0]);

        if (api == null) {
            ResultJson result = new ResultJson();
            result.safePut("code", 1002);
            result.safePut("msg", "JS SDK Invalid Namespace");
            return result.toString();
        }

        // 2. 检查方法名，获取方法对象
        String methodName = fullName[1];
        JSONObject param;
        String successCode;
        String failCode;
        String progressCode;
        try {
            param = new JSONObject(json);
            // Missing callback keys leave these null, and the callback helpers then return without
            // running script.
            successCode = param.optString("success", null);
            failCode = param.optString("fail", null);
            progressCode = param.optString("progress", null);

        } catch (JSONException e) {
            ResultJson result = new ResultJson();
            result.safePut("code", 1001);
            result.safePut("msg", "JS SDK Invalid Parameter, Not JSON object");
            return result.toString();
        }
        Method method = null;
        boolean isAsync = true;
        Class cls = api.getClass();
        try {
            // The async form (JSONObject, LoadListener) is tried first and the one-argument sync
            // form only if it is absent. getDeclaredMethod finds only methods declared on the
            // class itself.
            method = cls.getDeclaredMethod(methodName, JSONObject.class, LoadListener.class);
        } catch (Exception e) {
        }

        try {
            if (method == null) {
                isAsync = false;
                method = cls.getDeclaredMethod(methodName, JSONObject.class);
            }
        } catch (Exception e) {
        }

        if (method == null) {
            ResultJson result = new ResultJson();
            result.safePut("code", 1003);
            result.safePut("msg", "JS SDK Invalid Method, Not find method " + methodName);
            return result.toString();
        }
        // A matching name and signature are not enough; the method must also carry
        // @JavascriptInterface.
        JavascriptInterface annotation = method.getAnnotation(JavascriptInterface.class);
        if (annotation == null) {
            ResultJson result = new ResultJson();
            result.safePut("code", 1004);
            result.safePut("msg", "JS SDK Invalid Method, No JavascriptInterface annotation");
            return result.toString();
        }
        method.setAccessible(true);
        try {
            if (isAsync) {
                method.invoke(api, param, new LoadListener() {
                    @Override
                    public void onResult(Object result) {
                        callbackWithData(successCode, result, failCode, progressCode);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callbackWithCode(failCode, code, msg, successCode, progressCode);
                    }
                });

                // Async calls reply with code 0 at once; the real result or failure reaches the
                // page later through the listener.
                JSONObject result = new ResultJson();
                result.put("code", 0);
                return result.toString();
            } else {
                Object data = method.invoke(api, param);
                JSONObject result = new ResultJson();
                result.put("code", 0);
                result.put("data", data);
                return result.toString();
            }
        } catch (Throwable e) {
            ResultJson result = new ResultJson();
            result.safePut("code", 1005);
            // Reflection wraps a method's own exception in InvocationTargetException, so the
            // cause's message is used when present.
            Throwable cause = e.getCause();
            if (cause != null) {
                result.safePut("msg", "JS SDK Call API exception, " + cause.getMessage());
            } else {
                result.safePut("msg", "JS SDK Call API exception, " + e.getMessage());
            }
            return result.toString();
        }

    }
}
