package app.common.cache;

import java.util.HashMap;

/**
 * Response bodies kept in memory by URL, each with the time it was stored.
 */
public class ResponseCache {

    public static class Entry {
        public final Object value;
        public final long time = System.currentTimeMillis();

        public Entry(Object value) {
            this.value = value;
        }
    }

    public final HashMap<String, Entry> entries = new HashMap<String, Entry>();

    public synchronized void put(String url, Entry entry) {
        entries.put(url, entry);
    }

    /**
     * The entry for url when it is at most maxAgeMs old, else null.
     */
    public synchronized Entry get(String url, long maxAgeMs) {
        Entry entry = entries.get(url);
        if (entry == null || System.currentTimeMillis() - entry.time > maxAgeMs) {
            return null;
        }
        return entry;
    }
}
