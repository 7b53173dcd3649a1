package app.bridge.system;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import app.browser.bookmark.BookmarkUtils;
import app.browser.bookmark.HistoryDatabase;
import app.browser.bookmark.SearchHistoryManager;
import app.browser.bookmark.ShortcutManager;
import app.browser.bookmark.ShortcutRepository;
import app.browser.bookmark.SiteRecordStore;
import app.browser.nav.BrowserPage;
import app.cell.helper.CellHelper;
import app.cell.helper.PageWeb;
import app.common.FileUtils;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.common.ResultCallback.ResultFuture;
import app.config.BrowserUtils;
import app.config.SiteManager;
import app.core.AppContext;
import app.core.MessageSender;
import org.jsoup.nodes.Element;
import app.download.task.DownloadManager;
import app.expression.LinkTarget;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;
import app.feed.Site;
import app.net2.NetClient;
import app.net2.NetClient.NetCallback;
import app.netcache.asset.AppEnv;
import app.netcache.asset.ClipboardUtils;
import app.netcache.asset.ConfigManager;
import app.netcache.asset.DeviceUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.pagestore.CustomPageStore;
import app.resources.AppResources;
import app.res2.StringRes;
import app.route.AppRouter;
import app.ui.widget.SnackbarUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//统一属性和方法的调用,通过url方式来调用本地方法
public class SystemApi {

  /**
   * One parsed call: a name, the positional arguments as a JSON array, and the query parameters as
   * a JSON object; module is filled only by splitName.
   */
  public static class ApiCall {
    public String module;
    public String name;
    public JSONArray params;
    public JSONObject searchParams;

    /**
     * Either argument container may be null; for example, a URL with no parentheses leaves params
     * null.
     */
    public ApiCall(String name, JSONArray params, JSONObject searchParams) {
      this.name = name;
      this.params = params;
      this.searchParams = searchParams;
    }

    /**
     * Combines the positional arguments and query parameters with a second object whose non-null
     * values win on duplicate keys. For example, built {arg0:"a"} merged with {arg0:"b", page:2}
     * gives {arg0:"b", page:2}.
     */
    public JSONObject mergeParams(JSONObject searchParams) {
      JSONObject params = buildParams();
      // When the given object is null, only the built parameters are returned; when those are
      // null, the given object itself is returned rather than a combined one.
      if (searchParams == null) return params;
      if (params == null) return searchParams;
      Iterator<String> it = searchParams.keys();
      try {
        while (it.hasNext()) {
          String key = it.next();
          Object value = searchParams.opt(key);
          // opt returns null only for absent keys, so a JSON null value is still copied over.
          if(value!=null) params.put(key, value);
        }
      } catch (Exception ex) {
      }
      return params;
    }

    /**
     * Keeps the first and last dot-separated segments, so "system.app.id" becomes module "system"
     * and name "id" and drops any middle segments. A name without a dot ends up in both fields.
     */
    public void splitName() {
      String[] parts = this.name.split("\\.");
      this.module = parts[0];
      this.name = parts[parts.length - 1];
    }

    /**
     * Writes every positional argument into the searchParams object itself under "arg" plus its
     * index, overwriting any query key with the same name. For example, params ["a",2] with query
     * {page:"1"} yield {page:"1", arg0:"a", arg1:2}. With no positional arguments, searchParams is
     * returned unchanged and may be null.
     */
    public JSONObject buildParams() {
      if (this.params == null) return this.searchParams;
      // Created on demand so that a URL with only parenthesised arguments still produces an object
      // to read from.
      if (this.searchParams == null) this.searchParams = new JSONObject();
      for (int i = 0; i < this.params.length(); i++) {
        try {
          searchParams.put("arg" + i, this.params.get(i));
          String key="arg" + i;
          Object value=this.params.get(i);
        } catch (JSONException ex) {
        }
      }
      // The same instance is returned on each call, so repeated calls give the same object and
      // write the same keys again.
      return this.searchParams;
    }

    /**
     * module is not included, so the JSON form shows only the fields set by the constructor.
     */
    public JSONObject toJsonObject() {
      JSONObject json = new JSONObject();
      try {
        json.put("name", this.name);
        json.put("params", this.params);
        json.put("searchParams", this.searchParams);
      } catch (JSONException ex) {
      }
      return json;
    }

    @Override
    public String toString() {
      return toJsonObject().toString();
    }
  }

  /**
   * Parses a bare call string with no scheme; its query values come from AppRouter.parseQuery as a
   * string map, and the name keeps its original separators.
   */
  public static ApiCall parseCallUrl(String url) {
    if (url == null || url.length() == 0) return null;
    // Searching for the query mark only after the last ')' keeps a '?' inside the argument list
    // from being taken as the start of the query.
    int index = url.lastIndexOf(")");
    if (index == -1) {
      index = url.lastIndexOf("?");
    } else {
      index = url.indexOf("?", index);
    }
    String searchPart = null;
    JSONObject searchParams = null;
    // A '?' at position 0 is not treated as a query, because the name before it would be empty.
    if (index > 0) {
      searchPart = url.substring(0, index);
      HashMap<String, String> params = AppRouter.parseQuery(url.substring(index));
      // Every query value ends up as a string, because the map holds strings.
      searchParams = new JSONObject(params);
      url = searchPart;
    }
    JSONArray params = null;
    if (url.endsWith(")")) {
      // The split happens at the first '(' only, so parentheses nested inside the arguments stay
      // part of the argument text.
      String[] parts = url.split("[(]", 2);
      url = parts[0];
      try {
        String part1 = parts[1];
        // The text between '(' and the final ')' is wrapped in brackets and parsed as a JSON
        // array, so f(1,"x") gives [1,"x"]. Argument text that is not valid JSON leaves params
        // null while the name is still returned.
        params = new JSONArray("[" + part1.substring(0, part1.length() - 1) + "]");
      } catch (JSONException ex) {
        params = null;
      }
    }
    return new ApiCall(url, params, searchParams);
  }

