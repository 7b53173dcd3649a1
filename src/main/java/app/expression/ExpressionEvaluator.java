/*
 * Evaluates expression strings for pages, items and text. evaluate sends expressions beginning
 * with "system" to SystemApi dispatch, and all others to the document, navigator or screen
 * handlers. evaluateItem compiles an expression with "item" bound. replacePlaceholders replaces
 * {system...} and {expr:...} tokens found in text.
 */
package app.expression;

import app.bridge.system.SystemApi;
import app.bridge.system.SystemApi.BrowserActions;
import app.bridge.system.SystemApi.ElementQuery;
import app.bridge.system.SystemApi.ScreenSize;
import app.feed.Panel;
import app.expr.engine.value.Script;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionEvaluator {
    public static Object evaluate(PageController panel, String expr) {
        if (expr.startsWith("system")) {
            return evaluateSystem(panel, expr);
        }
        return evaluateBrowserObject(panel, expr);
    }

    /**
     * Compiles expr with the variables "item" and "null" bound; on any exception the stack trace
     * is printed and null is returned.
     */
    public static Object evaluateItem(Panel item, String expr) {
        Object obj = null;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("item", item);
        hashMap.put("null", null);
        try {
            Script script = d.k.a.b.ExpressionEvaluator.compile(expr, hashMap);
            String message = "object:" + script.getValue();
            obj = script.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static String replacePlaceholders(String data) {
        if (data == null || data.length() == 0) {
            return data;
        }
        // Flag 32 is Pattern.DOTALL. The pattern matches the shortest brace-enclosed run without
        // whitespace, so in "a {expr:1} b" the token is "{expr:1}". Matching runs on the original
        // text while the replacements change data.
        Matcher matcher = Pattern.compile("\\{\\S+?\\}", 32).matcher(data);
        if (!matcher.find()) {
            return data;
        }
        String inner = matcher.group();
        String resolved = resolvePlaceholder(inner);
        if (resolved != null) {
            // String.replace swaps every occurrence, so a token that appears twice is replaced in
            // both places. Tokens that resolve to null stay as they are.
            data = data.replace(inner, resolved);
        }
        while (matcher.find()) {
            String inner2 = matcher.group();
            String resolved2 = resolvePlaceholder(inner2);
            if (resolved2 != null) {
                data = data.replace(inner2, resolved2);
            }
        }
        return data;
    }

    public static Object evaluateSystem(PageController panel, String expr) {
        SystemApi.ApiCall call = SystemApi.parseCallUrl(expr);
        return SystemApi.dispatch(panel, call);
    }

    @Deprecated
    public static String resolvePlaceholder(String placeholder) {
        if (placeholder == null || placeholder.length() == 0) {
            return null;
        }
        if (placeholder.startsWith("{system")) {
            return evaluateStringExpr(placeholder.substring(1, placeholder.length() - 1));
        }
        if (placeholder.startsWith("{expr:")) {
            // Concatenating with "" turns a null result into the text "null" rather than leaving
            // the token in place.
            return "" + evaluateItem(null, placeholder.substring(6, placeholder.length() - 1));
        }
        return null;
    }

    public static String evaluateToString(PageController panel, String expr) {
        Object result = SystemApi.dispatch(panel, SystemApi.parseCallUrl(expr));
        if (result != null) {
            return result.toString();
        }
        return null;
    }

    @Deprecated
    public static String evaluateStringExpr(String expr) {
        // Builds the call from the whole expression with no URL parsing, and dispatches it with a
        // null panel.
        SystemApi.ApiCall call = new SystemApi.ApiCall(expr, null, null);
        Object result = SystemApi.dispatch(null, call);
        if (result != null) {
            return result.toString();
        }
        return null;
    }

    public static Object evaluateBrowserObject(PageController panel, String expr) {
        SystemApi.ApiCall call = SystemApi.parseCallUrl(expr);
        // splitName sets module; any module other than document, navigator or screen yields null.
        call.splitName();
        if ("document".equals(call.module)) {
            return ElementQuery.dispatch(panel, call);
        }
        if ("navigator".equals(call.module)) {
            return BrowserActions.dispatch(panel, call);
        }
        if ("screen".equals(call.module)) {
            return ScreenSize.getScreenSize(panel, call);
        }
        return null;
    }
}
