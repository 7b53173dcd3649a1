/*
 * Declares a string-keyed settings store. It has typed put methods, each returning a boolean, and
 * typed getters, where getString, getInt and getBoolean take a default. JSON arrays and objects
 * are stored as values. There is also removal, raw lookup through get, and a keySet listing.
 * commit is declared apart from the puts.
 */
package app.common;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Preferences {
    boolean commit();

    boolean putFloat(String s, float v);

    boolean putLong(String s, long v);

    boolean putString(String s, String v);

    boolean putArray(String s, JSONArray v);

    boolean putObject(String s, JSONObject v);

    boolean putBoolean(String s, boolean v);

    String getString(String s, String def);

    JSONArray getArray(String s);

    JSONObject getObject(String s);

    int getInt(String s, int def);

    boolean getBoolean(String s, boolean def);

    boolean putInt(String s, int v);

    boolean putFlag(String s, boolean v);

    Object remove(String s);

    Object get(String s);

    Set<String> keySet();
}