  public static ApiCall parseMethodUrl(String url) {
    if (url == null || url.length() == 0) return null;
    if (!url.startsWith("method://")) {
      return null;
    }
    url = url.substring(9);
    int index = url.lastIndexOf(")");
    if (index == -1) {
      index = url.lastIndexOf("?");
    } else {
      index = url.indexOf("?", index);
    }
    String searchPart = null;
    JSONObject searchParams = null;
    if (index > 0) {
      searchPart = url.substring(0, index);
      // The query is parsed straight into JSON here, unlike parseCallUrl, which goes through a
      // string map.
      searchParams = AppRouter.parseQueryToJson(url.substring(index));
      url = searchPart;
    }
    JSONArray params = null;
    if (url.endsWith(")")) {
      String[] parts = url.split("[(]", 2);
      url = parts[0];
      try {
        String part1 = parts[1];
        params = new JSONArray("[" + part1.substring(0, part1.length() - 1) + "]");
      } catch (JSONException ex) {
        params = null;
      }
    }
    // Slashes become dots, so "system/app/id" matches the "system.app.id" branch in dispatch.
    return new ApiCall(url.replace('/', '.'), params, searchParams);
  }

  public static class SearchEngineAdder{
    /**
     * Sets the home site's search engine from arg0 (URL, required), arg1 (title) and arg2 (cover).
     */
    public static boolean addSearchEngine(PageController dataloader, JSONObject json) {
      String url=json.optString("arg0");
      // optString without a fallback returns an empty string for a missing key, so the length test
      // is what rejects a missing URL.
      if(url==null || url.length()==0)return false;
      Site site= SiteManager.getHomeSite();
      if(site==null)return false;
      // With a null fallback, a missing title or cover stays null and its key is left out of the
      // stored object.
      String title=json.optString("arg1", null);
      String cover=json.optString("arg2", null);
      try {
        JSONObject search_engine=new JSONObject();
        search_engine.put("url",url);
        if(title!=null)search_engine.put("title",title);
        if(cover!=null)search_engine.put("cover",cover);
        // The engine is stored first and then broadcast with message code 58000300; if storing
        // throws, nothing is broadcast and false is returned.
        site.getConfig().putObject("search_engine",search_engine);
        MessageSender.sendToAll(58000300, 0, 0, search_engine);
        return true;
      }catch (Exception ex){
      }
      return false;
    }
  }

  public static class ImageSaver{
    /**
     * Saves the bytes behind the URL in arg0 as a new entry in the shared image collection and
     * returns whether the copy succeeded.
     */
    public static boolean saveImage( PageController dataloader, JSONObject json){
      String url=json.optString("arg0", null);
      if(url==null)return false;
      Context context= AppContext.getContext();
      try {
        // Empty or missing content returns false before any media entry is created.
        byte[] content = ResourceRequest.fetchCached(url);
        if(content==null || content.length==0)return false;
        // The row is inserted with no column values, so the media store supplies its own defaults.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // A null Uri throws here inside the try block, which ends in the catch and returns false.
        if(TextUtils.isEmpty(uri.toString()))return false;
        OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
        boolean result=FileUtils.copyStream(new ByteArrayInputStream(content), outputStream);
        return result;
      }catch (Exception ex){
      }
      return false;
    }
  }

  public static class DownloadSaver{
    /**
     * Copies a local file into the public downloads area. It returns a content URI string on
     * Android 10 and later, a file path on older versions, and null on any failure.
     */
    public static String saveToDownloads(String filename) {
      try {
        Context context = AppContext.getContext();
        String name = FileUtils.getFileName(filename);
        //版本达到29，则直接保存下载目录里面
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and later the copy goes through MediaStore using only the file's base name
            // as the display name, with no direct file path involved.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
            OutputStream fos = context.getContentResolver().openOutputStream(uri);
            boolean result = FileUtils.copyStream(new FileInputStream(filename), fos);
            if (result) return uri.toString();
        } else {
          // On older versions the target is the public Downloads directory joined with the base
          // name, for example ".../Download/a.apk".
          String outpath=String.format("%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), name);
          //复制文件
          boolean result = FileUtils.copyFile(filename, outpath);
          if (result) return outpath;
        }
      } catch (Throwable ex) {
      }
      return null;
    }
  }

