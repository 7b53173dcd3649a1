/*
 * Entry activity that sends each launch on to the right scene activity, then closes. onCreate
 * first checks whether it was started from the launcher on top of an existing task. If so, it
 * hands off to WebAppRelayActivity and stops. Otherwise it reads the channel's stored initVersion.
 * While that value is still 0, it preloads init_data in the background and shows the agreement
 * dialog, and it routes only after acceptance. handleIntent does the routing by intent action and
 * then finishes without a transition. dispatchIntent lets the dialog callback re-enter that
 * routing.
 */
package com.raltarel.webapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.common.DataStore;
import app.common.JsonBundleUtils;
import app.common.ResultCallback;
import app.core.AppContext;
import app.menu.FormViews;
import app.common.log.Logger;
import app.route.AppRouter;
import app.netcache.asset.AssetUtils;
import app.feed.Panel;
import app.common.Preferences;
import app.feed.Site;
import app.res.strings.StringResourceIds;

import org.json.JSONObject;

public class LauncherActivity extends Activity {

    /**
     * Static way back into handleIntent, used by the agreement callback to route the activity's
     * current intent once the agreement is saved.
     */
    public static void dispatchIntent(LauncherActivity activity, android.content.Intent intent) {
        activity.handleIntent(intent);
    }

    /**
     * MAIN, SEND and SEND_MULTIPLE, and any other non-browsable intent with data, go to
     * MainSceneActivity. PROCESS_TEXT and WEB_SEARCH go to MainSceneDialogActivity, and browsable
     * intents with data go through AppRouter. Every branch except the null-data one ends by
     * finishing with no animation.
     */
    public final void handleIntent(Intent intent) {

        // Runs on every routing pass, so the normal start and the post-agreement dispatch both
        // initialise the logger before anything is started.
        Logger.getInstance().init();

        String action = intent.getAction();


        if (Intent.ACTION_MAIN.equals(action)) {

            // Only the action, data, type and extras are copied into the new intent; the incoming
            // flags and categories are not carried over.
            Intent newIntent = new Intent();
            newIntent.setClass(this, MainSceneActivity.class);
            newIntent.setAction(intent.getAction());
            newIntent.setDataAndType(intent.getData(), intent.getType());
            newIntent.putExtras(intent);
            // A failed start is swallowed and the activity still finishes below, so the launch
            // ends silently.
            try {
                startActivity(newIntent);
            } catch (Throwable e) {
            }
        }
 else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {

            Bundle bundle = intent.getExtras();

            JSONObject params = JsonBundleUtils.toJson(bundle);

            // Here the incoming intent itself is retargeted, so its flags, categories and clip
            // data travel with it unchanged.
            intent.setClass(this, MainSceneActivity.class);

            try {
                startActivity(intent);
            } catch (Throwable e) {
            }

        } else if (Intent.ACTION_PROCESS_TEXT.equals(action)) {

            Intent newIntent = new Intent();
            newIntent.setClass(this, MainSceneDialogActivity.class);
            newIntent.setAction(intent.getAction());
            newIntent.setDataAndType(intent.getData(), intent.getType());
            newIntent.putExtras(intent);
            try {
                startActivity(newIntent);
            } catch (Throwable e) {
            }

        } else if (Intent.ACTION_WEB_SEARCH.equals(action)) {

            Intent newIntent = new Intent();
            newIntent.setClass(this, MainSceneDialogActivity.class);
            newIntent.setAction(intent.getAction());
            newIntent.setDataAndType(intent.getData(), intent.getType());
            newIntent.putExtras(intent);
            try {
                startActivity(newIntent);
            } catch (Throwable e) {
            }

        } else if (intent.getData() == null) {

            // Nothing to open: leave the activity as it is
            return;

        } else if (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {

            Intent newIntent = new Intent();
            newIntent.setClass(this, MainSceneActivity.class);
            newIntent.setAction(Intent.ACTION_VIEW);

            Uri uri = intent.getData();
            String scheme = uri.getScheme();

            // Only the appara, http and https schemes are routed. http and https links are
            // wrapped, Uri-encoded, as the url parameter of the appara webapp route, so a space in
            // the link becomes %20. Any other scheme opens nothing but still finishes.
            if ("appara".equals(scheme)) {
                AppRouter.getInstance().openRoute(this, uri.toString());
            } else if ("http".equals(scheme)) {
                AppRouter.getInstance().openRoute(this, "appara://webapp?url=" + Uri.encode(uri.toString()));
            } else if ("https".equals(scheme)) {
                AppRouter.getInstance().openRoute(this, "appara://webapp?url=" + Uri.encode(uri.toString()));
            }


        } else {

            // Remaining actions that carry data but are not browsable are forwarded as they are.
            intent.setClass(this, MainSceneActivity.class);

            try {
                startActivity(intent);
            } catch (Throwable e) {
            }

        }

        // Zero enter and exit animations keep this pass-through activity from showing a
        // transition.
        overridePendingTransition(0, 0);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        // Started from the launcher while not the root of its task: relay to WebAppRelayActivity,
        // which may bring a recorded task forward, and close without routing or the agreement
        // check.
        if (!this.isTaskRoot() && intent != null) {
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {

                Intent newIntent = new Intent();
                newIntent.setClass(this, WebAppRelayActivity.class);
                startActivity(newIntent);

                finish();

                return;

            }
        }

        // initVersion is kept per channel and is only written in the 10001 branch below, so the
        // default 0 means it was never saved on this install.
        Preferences config = Site.loadConfig(AppContext.getChannel());
        int savedVersion = config.getInt("initVersion", 0);

        // Recorded before the dialog can change it: 0 on first start, and the current version code
        // once the agreement is saved.
        AppContext.setPreviousVersionCode(savedVersion);



        // First start: preload the site's initial data and ask for the agreement
        if (savedVersion == 0) {

            // Preloading runs on the single-thread executor alongside the dialog. Nothing waits
            // for it, so the data may be stored before or after routing happens.
            AppContext.getSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String file = String.format("sites/%s/app.json", AppContext.getChannel());
                    byte[] data = AssetUtils.readAssetBytes(AppContext.getContext(), file);

                    try {

                        // A missing asset (null bytes) or bad JSON throws inside this try and is
                        // dropped, leaving no init_data stored.
                        JSONObject json = new JSONObject(new String(data, "utf-8"));

                        // Only the init_data object is parsed, with no site; a null panel or item
                        // list stores nothing.
                        final Panel panel = Panel.parseWithResolver(json.optJSONObject("init_data"), (Site) null);

                        if (panel != null && panel.items != null) {
                            // The store is posted to the main handler, so DataStore is written on
                            // the main thread rather than the executor thread.
                            AppContext.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DataStore.put("init_data", panel);
                                }
                            });
                        }

                    } catch (Exception e) {

                    }


                }
            });

            FormViews.showHtmlDialog(this, this.getString(StringResourceIds.agreement_title), this.getString(StringResourceIds.agreement_msg), this.getString(StringResourceIds.agree), this.getString(StringResourceIds.agree_not), new ResultCallback() {
                @Override
                public void onResult(int errcode, String errmsg, Object data) {
                    // Code 10001 saves the current version code as initVersion and then routes the
                    // original intent. 10002 closes the activity, and any other code leaves the
                    // activity open with nothing done.
                    if (errcode == 10001) {
                        Site.loadConfig(AppContext.getChannel()).putInt("initVersion", AppContext.getVersionCode());

                        AppContext.setPreviousVersionCode(AppContext.getVersionCode());

                        dispatchIntent(LauncherActivity.this, getIntent());

                    } else if (errcode == 10002) {

                        finish();

                    }
                }
            });

        } else {

            // Any nonzero stored version skips the dialog, so a later version upgrade routes at
            // once without asking again.
            handleIntent(intent);

        }


    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
