/*
 * Hosts the app's scene navigation with a ContentScene as home. Launch intents also post follow-up
 * openings to the main handler for shared text, search queries and viewed files. Further scenes
 * are opened by class name: they are pushed, with optional shared-element transitions, or shown as
 * a DialogScene over the current scene. A PageHost created in onCreate receives lifecycle events,
 * start params and later intents' extras. Activity and permission results are handed to the page
 * views that requested them. MAIN, SEND and VIEW launches record this task in TaskMonitor, and
 * finish() later brings the recorded task back.
 */
package com.raltarel.webapp;

import app.cell.helper.PageView;

import android.util.Base64;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import android.support.v4.util.ArrayMap;

import com.bytedance.scene.Scene;
import com.bytedance.scene.animation.SharedElementSceneTransitionExecutor;
import com.bytedance.scene.navigation.NavigationScene;
import com.bytedance.scene.ui.SceneActivity;

import app.anim.transition.BoundsTransition;
import app.anim.transition.MatrixTransition;
import app.anim.transition.Transition;
import app.anim.transition.TransitionSet2;
import app.listener.ViewConfig;

import app.common.FileUtils;
import app.common.JsonBundleUtils;
import app.core.AppContext;
import app.common.log.Logger;
import app.netcache.asset.WindowUtils;
import app.tts.exit.ExitPrompt;
import app.common.Preferences;
import app.feed.Site;
import app.expression.PageHost;
import app.config.SiteManager;
import d.b.task.TaskHelper;
import d.b.task.TaskMonitor;
import app.scene.ContentScene;
import app.scene.DialogScene;
import app.cell.helper.CellHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scene host. getHomeSceneArguments() turns the launch intent into the start bundle and its "url" entry.
 */
public class MainSceneActivity extends SceneActivity {

    /**
     * Created in onCreate and used by getHelper and the lifecycle and new-intent callbacks; null
     * until onCreate has run.
     */
    public PageHost sceneHelper;

    public static ArrayList<String> parseUrls(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        ArrayList<String> links = new ArrayList<>();
        String[] words = text.split("\\s+");
        Pattern pattern = Patterns.WEB_URL;
        for (String w : words) {
            Matcher m = pattern.matcher(w);
            if (m.find()) {
                w = m.group();
                if (!(w.toLowerCase().startsWith("http://") || w.toLowerCase().startsWith("https://"))) {
                    w = "https://" + w;
                }
                links.add(w);
            }
        }
        return links;
    }

    @Override
    public Scene openScene(String s, JSONObject jsonObject) {
        // A DialogScene is not pushed: a new one gets the args, is shown over the current scene
        // and is returned.
        if (DialogScene.class.getName().equals(s)) {
            Scene current = getNavigationScene().getCurrentScene();
            DialogScene dialog = new DialogScene();
            dialog.setArgs(jsonObject);
            dialog.showDialog(current);
            return dialog;
        } else {
            return this.createScene(s, jsonObject);
        }
    }

    @Override
    public Class<? extends Scene> getHomeSceneClass() {
        return ContentScene.class;
    }

    /**
     * Pushes the scene class named by className with args. Each name in share_elements maps to one
     * shared TransitionSet2 of bounds and matrix transitions, and a repeated name just overwrites
     * its entry. An unknown class or any failure during the push is swallowed, and the method
     * returns null.
     */
    public final Scene createScene(String className, JSONObject args) {


        ArrayMap<String, Transition> shareElements = new ArrayMap<String, Transition>();

        if (args != null) {
            JSONArray sets = args.optJSONArray("share_elements");
            if (sets != null) {
                TransitionSet2 defTransition = new TransitionSet2() {
                    @Override
                    public void finish(boolean animate) {
                        super.finish(animate);
                    }
                };
                defTransition.addTransition(new BoundsTransition());
                defTransition.addTransition(new MatrixTransition());

                for (int i = 0; i < sets.length(); i++) {
                    String name = sets.optString(i);
                    shareElements.put(name, defTransition);
                }
            }
        }

        Scene scene = null;
        try {
            // With at least one shared name the push uses a 300 ms shared-element executor; an
            // absent or empty array leaves the map empty and takes the plain push.
            if (shareElements.size() > 0) {
                SharedElementSceneTransitionExecutor host = new SharedElementSceneTransitionExecutor(shareElements, null);
                host.setDuration(300L);
                NavigationScene navigation = getNavigationScene();
                Class sceneClass = Class.forName(className);
                ViewConfig.ConfigBuilder builder = new ViewConfig.ConfigBuilder();
                builder.setHost(host);
                scene = navigation.push(sceneClass, args, builder.build());
            } else {
                scene = getNavigationScene().push((Class) Class.forName(className), args, new ViewConfig.ConfigBuilder().build());
            }
        } catch (Exception e) {

        }
        return scene;
    }