  public static class FileDownloader {
    /**
     * Submits the URL in arg0 to NetClient and returns its task id. A negative id means the
     * submission failed.
     */
    public static long downloadFile(PageController dataloader, JSONObject json) {
      String url=json.optString("arg0", null);
      long taskId = NetClient.getInstance().submit(url, (String) null, (String) null, (NetCallback) null);
      // With no controller or no context, the task id is returned without any user-visible notice.
      if (dataloader == null) return taskId;
      Context context = dataloader.context;
      if (context == null) return taskId;
      if (taskId >= 0) {
        String notice = context.getString(StringRes.araapp_browser_download_start);
        String action = PageController.localize("@view");
        // The snackbar sits 50dp above the bottom edge; its action opens the download manager page
        // on the app's own channel host.
        SnackbarUtils.showWithAction(context, notice, action, ScreenUtils.dp2px(50f), new View.OnClickListener() {
          @Override
          public void onClick(View p1) {
            String url=String.format("https://%s/dm/", AppContext.getChannel());
            CellHelper.openScheme(dataloader.view.getContext(), url, null);
          }
        });
        return taskId;
      } else {
        // Task id -2 shows the bad-URL message; any other negative id shows the generic app
        // failure message.
        int resId = taskId == -2 ? AppResources.araapp_browser_download_fail_url
          : AppResources.araapp_browser_download_fail_app;
        ToastUtil.show(context, resId);
        return taskId;
      }
    }
  }

  public static class Clipboard {
    /**
     * Copies arg0 to the clipboard and always returns true. A missing arg0 copies an empty string.
     */
    public static boolean setClipboard(PageController dataloader, JSONObject json) {
      setClipboardText(AppContext.getContext(), json.optString("arg0"));
      return true;
    }

    public static boolean setClipboardText(Context context, String text) {
      ClipboardUtils.setClipText(context, text);
      String notice = PageController.localize("@copy_to_clipboard");
      // The toast shows the localized notice followed by ":" and the copied text.
      ToastUtil.show(AppContext.getContext(), notice + ":" + text);
      return true;
    }

    /**
     * Ignores its arguments and returns the current clipboard text.
     */
    public static String getClipboard(PageController dataloader, JSONObject json) {
      return ClipboardUtils.getClipText(AppContext.getContext());
    }
  }

  public static class CacheManager {
    /**
     * Clears the data groups named in "choices", a '|'-separated list such as "cookies|history".
     */
    public static boolean clearSelected(PageController dataloader, JSONObject json) {
      String choices = null;
      try {
        choices = json.optString("choices");
        // A missing key yields an empty string, so nothing is cleared and false is returned.
        if(choices==null || choices.length()<=0)return false;
        // Unknown names are skipped without error, and a repeated name clears the same group
        // again.
        String[] selects = choices.split("\\|");
        for (String select : selects) {
          if ("storage".equals(select)) {
            WebStorage.getInstance().deleteAllData();
          } else if ("cookies".equals(select)) {
            // Both calls pass no callback, so removal completes in the background after this
            // method returns.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
          } else if ("history".equals(select)) {
            HistoryDatabase.clearHistory();
          } else if ("search".equals(select)) {
            SearchHistoryManager.clearHistory();
          } else if ("cache".equals(select)) {
            // Only the internal cache directory is removed here, while clearCache also removes the
            // external one.
            FileUtils.deleteRecursive(AppContext.getContext().getCacheDir());
          } else if ("form".equals(select)) {
            WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(AppContext.getContext());
            webViewDatabase.clearFormData();
            webViewDatabase.clearHttpAuthUsernamePassword();
          }
        }
        // A throw partway through returns false, but the groups already cleared stay cleared.
        return true;
      } catch (Throwable ex) {
      }
      return false;
    }

    public static boolean clearCache(PageController dataloader, JSONObject json) {
      try {
        // Internal cache is removed first; if the external step throws, the internal deletion
        // stands and the method returns false.
        FileUtils.deleteRecursive(AppContext.getContext().getCacheDir());
        FileUtils.deleteRecursive(AppContext.getContext().getExternalCacheDir());
        return true;
      } catch (Exception ex) {
      }
      return false;
    }

    /**
     * Removes a file or directory tree; any exception turns into false.
     */
    public static boolean deleteFile(PageController dataloader, File path) {
      try {
        FileUtils.deleteRecursive(path);
        return true;
      } catch (Exception ex) {
      }
      return false;
    }

    /**
     * Formats the total size under the path with FileUtils.formatBinarySize and reports "0B" if
     * measuring throws.
     */
    public static String getSizeText(PageController dataloader, File path){
      long cacheSize = 0;
      try {
        cacheSize+=FileUtils.getDirectorySize(path);
        return FileUtils.formatBinarySize(cacheSize);
      } catch (Exception ex) {
      }
      return "0B";
    }

    /**
     * Uses AppEnv's cache size for the application context; json is ignored.
     */
    public static String getCacheSize(PageController dataloader, JSONObject json) {
      long cacheSize = 0;
      try {
        cacheSize = AppEnv.getCacheSize(AppContext.getContext());
        return FileUtils.formatBinarySize(cacheSize);
      } catch (Exception ex) {
      }
      return "0B";
    }
  }

  public static class ApparaData {
    //获取页面数据
    public static Object getApparaData(PageController dataloader, JSONObject json) {
      // arg0 identifies the page to load; a missing or empty id returns null.
      String id = json.optString("arg0", null);
      if (id == null || id.length() == 0) return null;
      // A new controller is derived from the caller's one for that id, so the load uses its own
      // controller and not the caller's.
      PageController dataloader2 = PageController.withUrl(dataloader, id);
      if (dataloader2 == null) return null;
      // The panel is loaded synchronously and the call blocks until load returns.
      PageTask task = new PageTask(dataloader2, false);
      Panel panel = task.load();
      if (panel == null) return null;
      String path = json.optString("arg1", null);
      // Without a path in arg1 the whole panel is returned; otherwise only the part selected by
      // PageController.evalItem.
      if (path == null || path.length() == 0) return panel;
      return PageController.evalItem(panel, path);
    }
  }

