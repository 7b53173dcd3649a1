/*
 * Converts between org.json JSONObject and Android Bundle in both directions, and turns a
 * positional argument list into a JSONObject keyed "arg0", "arg1" and so on. A null input yields
 * an empty result: a new Bundle or JSONObject, or for argsToJson the shared EMPTY_JSON instance.
 */
package app.common;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class JsonBundleUtils {
    /**
     * Returned by argsToJson for a null list; it is mutable, so anything put into it is seen by
     * every later caller that gets it.
     */
    public static final JSONObject EMPTY_JSON = new JSONObject();


    /**
     * 将json数据转化为Bundle
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }

        // Boolean, Integer, Long, Float and Double keep their Bundle types; everything else,
        // nested objects, arrays and JSONObject.NULL included, is stored via toString, so
        // {"a":{"b":1}} puts the text {"b":1} under "a" and an explicit null becomes "null".
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            String val = "";
            if (value instanceof String) {
                val = (String) value;
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
                continue;
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
                continue;
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
                continue;
            } else if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
                continue;
            } else if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
                continue;
            } else if (value == null) {
                val = null;
            } else {
                val = value.toString();
            }
            if (val != null) {
                bundle.putString(key, val);
            }
        }
        return bundle;
    }

    /**
     * 将bundle数据转化为json
     */
    public static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        Set<String> keys = bundle.keySet();
        try {
            for (String key : keys) {
                // A failing put, e.g. org.json refusing a NaN double, ends the loop; keys copied
                // before it are kept.
                json.put(key, bundle.get(key));
            }
        } catch (Exception e) {

        }
        return json;
    }


    /**
     * Each element goes under "arg" plus its index, so ["x", 5] gives {"arg0":"x","arg1":5}; a
     * null element removes its key in org.json, leaving a gap in the numbering.
     */
    public static JSONObject argsToJson(List<Object> args) {
        if (args == null) {
            return EMPTY_JSON;
        }
        JSONObject json = new JSONObject();
        if (args == null) {
            return json;
        }
        try {
            int i = 0;
            for (Object arg : args) {
                json.put("arg" + i, arg);
                i++;
            }
        } catch (Exception e) {

        }
        return json;
    }
}
