package app.bridge.system;

import app.expression.ExpressionEvaluator;
import app.expression.PageController;

/**
 * Runs an extracted "api:" value (document, navigator or screen call) against the page's
 * controller and gives its result as text, or null when the call gives nothing.
 */
public class ScriptEvaluator {

    public static String evaluate(String script, String baseUri, PageController controller) {
        if (script.startsWith("api:")) {
            script = script.substring(4);
        }
        Object value = ExpressionEvaluator.evaluate(controller, script);
        return value != null ? value.toString() : null;
    }
}
