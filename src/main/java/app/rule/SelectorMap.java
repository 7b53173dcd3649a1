/*
 * Keeps named selectors parsed from a JSON object and turns them into JSON values for a panel or a
 * page element. Both build methods resolve each selector through HtmlExtractor and expand the text
 * with the page controller when one is given. When the selector type is json, they parse the text
 * as a JSON object. An exception stops the loop, and the entries written so far are returned.
 */
package app.rule;

import app.bridge.system.HtmlExtractor;
import app.expression.PageController;
import app.feed.Panel;

import org.jsoup.nodes.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** Map of named selectors. */
public class SelectorMap {
    /**
     * A HashMap, so iteration order, and with it which keys are written before a failure, is not
     * fixed.
     */
    public HashMap<String, Selector> selectors = new HashMap<>();

    /** Parse selector map from JSON object */
    public static SelectorMap fromJson(JSONObject json) {
        if (json == null) return null;
        SelectorMap map = new SelectorMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            Selector selector = Selector.fromValue(value);
            // Values that are not strings, numbers or objects are dropped.
            if (selector != null) map.selectors.put(key, selector);
        }
        return map;
    }

    /** Build extras JSONObject from selector map (no item context). */
    public static JSONObject buildExtras(Panel panel, SelectorMap selectorMap, PageController ctrl) {
        // Writes into the panel's own extras object when it has one, so the panel is changed in
        // place; selectorMap and panel must not be null.
        JSONObject extras = panel.extras != null ? panel.extras : new JSONObject();

        HashMap<String, Selector> sm = selectorMap.selectors;
        try {
            for (Map.Entry<String, Selector> entry : sm.entrySet()) {
                String key = entry.getKey();
                Selector sel = entry.getValue();
                String value = HtmlExtractor.resolveSelf(panel,sel,ctrl);

                if (value != null && ctrl != null) {
                    value = ctrl.expandText(ctrl.resolveString(value));
                }
               if (value != null && sel!=null && "json".equals(sel.type)){
                   extras.put(key, new JSONObject(value));
               }else {
                   // A null value passed to JSONObject.put removes the key, so an unresolved
                   // selector clears any earlier extras entry of that name.
                   extras.put(key, value);
               }
            }
        } catch (Exception ignore) { }
        return extras;
    }

    /** Build values JSONObject from selector map for an element */
    public static JSONObject buildValues(Element root, SelectorMap selectorMap, PageController ctrl, Panel item, int index) {
        // Unlike buildExtras, a null map or root gives null, and the result is always a fresh
        // object.
        if (selectorMap == null || root == null) return null;
        JSONObject values = new JSONObject();

        HashMap<String, Selector> sm = selectorMap.selectors;
        try {
            for (Map.Entry<String, Selector> entry : sm.entrySet()) {
                String key = entry.getKey();
                Selector sel = entry.getValue();

                String value = HtmlExtractor.extractValue(root,sel,ctrl,item,index);

                if (value != null && ctrl != null) {
                    value = ctrl.expandText(ctrl.resolveString(value));
                }
                if (value != null && sel!=null && "json".equals(sel.type)){
                    values.put(key, new JSONObject(value));
                }else {
                    values.put(key, value);
                }
            }
        } catch (Exception ignore) { }
        return values;
    }

    /** Parse selector map from JSON */
    public static SelectorMap parse(JSONObject json) { return fromJson(json); }

    /** Convert selector map to JSON object */
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // resolveValue keeps literal selectors as plain strings, so fromJson reads this output
            // back into the same map.
            for (HashMap.Entry<String, Selector> entry : selectors.entrySet()) {
                json.put(entry.getKey(), entry.getValue().resolveValue());
            }
        } catch (org.json.JSONException ignore) { }
        return json;
    }

    /** String representation */
    @Override
    public String toString() { return toJson().toString(); }
}
