/*
 * Loads a JSON page config, whose URL arrives as the "config" argument, in two passes and turns
 * each into display data. A single-thread executor first reads the cached copy under the app's
 * pageconfig folder, or fetches and caches it, passes it to buildData and posts the result as
 * message 1000. A fixed pool then fetches again and, only when the fetched "version" is higher,
 * rewrites the cache and posts message 1001. The handler hands both results to the subclass's
 * updateUI.
 */
package com.raltarel.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.common.FileUtils;
import app.common.ResourceRequest;
import app.core.AppContext;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigFragment extends Fragment {
   /**
    * Created without a Looper argument, so it posts to the looper of the thread that constructs
    * the fragment. Codes 1000 (cached config) and 1001 (newer remote config) reach updateUI with
    * the object buildData produced; other codes are ignored.
    */
   public Handler handler = new Handler() {

      public void handleMessage(Message msg) {
         switch (msg.what) {
            case 1000:
            case 1001:
               final String message = "updateUI source:" + msg.what;
               updateUI(msg.obj, msg.what);
               break;
         }
      }
   };

   /**
    * Taken from the "config" argument in onCreate. When it is null or empty, nothing is loaded.
    */
   public String configUrl;

   /**
    * Reads the file named by FileUtils.getFileName(url) in the pageconfig folder under the app
    * files dir. If that file is absent or fails to parse, the bytes from
    * ResourceRequest.fetchCached are parsed, and they are written to the file only after parsing
    * succeeds. Returns null when neither source yields valid JSON.
    */
   public static JSONObject loadCachedConfig(Context context, String url) {
      File configFolder = new File(context.getFilesDir(), "pageconfig");
      if (!configFolder.exists()) {
         configFolder.mkdir();
      }
      JSONObject json = null;
      String configFile = FileUtils.getFileName(url);
      File file = new File(configFolder, configFile);
      if (file.exists()) {
         String jsonText = FileUtils.readText(file, "UTF-8");
         try {
            json = new JSONObject(jsonText);
         } catch (JSONException e) {
            json = null;
         }
      }
      if (json == null) {
         byte[] data = ResourceRequest.fetchCached(url);
         if (data != null && data.length > 0) {
            try {
               json = new JSONObject(new String(data, "UTF-8"));
               FileUtils.writeBytes(file, data);
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
         }
      }
      return json;
   }

   /**
    * Checks for a newer config only when a local copy is known: a null jobject or an absent cache
    * file returns null. The fetched JSON replaces the file and is returned only when its "version"
    * exceeds the local one, with a missing version read as 0. For example, local 3 with fetched 4
    * writes and returns the new JSON, while fetched 3 returns null.
    */
   public static JSONObject updateCachedConfig(Context context, String url, JSONObject jobject) {
      JSONObject json = null;
      if (jobject == null) {
         return null;
      }
      File configFolder = new File(context.getFilesDir(), "pageconfig");
      if (!configFolder.exists()) {
         configFolder.mkdir();
      }
      String configFile = FileUtils.getFileName(url);
      File file = new File(configFolder, configFile);
      if (file.exists()) {
         byte[] data = ResourceRequest.fetchCached(url);
         if (data != null && data.length > 0) {
            try {
               json = new JSONObject(new String(data, "UTF-8"));
   
               int localVersion = jobject.optInt("version");
               int newVersion = json.optInt("version");
               boolean newer = newVersion > localVersion;
               if (newer) {
                  FileUtils.writeBytes(file, data);
               } else {
                  json = null;
               }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
         }
      }
      return json;
   }

   public abstract Object buildData(Context context, JSONObject content, int msg);

   public abstract void updateUI(Object data, int source);

   public boolean shouldLoadConfig() {
      return true;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (shouldLoadConfig()) {
         Bundle args = getArguments();
         // Without a "config" argument, configUrl stays null and onViewCreated loads nothing.
         if (args != null && args.containsKey("config")) {
            String text = args.getString("config");
            configUrl = text;

         }
      }
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Requires context to be set through attachContext, because loadCachedConfig reads its files
      // dir. buildData runs on the background thread, also with null content when no config is
      // found, and only its result goes to the handler. Message 1000 is queued before the remote
      // check is submitted, so the cached result reaches updateUI before any 1001 result.
      if (shouldLoadConfig() && configUrl != null && configUrl.length() != 0) {
         AppContext.getSingleThreadExecutor().execute(new Runnable() {

            public void run() {
               final JSONObject localContent = ConfigFragment.loadCachedConfig(ConfigFragment.this.context, configUrl);
               handler.obtainMessage(1000, buildData(ConfigFragment.this.context, localContent, 1000)).sendToTarget();

               AppContext.getFixedThreadPool().execute(new Runnable() {

                  public void run() {
                     JSONObject remoteContent = ConfigFragment.updateCachedConfig(ConfigFragment.this.context, configUrl,
                           localContent);
                     if (remoteContent != null) {
                        handler.obtainMessage(1001, buildData(ConfigFragment.this.context, remoteContent, 1001)).sendToTarget();
                     }
                  }
               });
            }
         });
      }
   }

}