    /**
     * Brings back the task recorded by getHomeSceneArguments() when it differs from this one. An id of 0 or below
     * means no task was recorded.
     */
    @Override
    public void finish() {
        // super.finish() runs first, so this activity is already finishing when another task is
        // moved to the front.
        super.finish();

        // Return to the task that was active before this one
        int lastTaskId = TaskMonitor.getCurrentTaskId();
        int currentTaskId = this.getTaskId();

        if (lastTaskId > 0) {
            if (currentTaskId != lastTaskId) {
                TaskHelper.moveTaskToFront(this, lastTaskId);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Only the exact MainSceneActivity takes default back handling. Subclasses, including
        // MainSceneDialogActivity, hide the task when the navigation has nothing to go back to.
        if (this.getClass().getName().endsWith("MainSceneActivity")) {

            super.onBackPressed();

        } else {

            if (!getNavigationScene().onBackPressed()) {

                TaskHelper.hideTask(this);

            }

        }
    }







    /**
     * Starts from the intent's extras and adds url only for the https, http, appara, file, content
     * and chrome schemes; another scheme keeps the extras but adds no url. A null intent gives an
     * empty bundle. A null uri also gives an empty bundle, logged as E_URL, and so does a uri
     * without a scheme, logged as E_SCHEME.
     */
    @Override
    public Bundle getHomeSceneArguments() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return new Bundle();
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        Uri uri = null;

        String action = intent.getAction();

        if (Intent.ACTION_MAIN.equals(action)) {

            uri = Uri.parse(String.format("https://%s", AppContext.getChannel()));
            // Recording this task lets a scene activity in another task bring this one back from
            // finish().
            TaskMonitor.setCurrentTaskId(this.getTaskId());

        }
else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {

            uri = Uri.parse(String.format("https://%s", AppContext.getChannel()));
            TaskMonitor.setCurrentTaskId(this.getTaskId());

            String type = intent.getType();

            // A send with no MIME type returns an empty bundle, which drops both the extras and
            // the home url.
            if (type == null || type.length() == 0) {
                return new Bundle();
            }

            // Only plain text is inspected; any other type just opens the channel home with the
            // extras.
            if ("text/plain".equals(type)) {

                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                ArrayList<String> urls = MainSceneActivity.parseUrls(text);

                // The first link wins, so text holding two links opens only the first.
                final String openUrl = (urls != null && urls.size() > 0) ? urls.get(0) : null;
                final String input = text;

                // Open the first shared link, or search the shared text
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no link, the search engine's url pattern gets the shared text,
                        // Uri-encoded, in place of {input}; text a b becomes a%20b. A missing
                        // engine, pattern or text opens nothing.
                        String url = openUrl;
                        if (url == null) {
                            JSONObject json = SiteManager.getSearchEngine();
                            if (json == null) {
                                return;
                            }
                            String pattern = json.optString("url", null);
                            if (pattern == null || input == null) {
                                return;
                            }
                            url = pattern.replace("{input}", Uri.encode(input));
                        }
                        CellHelper.openSchemeWithCell(MainSceneActivity.this, url, null, null);
                    }
                });

            }


        } else if (Intent.ACTION_PROCESS_TEXT.equals(action)) {

            String type = intent.getType();

            // Non-text types or missing text leave uri null, so the method ends with the E_URL log
            // and an empty bundle.
            if (!"text/plain".equals(type)) {
                uri = null;
            } else {

                CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                if (text == null) {
                    uri = null;
                } else {
                    // Read-only is assumed when the caller does not say, and the flag is sent in
                    // the query as true or false.
                    boolean readonly = intent.getBooleanExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);

                    bundle.putString("share.TEXT", text.toString());
                    bundle.putAll(intent.getExtras());

                    String share = text.toString();
                    try {
                        // Flag 2 is Base64.NO_WRAP, which keeps the encoded text on one line; if
                        // UTF-8 encoding throws, the raw text is used instead.
                        share = Base64.encodeToString(text.toString().getBytes("utf-8"), 2);
                    } catch (Exception e) {

                    }

                    // Unlike the MAIN, SEND and VIEW branches, text processing and web search
                    // record no task id, so finish() returns to whichever task was recorded
                    // earlier.
                    String url = String.format("https://%s/external_share?text=%s&readonly=%s", AppContext.getChannel(), share, readonly);
                    uri = Uri.parse(url);

                }
            }

        } else if (Intent.ACTION_WEB_SEARCH.equals(action)) {


            String query = intent.getStringExtra(SearchManager.QUERY);

            // A search intent without a query is handled like missing text: E_URL is logged and an
            // empty bundle is returned.
            if (query == null) {
                uri = null;
            } else {

                bundle.putString("share.TEXT", query);
                bundle.putAll(intent.getExtras());

                String share = query;
                try {
                    share = Base64.encodeToString(query.toString().getBytes("utf-8"), 2);
                } catch (Exception e) {

                }

                // Same encoding as text processing, but the url carries no readonly parameter.
                String url = String.format("https://%s/external_share?text=%s", AppContext.getChannel(), share);
                uri = Uri.parse(url);

            }

        } else if (Intent.ACTION_VIEW.equals(action)) {

            final Uri dataUri = this.getIntent().getData();
            final String type = getIntent().getType();

            // The home scene opens the channel home; the viewed data itself is opened by the
            // posted runnable.
            uri = Uri.parse(String.format("https://%s", AppContext.getChannel()));
            TaskMonitor.setCurrentTaskId(this.getTaskId());

            if (dataUri != null) {
                // Pick the viewer by file extension first, then by MIME type
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String url = dataUri.toString();
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("url", url);
                            // Extension checks come first, in the order image, video, audio, and
                            // MIME prefixes are consulted only when no extension check matches.
                            // For example, an unrecognised extension with type video/mp4 gets the
                            // same type value as a video extension. If nothing matches, only url
                            // is sent and no page_name is set.
                            String ext = FileUtils.getUrlExtension(url);
                            if (!FileUtils.isImage(ext)) {
                                if (!FileUtils.isVideo(ext)) {
                                    if (!FileUtils.isAudio(ext)) {
                                        if (type != null) {
                                            if (type.startsWith("image/")) {
                                                extra.put("page_name", "PageViewer");
                                                extra.put("type", 9);
                                            } else if (type.startsWith("audio/")) {
                                                extra.put("page_name", "PageViewer");
                                                extra.put("type", 5);
                                            } else if (type.startsWith("video/")) {
                                                extra.put("page_name", "PageViewer");
                                                extra.put("type", 4);
                                            }
                                        }
                                    } else {
                                        extra.put("page_name", "PageViewer");
                                        extra.put("type", 5);
                                    }
                                } else {
                                    extra.put("page_name", "PageViewer");
                                    extra.put("type", 4);
                                }
                            } else {
                                extra.put("page_name", "PageViewer");
                                extra.put("type", 9);
                            }
                        } catch (Exception e) {

                        }
                        // Called even if building extra threw part way, using whatever keys were
                        // set before the exception.
                        CellHelper.openScheme(MainSceneActivity.this, url, extra);
                    }
                });
            }

        } else {
            // Any other action uses the intent's data directly, and a missing one leads to E_URL.
            uri = intent.getData();
        }


        if (uri == null) {

            Logger.log("E_URL");
            return new Bundle();

        } else {

            String scheme = uri.getScheme();

            if (scheme == null) {

                Logger.log("E_SCHEME", uri.toString());
                return new Bundle();

            } else {

                // The match is case-sensitive, so a scheme written as HTTPS adds no url.
                switch (scheme) {
                    case "https":
                        bundle.putString( "url", uri.toString());
                        break;
                    case "http":
                        bundle.putString( "url", uri.toString());
                        break;
                    case "appara":
                        bundle.putString( "url", uri.toString());
                        break;
                    case "file":
                        bundle.putString( "url", uri.toString());
                        break;
                    case "content":
                        bundle.putString( "url", uri.toString());
                        break;
                    case "chrome":
                        bundle.putString( "url", uri.toString());
                        break;
                    default:
                        break;
                }

            }

        }

        return bundle;
    }

    @Override
    public void hideTask() {
        TaskHelper.hideTask(this);
    }

    @Override
    public Object getHelper() {
        return this.sceneHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.sceneHelper = new PageHost(this);

        JSONObject params = null;
        // sceneHelper exists only after super.onCreate has returned, and it is given a null params
        // object.
        sceneHelper.onParams(params);



        WindowUtils.setTransparentStatusBar(this.getWindow());

        // hide_navigation in the channel config also makes the navigation bar transparent, while
        // the status bar is made transparent in every case.
        Preferences app = Site.loadConfig(AppContext.getChannel());
        if (app.getBoolean("hide_navigation", false)) {
            WindowUtils.setTransparentNavigationBar(this.getWindow());
        }

        WindowUtils.setCutoutMode(this.getWindow(), 1);



        new ExitPrompt(this).schedule();




        // Runs on every creation, including in subclasses such as MainSceneDialogActivity.
        WebAppRouteActivity.updateTaskId(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released after super.onDestroy has run.
        this.sceneHelper.release();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause reach sceneHelper after the framework call.
        this.sceneHelper.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Extras from a later intent go to sceneHelper as JSON; getHomeSceneArguments() is not run again.
            JSONObject json = JsonBundleUtils.toJson(bundle);
            this.sceneHelper.notifyNewIntent(json);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        this.sceneHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code selects both the callback id in requestCallbacks and the view id in
        // requestViews. The result is delivered only if that view, looked up in the current scene,
        // is a PageView. Any Exception raised along the way is caught, and the result is then
        // dropped.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Scene scene = getNavigationScene().getCurrentScene();
            if (scene != null) {
                String taskId = requestCallbacks.get(requestCode);
                View v = scene.findViewById(requestViews.get(requestCode));
                if (v instanceof PageView) {
                    JSONObject args = new JSONObject();
                    Bundle bundle = data != null ? data.getExtras() : null;
                    Iterator<String> it = bundle != null ? bundle.keySet().iterator() : new ArrayList<String>().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        Object value = bundle.get(key);
                        // Only Integer, String, Boolean, Long and List extras are passed on, and
                        // other types are dropped. A null data or extras sends the callback with
                        // empty args.
                        if (value instanceof Integer || value instanceof String || value instanceof Boolean || value instanceof Long) {
                            args.put(key, value);
                        } else if (value instanceof List) {
                            // List elements are copied as they are, without the type filter
                            // applied to top-level values.
                            JSONArray array = new JSONArray();
                            List list = (List) value;
                            for (Object obj : list) {
                                array.put(obj);
                            }
                            args.put(key, array);
                        }
                    }
                    ((PageView) v).loadPageWithCallback(taskId, args, null);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delivered only when the current scene is a ContentScene with a PageView, since
        // instanceof is false for null. A null permissions array sends no callback, and a null
        // grantResults only omits that key. For example, one granted permission gives a one-name
        // permissions array and grantResults [0].
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            Scene scene = getNavigationScene().getCurrentScene();
            if (scene instanceof ContentScene) {
                String taskId = requestCallbacks.get(requestCode);
                PageView pageView = ((ContentScene) scene).getPageView();
                if (pageView instanceof PageView) {
                    JSONObject args = new JSONObject();
                    if (permissions != null) {
                        JSONArray array = new JSONArray();
                        for (String permission : permissions) {
                            array.put(permission);
                        }
                        args.put("permissions", array);
                        if (grantResults != null) {
                            JSONArray array2 = new JSONArray();
                            for (int grantResult : grantResults) {
                                array2.put(grantResult);
                            }
                            args.put("grantResults", array2);

                        }
                        pageView.loadPageWithCallback(taskId, args, null);

                    }
                }
            }
        } catch (Exception e) {

        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape hides the status bar and any other orientation shows it, and this runs before
        // super.onConfigurationChanged.
        int orientation = newConfig.orientation;

        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowUtils.hideStatusBar(MainSceneActivity.this);
        } else {
            WindowUtils.showStatusBar(MainSceneActivity.this);
        }

        super.onConfigurationChanged(newConfig);


    }

    @Override
    public boolean supportRestore() {

        return false;
    }

}
