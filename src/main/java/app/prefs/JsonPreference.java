/*
 * Keeps a key-value store as one JSONObject in memory, loaded in the background from a JSON file
 * and rewritten in full after changes. The constructor queues the load on a single-thread
 * executor, and every read and write holds the object's monitor and waits in awaitLoaded until the
 * loader sets loaded and calls notifyAll. Each save copies the top-level data into a Saver and
 * queues it on the same executor, so saves run one after another and after the load has set
 * filePath. Writes go through a .tmp and .old pair, so a save that stops partway still leaves a
 * readable copy.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.common.Preferences;
import app.core.AppContext;
import app.netcache.asset.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPreference implements Preferences {
    public String fileName;
    public String filePath;
    public JSONObject data;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read and written under the object's monitor; awaitLoaded loops on it.
     */
    public boolean loaded = false;
    public Object lock = new Object();

    public JsonPreference(String fileName, boolean flag, String oldVersionName) {
        this.loaded = false;
        this.fileName = fileName;
        // Returns at once; the first accessor call is what blocks until loading ends.
        loadAsync(oldVersionName);
    }

    public final String convertKey(String key) {
        return key;
    }

    public final void loadAsync(final String oldVersionName) {
        synchronized(this) {
            this.loaded = false;
        }

        this.executor.execute(new Runnable() {
            public void run() {
                // Holding the monitor for the whole read keeps accessors out until data is ready;
                // threads already waiting are inside wait(), which releases the monitor, so the
                // loader can enter.
                synchronized(JsonPreference.this) {
                    FileInputStream ins = null;
                    ByteArrayOutputStream bos = null;

                    try {
                        // filePath is first assigned here, and Saver.writeFile relies on it; saves
                        // queued after this task run after it on the single worker thread.
                        filePath = ToastUtil.getFilePath(AppContext.getContext(), fileName);

                        // fall back to the temp or backup file left by an interrupted write
                        File file = new File(filePath);
                        if(!file.exists()) {
                            file = new File(filePath + ".tmp");
                        }
                        // A missing main file with a .tmp present means a save stopped between its
                        // renames, and that .tmp holds the newer content, so it is preferred over
                        // .old.
                        if(!file.exists()) {
                            file = new File(filePath + ".old");
                        }
                        if(file.exists()) {
                            ins = new FileInputStream(file);
                            byte[] buffer = new byte[4096];
                            bos = new ByteArrayOutputStream();
                            int n;
                            while((n = ins.read(buffer))> 0) {
                                bos.write(buffer, 0, n);
                            }
                            // read returns -1 at end of stream, ending the loop; the bytes are
                            // decoded with the platform default charset, the same one writeFile
                            // encodes with.
                            String content = new String(bos.toByteArray());
                            // An empty file gives an empty object instead of a JSONException.
                            if(!TextUtils.isEmpty(content)) {
                                data = new JSONObject(content);
                            } else {
                                data = new JSONObject();
                            }
                        } else {
                            data = new JSONObject();
                        }

                    } catch (Exception e) {
                        // Unreadable or malformed content is only logged; data keeps its earlier
                        // value (null on a first load), and the finally block then replaces null
                        // with an empty object.
                        Log.e("JsonPreference", "get preference file error", e);
                    } finally {
                        if(ins != null) {
                            try {
                                ins.close();
                            } catch (Exception e) {
                            }
                        }
                        if(bos != null) {
                            try {
                                bos.close();
                            } catch (Exception e) {
                            }
                        }

                        if(data == null) {
                            data = new JSONObject();
                        }
                        // Migration runs while the monitor is still held and before loaded is set,
                        // so no accessor sees data without the copied values.
                        transformOldData(oldVersionName);

                        loaded = true;

                        // Wakes every thread blocked in awaitLoaded; each rechecks loaded before
                        // returning.
                        JsonPreference.this.notifyAll();
                    }
                }
            }
        });

    }

    // copies the old SharedPreferences values into the JSON data once
    public final void transformOldData(String oldVersionName) {
        boolean retVal;
        try {
            if (TextUtils.isEmpty(oldVersionName)) {
                return;
            }
            // The transform_old_data marker is saved with the data, so the copy happens once per
            // file; a stored false still lets it run.
            if(data.has("transform_old_data")) {
                retVal = data.getBoolean("transform_old_data");
            } else {
                retVal = false;
            }
            if(retVal) {
                return;
            }

            SharedPreferences oldVersionFile = AppContext.getContext().getSharedPreferences(oldVersionName, Context.MODE_PRIVATE);
            Map<String, ?> sharedPreferencesContent = oldVersionFile.getAll();

            // With no old values no marker is written, so this check repeats on each load.
            if (sharedPreferencesContent == null || sharedPreferencesContent.isEmpty()) {
                return;
            }

            String convertedKey;
            for (Map.Entry<String, ?> entry : sharedPreferencesContent.entrySet()) {
                convertedKey = convertKey(entry.getKey());
                Object convertedValue = entry.getValue();

                // convertKey returns its argument unchanged, so keys and string values are copied
                // as they are.
                if (convertedValue != null && convertedValue instanceof String) {
                    convertedValue = convertKey(convertedValue.toString());
                }

                data.put(convertedKey, convertedValue);
            }

            data.put("transform_old_data", true);

            // Built on the loader thread inside the monitor; its write is queued behind this load
            // task.
            Saver saver = new Saver();
            saver.commitAsync();

        } catch (Exception e) {
            Log.e("JsonPreference", "transform old data failed", e);
        }
    }

    /**
     * JSONObject.getInt also accepts other numbers and numeric strings, truncating doubles, so a
     * stored 2.9 gives 2; anything it cannot read as an int is logged and defVal returned.
     */
    public int getInt(String key, int defVal) {
        synchronized(this) {
            awaitLoaded();
            try {
                boolean has = this.data.has(key);
                return !has?defVal:this.data.getInt(key);
            } catch (Exception e) {
                Log.e("JsonPreference", "get int exception", e);
                return defVal;
            }
        }
    }

    public String getString(String key, String defVal) {
        synchronized(this) {
            this.awaitLoaded();

            String result;
            try {
                String value = this.data.has(key)?this.data.getString(key):defVal;
                return value;
            } catch (Exception e) {
                Log.e("JsonPreference", "get string exception, return default value", e);
                result = defVal;
            }

            return result;
        }
    }

    /**
     * Must be called while holding this object's monitor, since wait() requires it. An interrupt
     * is logged and the wait resumes, so the method returns only once loaded is true.
     */
    public final void awaitLoaded() {
        while(!this.loaded) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Skips both the change and the save when the key already holds an equal string. A null val
     * removes the key; with persist false the change lives only in memory until a later save
     * writes the whole object.
     */
    public void putString(String key, String val, boolean persist) {
        synchronized(this) {
            this.awaitLoaded();

            try {
                if(this.data.has(key) && this.data.getString(key).equals(val)) {
                    return;
                }

                this.data.put(key, val);
                if(persist) {
                    (new JsonPreference.Saver()).commitAsync();
                }
            } catch (Exception e) {
                Log.e("JsonPreference", "put string exception", e);
            }

        }
    }

    public void putStringAndCommit(String key, String val) {
        this.putString(key, val, true);
    }

    public boolean getBoolean(String key, boolean defVal) {
        synchronized(this) {
            this.awaitLoaded();

            boolean result;
            try {
                boolean value = this.data.has(key)?this.data.getBoolean(key):defVal;
                return value;
            } catch (Exception e) {
                Log.e("JsonPreference", "get boolean exception", e);
                result = defVal;
            }

            return result;
        }
    }



    /**
     * Stores one value and queues a save of the whole object. A null value removes the key.
     */
    public final boolean put(String key, Object val) {
        synchronized(this) {
            this.awaitLoaded();
            try {
                // Every call queues a full-file save, even when the value is unchanged.
                this.data.put(key, val);
                (new JsonPreference.Saver()).commitAsync();
                return true;
            } catch (Exception e) {
                // JSONObject.put rejects, for example, a NaN or infinite number; nothing is stored
                // and false is returned.
                Log.e("JsonPreference", "put exception", e);
                return false;
            }
        }
    }

    /**
     * Returns the stored object itself, or null when absent; changing a returned JSONObject or
     * JSONArray alters data without queuing a save.
     */
    public Object get(String key) {
        synchronized(this) {
            this.awaitLoaded();
            return this.data.opt(key);
        }
    }

    /**
     * Queues a save of the current data; true only means it was queued.
     */
    public boolean commit() {
        synchronized(this) {
            this.awaitLoaded();
            (new JsonPreference.Saver()).commitAsync();
            return true;
        }
    }

    public boolean putString(String key, String v) {
        return put(key, v);
    }

    /**
     * Widened to double before storing, so 1.1f is kept as 1.100000023841858.
     */
    public boolean putFloat(String key, float v) {
        return put(key, (double) v);
    }

    public boolean putLong(String key, long v) {
        return put(key, v);
    }

    public boolean putInt(String key, int v) {
        return put(key, v);
    }

    public boolean putBoolean(String key, boolean v) {
        return put(key, v);
    }

    public boolean putFlag(String key, boolean v) {
        return put(key, v);
    }

    public boolean putArray(String key, JSONArray v) {
        return put(key, v);
    }

    public boolean putObject(String key, JSONObject v) {
        return put(key, v);
    }

    /**
     * null when the key is absent or holds another type.
     */
    public JSONArray getArray(String key) {
        Object v = get(key);
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    public JSONObject getObject(String key) {
        Object v = get(key);
        return v instanceof JSONObject ? (JSONObject) v : null;
    }

    /**
     * Returns the previous value or null; removal goes through put with null, which also queues a
     * save.
     */
    public Object remove(String key) {
        Object v = get(key);
        put(key, null);
        return v;
    }

    /**
     * Returns a copy, so callers can iterate it while other threads change data.
     */
    public Set<String> keySet() {
        Set<String> keys = new HashSet<String>();
        synchronized(this) {
            this.awaitLoaded();
            Iterator<String> it = this.data.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        }
        return keys;
    }


    /**
     * Captures data when constructed and writes that capture later on the executor thread.
     */
    public class Saver {
        public JSONObject snapshot = null;

        // copies the current data so the write works on a stable snapshot
        public Saver() {
            try {
                if(data == null) {
                    this.snapshot = new JSONObject();
                } else {
                    // Only top-level names are copied, so nested objects and arrays stay shared
                    // with data. For an empty object names() returns null, the length call throws,
                    // and the catch uses data itself as the snapshot.
                    JSONArray keys = data.names();
                    String[] names = new String[keys.length()];

                    for(int i = 0; i < keys.length(); ++i) {
                        names[i] = keys.getString(i);
                    }

                    this.snapshot = new JSONObject(data, names);
                }
            } catch (Exception e) {
                this.snapshot = data;
            }

        }

        /**
         * Runs on the shared executor, behind the load and any earlier saves.
         */
        public void commitAsync() {
            executor.execute(new Runnable() {
                public void run() {
                    Saver.this.writeFile();
                }
            });
        }

        // writes to a temp file first, then swaps it in, keeping the previous file as .old meanwhile
        public final void writeFile() {
            // Uses lock instead of the object's monitor, so accessors are not held up while the
            // file is written.
            synchronized(lock) {
                FileOutputStream fos = null;

                try {
                    String content = this.snapshot == null?"":this.snapshot.toString();
                    File tmpFile = new File(filePath + ".tmp");

                    File dir = new File(AppContext.getContext().getFilesDir().getAbsolutePath());
                    if(!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A leftover .tmp from a stopped write is discarded first.
                    if(tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    tmpFile.createNewFile();
                    fos = new FileOutputStream(tmpFile);
                    // Encoded with the platform default charset, which the loader uses to decode.
                    fos.write(content.getBytes());
                    fos.flush();

                    File file = new File(filePath);
                    File file2 = new File(filePath + ".old");
                    // If the process stops after this rename, the loader finds no main file and
                    // reads the complete .tmp.
                    if(file.exists()) {
                        file.renameTo(file2);
                    }
                    tmpFile.renameTo(file);
                    // The .old copy is removed only after the new file is in place.
                    if(file2.exists()) {
                        file2.delete();
                    }

                } catch (Exception e) {
                    Log.e("JsonPreference", "write to file error", e);
                } finally {
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }

                }

            }
        }
    }
}
