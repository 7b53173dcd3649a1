package app.common;

import java.util.HashMap;

/**
 * Objects kept in memory under a key, for handing them between pages by that key.
 */
public class DataStore {

    public static final HashMap<String, Object> objects = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public static synchronized Object get(String key) {
        return objects.get(key);
    }

    /**
     * Stores the object under a new key and returns that key, which goes into page arguments in
     * its place.
     */
    public static synchronized String toJson(Object value) {
        String key = "data_" + System.identityHashCode(value) + "_" + objects.size();
        objects.put(key, value);
        return key;
    }
}