  public static class ScreenSize {
    /**
     * Reads the call's own short name, so it only matches names already reduced to "width" or
     * "height".
     */
    public static Object getScreenSize(PageController divview, ApiCall json) {
      if (json == null) return null;
      String name = json.name;
      if (name.equals("width")) return ScreenUtils.getScreenWidth();
      if (name.equals("height")) return ScreenUtils.getScreenHeight();
      return null;
    }
  }

 public static class MediaLists {
    /**
     * The order of each column list fixes the cursor indexes read below: 0 id, 1 path, 2 MIME
     * type, 3 title, 4 date added.
     */
    public static final String[] IMAGE_COLUMNS = {MediaStore.Images.ImageColumns._ID, //id
      MediaStore.Images.ImageColumns.DATA, //path
      MediaStore.Images.ImageColumns.MIME_TYPE, //mime typ
      MediaStore.Images.ImageColumns.TITLE,//title
      MediaStore.Images.ImageColumns.DATE_ADDED//date added
    };
    public static final String[] VIDEO_COLUMNS = {MediaStore.Video.VideoColumns._ID,//id
      MediaStore.Video.VideoColumns.DATA,  //path
      MediaStore.Video.VideoColumns.MIME_TYPE, //mime typ
      MediaStore.Video.VideoColumns.TITLE,//title
      MediaStore.Video.VideoColumns.DATE_ADDED//date added
    };
    public static final String[] AUDIO_COLUMNS = {MediaStore.Audio.AudioColumns._ID,//id
      MediaStore.Audio.AudioColumns.DATA,  //path
      MediaStore.Audio.AudioColumns.MIME_TYPE, //mime typ
      MediaStore.Audio.AudioColumns.TITLE,//title
      MediaStore.Audio.AudioColumns.DATE_ADDED//date added
    };

