/*
 * Describes where one field value comes from. It is either a literal value taken from a JSON
 * string or number, or an object whose selector, fun, param, regex, replace and type keys are kept
 * as strings. fromValue picks the form, toJson writes only the object keys, and resolveValue
 * returns whichever form the selector holds.
 */
package app.rule;

import org.json.JSONObject;

public class Selector {
    public String selector;
    public String fun;
    public String param;
    public String regex;
    public String replace;
    public String type;
    public String value;

    /** Parse selector value: supports string or object  */
    public static Selector fromValue(Object obj) {
        if (obj instanceof JSONObject) {
            return parse((JSONObject) obj);
        }else if(obj instanceof String){
            Selector sel = new Selector();
            sel.value = (String) obj;
            return sel;
        }else if(obj instanceof Number){
            Selector sel = new Selector();
            // Numbers keep their Java text form, so 3 gives 3 and 1.5 gives 1.5.
            sel.value = String.valueOf((Number) obj);
            return sel;
        }
        // Booleans, arrays and JSON null give null, so the field is left unset.
        return null;
    }

    /** Parse selector from object */
    public static Selector fromJson(JSONObject json) {
        if (json == null) return null;
        Selector sel = new Selector();
        sel.selector = json.optString("selector", null);
        sel.fun = json.optString("fun", null);
        sel.param = json.optString("param", null);
        sel.regex = json.optString("regex", null);
        sel.replace = json.optString("replace", null);
        sel.type = json.optString("type", null);
        return sel;
    }


    /** Parse selector from JSON object */
    public static Selector parse(JSONObject json) {
        Selector sel = fromJson(json);
        return sel;
    }

    /** Convert selector to JSON object */
    public org.json.JSONObject toJson() {
        // value is not written, so a literal-only selector serializes to an empty object;
        // resolveValue keeps literals.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            if (this.selector != null) json.put("selector", this.selector);
            if (this.fun != null) json.put("fun", this.fun);
            if (this.param != null) json.put("param", this.param);
            if (this.regex != null) json.put("regex", this.regex);
            if (this.replace != null) json.put("replace", this.replace);
            if (this.type != null) json.put("type", this.type);
        } catch (org.json.JSONException ignore) { }
        return json;
    }

    public Object resolveValue() {
        // A literal wins over the object keys when both are set.
        if(this.value != null) return this.value;
        return this.toJson();
    }

    /** String representation */
    @Override
    public String toString() { return toJson().toString(); }
}