   /**
    * Lists shared images newest first, one page at a time, with each row turned into a FeedItem.
    */
   public static Panel getImageList(PageController dataloader, JSONObject json) {
     Panel panel = new Panel();
     Context context=AppContext.getContext();
     Cursor cursor=null;
     try {
       // Pages start at 1, with 16 items per page by default; page 3 with count 16 skips 32 rows
       // and returns up to 16.
       int page = json.optInt("page",1);
       int count = json.optInt("count",16);
       // Android 11 and later take paging and sorting as query-argument bundle entries; older
       // versions embed them in the sort-order string.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         Bundle queryArgs = new Bundle();
         queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, (page - 1) * count);
         queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, count);
         queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
         queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
         cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, queryArgs, null);
       } else {
         // LIMIT and OFFSET ride on the sort clause, producing "date_added DESC limit 16 offset 0"
         // for the first page.
         String where = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC limit " + count + " offset " + (page - 1) * count;
         cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, null, null, where);
       }
       // A null cursor throws here and the catch returns the panel empty; an error partway through
       // keeps the rows already added.
       if (cursor.moveToFirst()) {
         do {
           // Each row is a fresh Panel used as a FeedItem.
           FeedItem item = new Panel();
           item.id = cursor.getInt(0);
           item.url = cursor.getString(1);
           String type = cursor.getString(2);
           // MIME prefixes map image to 9, video to 4 and audio to 5; any other type leaves the
           // default type untouched.
           if (type != null) {
             if (type.startsWith("image/")) {
               item.type = 9L;
             } else if (type.startsWith("video/")) {
               item.type = 4L;
             } else if (type.startsWith("audio/")) {
               item.type = 5L;
             }
           }
           item.title = cursor.getString(3);
           item.create_time = cursor.getLong(4);
           // Images use their own file path as the cover.
           item.cover = item.url;
           panel.addItem(item);
         } while (cursor.moveToNext());
       }
     } catch (Exception ex) {
     }finally {
       // Closing in finally frees the cursor on both normal and failed runs.
       if (cursor != null) {
         cursor.close();
       }
     }
     return panel;
   }

   /**
    * Same paging and type mapping as getImageList, but it always uses the sort-string form of
    * paging and looks up a thumbnail for each video.
    */
   public static Panel getVideoList(PageController dataloader, JSONObject json) {
     Panel panel = new Panel();
     Cursor cursor=null;
     try {
       int page=json.optInt("page",1);
       int count=json.optInt("count",16);
       String where = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC limit " + count + " offset " + (page - 1) * count;
       cursor = AppContext.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, null, null, where);
       if (cursor.moveToFirst()) {
         do{
           FeedItem item = new Panel();
           item.id = cursor.getInt(0);
           item.url = cursor.getString(1);
           String type = cursor.getString(2);
           if(type!=null){
             if (type.startsWith("image/")) {
               item.type = 9L;
             } else if (type.startsWith("video/")) {
               item.type = 4L;
             } else if (type.startsWith("audio/")) {
               item.type = 5L;
             }
           }
           item.title = cursor.getString(3);
           item.create_time = cursor.getLong(4);
           // One thumbnail query runs per video row, keyed by the video's id.
           Cursor cursor2 = AppContext.getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
             VIDEO_THUMB_COLUMNS,
             MediaStore.Video.Thumbnails.VIDEO_ID + "=" + item.id,
             null, null);
           if (cursor2 != null && cursor2.moveToFirst()) {
             item.cover = cursor2.getString(0);
             cursor2.close();
           }else{
             if (cursor2 != null) cursor2.close();
             // Without a stored thumbnail, the cover falls back to the video's own path.
             item.cover = item.url;
           }
           String info = "info:" + item;
           panel.addItem(item);
         }while(cursor.moveToNext());
       }
     }catch (Exception ex){
     }finally {
       if (cursor != null) {
         cursor.close();
       }
     }
     return panel;
   }

   /**
    * Same paging and mapping as getVideoList, with no thumbnail lookup.
    */
   public static Panel getAudioList(PageController dataloader, JSONObject json) {
     Panel panel = new Panel();
     Cursor cursor=null;
     try {
       int page=json.optInt("page",1);
       int count=json.optInt("count",16);
       String where = MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC limit " + count + " offset " + (page - 1) * count;
       cursor = AppContext.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS, null, null, where);
       if (cursor.moveToFirst()) {
         do{
           FeedItem item = new Panel();
           item.id = cursor.getInt(0);
           item.url = cursor.getString(1);
           String type = cursor.getString(2);
           if(type!=null){
             if (type.startsWith("image/")) {
               item.type = 9L;
             } else if (type.startsWith("video/")) {
               item.type = 4L;
             } else if (type.startsWith("audio/")) {
               item.type = 5L;
             }
           }
           item.title = cursor.getString(3);
           item.create_time = cursor.getLong(4);
           // Every audio row gets the same drawable reference as its cover.
           item.cover = "@drawable/filemanager_ic_contents_music_mp3";
           panel.addItem(item);
         }while(cursor.moveToNext());
       }
     }catch (Exception ex){
     }finally {
       if (cursor != null) {
         cursor.close();
       }
     }
     return panel;
   }

   /**
    * Used by the per-row thumbnail query in getVideoList; it is a static constant, so it is ready
    * before that method runs.
    */
   public static final String[] VIDEO_THUMB_COLUMNS = {MediaStore.Video.Thumbnails.DATA};
 }

  public static class BrowserLists {

    /**
     * Queries browsing history, limited to one host unless the calling page belongs to the app's
     * own channel.
     */
    public static Panel getHistory(PageController dataloader, JSONObject json) {
      if (dataloader != null && dataloader.site != null) {
        // Pages of the app's own channel see every host, so any "host" the caller sent is dropped.
        if (AppContext.getChannel().equals(dataloader.site.o_id)) {
          json.remove("host");
        } else {
          // Any other site gets its own id as the host filter, which overrides whatever host the
          // caller passed.
          String host = dataloader.site.o_id;
          try {
            json.put("host", host);
          } catch (JSONException ex) {
          }
        }
      }
      return  HistoryDatabase.queryPage(AppContext.getContext(), json);
    }

    /**
     * Applies the same host rule as getHistory before building the bookmark tree.
     */
    public static Panel getBookmarks(PageController dataloader, JSONObject json) {
      if (dataloader != null && dataloader.site != null) {
        if (AppContext.getChannel().equals(dataloader.site.o_id)) {
          json.remove("host");
        } else {
          String host = dataloader.site.o_id;
          try {
            json.put("host", host);
          } catch (JSONException ex) {
          }
        }
      }
      return BookmarkUtils.getBookmarkTree(AppContext.getContext(), json);
    }

    /**
     * Works like getHistory but filters on the "site" key; the boolean passed to queryRules is
     * false here and true in getBookHistory.
     */
    public static Panel getBookShelf(PageController dataloader, JSONObject json) {
      if (dataloader != null && dataloader.site != null) {
        String url = dataloader.site.baseUrl;
        if (AppContext.getChannel().equals(dataloader.site.o_id)) {
          json.remove("site");
        } else {
          String host = dataloader.site.o_id;
          try {
            json.put("site", host);
          } catch (JSONException ex) {
          }
        }
      }
      return SiteRecordStore.queryRules(json, false);
    }

    public static Panel getBookHistory(PageController dataloader, JSONObject json) {
      if (dataloader != null && dataloader.site != null) {
        String url = dataloader.site.baseUrl;
        if (AppContext.getChannel().equals(dataloader.site.o_id)) {
          json.remove("site");
        } else {
          String host = dataloader.site.o_id;
          try {
            json.put("site", host);
          } catch (JSONException ex) {
          }
        }
      }
      return SiteRecordStore.queryRules(json, true);
    }

    /**
     * Collects resource URLs from a live page view found by the hash id in "id" and returns them
     * as a panel of the kind named in "type".
     */
    public static Panel getResources(PageController dataloader, JSONObject json) {
      if (dataloader == null) return null;
      String type = json.optString("type", null);
      String id = json.optString("id", null);
      // Only PageWeb and BrowserPage views are handled; any other view, or none, gives null.
      View view = CellHelper.findViewByHashId(dataloader.context, id);
      if (view instanceof PageWeb) {
        // The future bridges the view's asynchronous callback to this synchronous call.
        ResultFuture future=new ResultFuture(id);
        ResultCallback callback=new ResultCallback(){
          @Override
          public void onResult(int resultCode, String message, Object data){
            future.onResult(resultCode, message, data);
          }
        };
        PageWeb pageWeb=(PageWeb)view;
        pageWeb.queryResources(json, callback);
        // Blocks this thread for at most 5000 before giving up on a result.
        Object object= future.awaitResult(5000);
        // Only a HashSet result is turned into a panel; anything else, including a timeout, yields
        // null.
        if(object instanceof HashSet){
          Panel panel= toSearchResult((HashSet)object, type);
          if(panel!=null)return panel;
        }
        return null;
      }
      else if (view instanceof BrowserPage) {
        ResultFuture future=new ResultFuture(id);
        ResultCallback callback=new ResultCallback(){
          @Override
          public void onResult(int resultCode, String message, Object data){
            future.onResult(resultCode, message, data);
          }
        };

        BrowserPage pageWeb=(BrowserPage)view;
        pageWeb.queryResources(json, callback);
        Object object= future.awaitResult(5000);
        if(object instanceof HashSet){
          Panel panel= toSearchResult((HashSet)object, type);
          if(panel!=null)return panel;
        }
        return null;
      }
      return null;
    }

    /**
     * Builds one item per URL, with its type code from the ItemType constant named by type.
     */
    public static Panel toSearchResult(HashSet<String> hashSet,String type){
      Panel panel=new Panel();
      Iterator<String> it=hashSet.iterator();
      while(it.hasNext()){
        FeedItem item=new Panel();
        item.url=it.next();
        try {
          // An unknown or null type name throws, and the whole result becomes null; an empty set
          // returns an empty panel without checking the type at all.
          item.type=ItemType.valueOf(type).getCode();
        } catch (RuntimeException ex) {
          return null;
        }
        // images use their own url as cover
        if(item.type==9){
          item.cover=item.url;
        }
        panel.addItem(item);
      }
      return panel;
    }

    /**
     * Lists search history using the caller's filter object unchanged.
     */
    public static Panel getSearches(PageController dataloader, JSONObject json){
      return  SearchHistoryManager.listHistory(json);
    }

    /**
     * Lists download tasks with the caller's filter unchanged; getShortcuts and getSearchEngines
     * below do the same with their own stores.
     */
    public static Panel getDownloads(PageController dataloader, JSONObject json) {
      return DownloadManager.queryDownloads(AppContext.getContext(), json);
    }

    public static Panel getShortcuts(PageController dataloader, JSONObject json) {
      return ShortcutRepository.listShortcuts(AppContext.getContext(), json);
    }

    public static Panel getSearchEngines(PageController dataloader, JSONObject json) {
      return ShortcutManager.listShortcuts(AppContext.getContext(), json);
    }
  }

  public static class BrowserActions {
    /**
     * Routes short names such as "platform" or "addHomeScreen"; unknown names return null.
     */
    public static Object dispatch(PageController dataloader, ApiCall json) {
      if (json == null) return null;
      String name = json.name;
      if (name.equals("platform")) return "android";
      if (name.equals("userAgent")) return BrowserUtils.getUserAgent();
      if (name.equals("addHomeScreen")) return addHomeScreen(dataloader, json.buildParams());
      if (name.equals("addLeftScreen")) return addLeftScreen(dataloader, json.buildParams());
      if (name.equals("clearLeftScreen")) return clearLeftScreen(dataloader, json.buildParams());
      if (name.equals("addFavorite")) return addFavorite(dataloader, json.buildParams());
      if (name.equals("addHistory")) return addHistory(dataloader, json.buildParams());
      if (name.equals("addSearchEngine")) return addSearchEngine(dataloader, json.buildParams());
      return null;
    }

    /**
     * Saves a shortcut from arg0 (URL, required), arg1 (title) and arg2 (cover). Launcher
     * shortcuts are only allowed from pages whose site id equals the app channel.
     */
    public static boolean addShortcut(PageController dataloader, JSONObject json, boolean isLauncher) {
      // When isLauncher is false the channel check is skipped and the shortcut is saved for any
      // caller.
      if (isLauncher == true) {
        if (dataloader == null) return false;
        if (dataloader.site == null) return false;
        if (AppContext.getChannel().equals(dataloader.site.o_id)) {
          ;
        } else {
          String host = dataloader.site.o_id;
          return false;
        }
      }
      String url = json.optString("arg0", null);
      if (url == null) return false;
      String title = json.optString("arg1", null);
      String cover = json.optString("arg2", null);
      // Only a returned id of exactly 1 counts as success; then message code 58000105 is sent and
      // true is returned.
      long id = ShortcutRepository.saveShortcut(url, title, cover);
      if (id == 1) {
        MessageSender.sendEmpty(58000105);
        return true;
      }
      return false;
    }
    public static Object addHistory(PageController dataloader, JSONObject json) {
      return false;
    }
    public static Object addFavorite(PageController dataloader, JSONObject json) {
      return false;
    }
    public static boolean clearLeftScreen(PageController dataloader, JSONObject json) {
      // Message 58000106 is sent with no payload only after the store reports the page cleared.
      if (CustomPageStore.clearCustomPage()) {
        MessageSender.sendToAll(58000106, 0, 0, null);
        return true;
      }
      return false;
    }
    public static Object addSearchEngine(PageController dataloader, JSONObject json) {
      return false;
    }
    /**
     * The launcher variant, so the same-channel check in addShortcut applies.
     */
    public static boolean addHomeScreen(PageController dataloader, JSONObject json) {
      return addShortcut(dataloader, json, true);
    }


    /**
     * Updates an existing shortcut in place from arg0 to arg2, with arg3 as its id; only
     * same-channel pages may call it.
     */
    public static boolean addBookmark(PageController dataloader, JSONObject json) {
      if (dataloader == null) return false;
      if (dataloader.site == null) return false;
      if (AppContext.getChannel().equals(dataloader.site.o_id)) {
        ;
      } else {
        String host = dataloader.site.o_id;
        return false;
      }
      String url = json.optString("arg0", null);
      if (url == null) return false;
      String title = json.optString("arg1", null);
      String cover = json.optString("arg2", null);
      // A missing id defaults to -1, and the update must report exactly 1 to continue.
      long bookmarkId = json.optLong("arg3", -1);
      long result = ShortcutRepository.updateShortcutById(bookmarkId, url, title, cover);
      if (result != 1) return false;
      FeedItem feedItem = new FeedItem();
      feedItem.id = bookmarkId;
      feedItem.title = title;
      feedItem.cover = cover;
      feedItem.url = url;
      // The updated fields are broadcast as a FeedItem with code 58000109.
      MessageSender.sendToAll(58000109, 0, 0, feedItem);
      return true;
    }

    /**
     * Stores a custom left-screen page from arg0 to arg2; only same-channel pages may call it.
     */
    public static boolean addLeftScreen(PageController dataloader, JSONObject json) {
      if (dataloader == null) return false;
      if (dataloader.site == null) return false;
      if (AppContext.getChannel().equals(dataloader.site.o_id)) {
        ;
      } else {
        String host = dataloader.site.o_id;
        return false;
      }
      String url = json.optString("arg0", null);
      if (url == null) return false;
      // The URL is resolved first, and the resolved URL is what gets stored; an unresolvable URL
      // returns false.
      LinkTarget linkTarget = LinkTarget.resolve(url, null);
      if (linkTarget == null) return false;
      String title = json.optString("arg1", null);
      String cover = json.optString("arg2", null);
      Panel customPage = new Panel();
      customPage.url = linkTarget.url;
      customPage.title = title;
      customPage.cover = cover;
      // Code 58000106 is broadcast with the stored page only when saving succeeds.
      boolean result = CustomPageStore.saveCustomPage(customPage);
      if (result) {
        MessageSender.sendToAll(58000106, 0, 0, customPage);
      }
      return result;
    }
  }

  public static class ElementQuery {
    /**
     * Runs the CSS selector from arg0 against the page's parsed jsoup document and returns the
     * first match, or null.
     */
    public static Element findElement(PageController dataloader, JSONObject json) {
      if (dataloader == null) return null;
      if(dataloader.session==null)return null;
      String query = json.optString("arg0", null);
      if (query == null) return null;
      Element selected = dataloader.session.selectFirst(query);
      if (selected == null) return null;
      return selected;
    }

    public static Object dispatch(PageController dataloader , ApiCall json) {
      if (json == null) return null;
      String name = json.name;
      if (name.equals("querySelector")) return findElement(dataloader, json.buildParams());
      // Returns the matched element's text, or null when nothing matches.
      if (name.equals("querySelectorText")) {
        Element first = findElement(dataloader, json.buildParams());
        if (first != null) return first.text();
      }
      return null;
    }
  }

  /**
   * Routes on the full dotted name; the first matching branch wins and unknown names return null.
   */
  public static Object dispatch(PageController dataloader, ApiCall json) {
    if (json == null) return null;
    String name = json.name;
    // Each branch calls buildParams, so positional arguments reach the handlers as arg0, arg1 and
    // so on.
    if (name.equals("system.media.getImageList")) return MediaLists.getImageList(dataloader, json.buildParams());
    if (name.equals("system.media.getVideoList")) return MediaLists.getVideoList(dataloader, json.buildParams());
    if (name.equals("system.media.getAudioList")) return MediaLists.getAudioList(dataloader, json.buildParams());

    if (name.equals("system.browser.getHistoryList")) return BrowserLists.getHistory(dataloader, json.buildParams());
    if (name.equals("system.browser.getBookmarkList")) return BrowserLists.getBookmarks(dataloader, json.buildParams());
    if (name.equals("system.browser.getBookShelfList")) return BrowserLists.getBookShelf(dataloader, json.buildParams());
    if (name.equals("system.browser.getBookHistoryList")) return BrowserLists.getBookHistory(dataloader, json.buildParams());
    if (name.equals("system.browser.getResourceList")) return BrowserLists.getResources(dataloader, json.buildParams());
    if (name.equals("system.browser.getShortcutList")) return BrowserLists.getShortcuts(dataloader, json.buildParams());
    if (name.equals("system.browser.getSearchList")) return BrowserLists.getSearches(dataloader, json.buildParams());
    if (name.equals("system.browser.getSearchEngineList")) return BrowserLists.getSearchEngines(dataloader, json.buildParams());
    if (name.equals("system.browser.getDownloadList")) return BrowserLists.getDownloads(dataloader, json.buildParams());
    //cache
     if (name.equals("system.app.getCacheHumanSize")) return CacheManager.getCacheSize(dataloader, json.searchParams);
     // Site data lives in a "sites" folder under the internal directory, and clearSiteData below
     // deletes that same folder.
     if (name.equals("system.app.getSiteDataHumanSize")) return CacheManager.getSizeText(dataloader, new File(AppContext.getInstance().getInternalDir(),"sites"));
     if (name.equals("system.app.clearCache")) return CacheManager.clearCache(dataloader, json.searchParams);
     if (name.equals("system.app.clearSiteData")) return CacheManager.deleteFile(dataloader,new File(AppContext.getInstance().getInternalDir(),"sites"));
     // Only this cache branch reads positional arguments, because the data groups it clears come
     // from "choices".
     if (name.equals("system.app.clearSiteCache")) return CacheManager.clearSelected(dataloader, json.buildParams());
      // Deletes the "download" folder under the internal directory.
      if (name.equals("system.app.clearDownload")) return CacheManager.deleteFile(dataloader,new File(AppContext.getInstance().getInternalDir(),"download"));

      // The version code comes back as a string, while osVersionCode below stays an int.
      if (name.equals("system.app.versionCode")) return String.valueOf(AppContext.getVersionCode());
      if (name.equals("system.app.versionName")) return AppContext.getVersionName();
      // Reads "channel" from config.json with "default" as the fallback, while system.app.id
      // returns AppContext.getChannel().
      if (name.equals("system.app.channel")) return ConfigManager.getConfig(AppContext.getContext(), "config.json").getString("channel", "default");
     if (name.equals("system.app.id")) return AppContext.getChannel();
     if (name.equals("system.app.debuggable")) return AppContext.isDebug();


    // These branches return directory objects as AppContext provides them; dispatchToString turns
    // them into text.
    if (name.equals("system.storage.external")) return AppContext.getInstance().getExternalStorageDir();
    if (name.equals("system.storage.sdcard")) return AppContext.getInstance().getSdcardRoot();

    if (name.equals("system.dir.app")) return AppContext.getInstance().getDataDir();
    if (name.equals("system.dir.app.ext")) return AppContext.getInstance().getExternalCacheDir();
      if (name.equals("system.dir.app.internal")) return AppContext.getInstance().getCacheDirectory();
      if (name.equals("system.dir.app.external")) return AppContext.getInstance().getInternalDir();
      if (name.equals("system.dir.app.sdcard")) return AppContext.getInstance().getExternalFilesDir();
    if (name.equals("system.dir.app.download")) return AppContext.getInstance().getDownloadDir(null);

     if (name.equals("system.clipboard.set")) return Clipboard.setClipboard(dataloader, json.buildParams());
     if (name.equals("system.clipboard.get")) return Clipboard.getClipboard(dataloader, json.buildParams());

    // Returns the task id from FileDownloader: non-negative on success, negative on failure.
    if (name.equals("system.download.downloadFile")) return FileDownloader.downloadFile(dataloader, json.buildParams());

    if (name.equals("system.device.brand")) return Build.BRAND;
    if (name.equals("system.device.manufacturer")) return Build.MANUFACTURER;
    if (name.equals("system.device.model")) return Build.MODEL;
    if (name.equals("system.device.product")) return Build.PRODUCT;
      if (name.equals("system.device.os")) return "android";
      if (name.equals("system.device.osVersionName")) return Build.VERSION.RELEASE;
      if (name.equals("system.device.osVersionCode")) return Build.VERSION.SDK_INT;
    // Language and region come from the default locale, for example "en" and "US".
    if (name.equals("system.device.language")) return Locale.getDefault().getLanguage();
    if (name.equals("system.device.region")) return Locale.getDefault().getCountry();
    if (name.equals("system.device.screenWidth")) return ScreenUtils.getScreenWidth(AppContext.getContext());
      if (name.equals("system.device.screenHeight")) return ScreenUtils.getScreenHeight(AppContext.getContext());
      if (name.equals("system.device.screenDensity")) return ScreenUtils.getDensity();
      if (name.equals("system.device.screenDensityDpi")) return ScreenUtils.getDensityDpi();
      if (name.equals("system.device.screenInch")) return ScreenUtils.getScreenInches(AppContext.getContext());
      if(name.equals("system.device.memoryInfo")) return DeviceUtils.getMemoryUsage(AppContext.getContext());
      if(name.equals("system.device.storageInfo")) return DeviceUtils.getStorageInfo();
      if(name.equals("system.device.cpuCore")) return DeviceUtils.getCpuCount();
      if(name.equals("system.device.cpuName")) return DeviceUtils.getCpuHardware();
      if (name.equals("system.device.screenRefreshRate")) return null;
      if (name.equals("system.device.statusBarHeight")) return ScreenUtils.getStatusBarHeight(AppContext.getContext());
    if (name.equals("system.device.type")) return "phone";
    // Loads another page's data synchronously, as done in ApparaData.
    if (name.equals("system.appara.data")) return ApparaData.getApparaData(dataloader, json.buildParams());
    if (name.equals("system.time.milliseconds")) return System.currentTimeMillis();
    // Integer division truncates, so 1500 ms gives 1 second.
    if (name.equals("system.time.seconds")) return System.currentTimeMillis() / 1000;
      if (name.equals("system.messager.send")) return null;

    // Replaces the home site's search engine using arg0 to arg2.
    if (name.equals("system.search.updateEngine")){
      return SearchEngineAdder.addSearchEngine(dataloader, json.buildParams());
    }
    return null;
  }

  /**
   * Turns the dispatch result into text: Boolean true becomes "true", a Long task id becomes its
   * digits, and a null result stays null.
   */
  public static String dispatchToString(PageController dataloader, String url) {
    Object result = dispatchCall(dataloader, url);
    if (result != null) return result.toString();
    return null;
  }

  public static Object dispatchCall(PageController dataloader, String url) {
    return dispatch(dataloader, parseMethodUrl(url));
  }
}
