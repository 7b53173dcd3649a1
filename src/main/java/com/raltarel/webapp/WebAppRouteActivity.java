/*
 * Routes each open-url request into one of five activity slots, each tied to its own activity
 * class name, so up to five pages can run as separate tasks. onCreate reads the url extra, calls
 * acquireTaskInfo to pick a slot, launches that slot's class in a new task and then finishes
 * itself. acquireTaskInfo first syncs the shared static taskInfos array with the app's running
 * tasks. It then prefers a slot already showing the url, then a free slot, and otherwise closes a
 * running task to recycle its slot. setThumbnail, getCacheItem and updateTaskId read or update the
 * same array by task id or by class name.
 */
package com.raltarel.webapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import app.feed.JsonHolder;

import app.core.AppContext;
import app.common.Preferences;
import app.feed.Site;
import app.pagemodel.BitmapPage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebAppRouteActivity extends Activity {
    /**
     * Prefix of every slot class name; a running task belongs to a slot when its base activity
     * class name is this prefix followed by the slot index.
     */
    public final static String mainClassName = MainActivity.class.getName();

    /**
     * What is known about one slot: the class it launches and, while a task for it runs, that
     * task's id, url, extras and thumbnail. A taskId of -1 marks a slot with no known task.
     */
    public static class AppTaskInfo {
        public String className;
        public long taskId = -1;
        public String dataUri = null;
        public Bundle bundle = null;
        public Bitmap thumbnail;

        public AppTaskInfo(String className) {
            this.className = className;
        }

        @Override
        public String toString() {
            return "AppTaskInfo{" +
                    "mTaskID=" + taskId +
                    ", mDataUri=" + dataUri +
                    ", mBundle=" + bundle +
                    ", mClass='" + className +
                    "'}";
        }
    }

    /**
     * Slot table shared by all static methods in the process; index i holds the slot whose
     * className ends in i. Being static, it lives only in memory.
     */
    public static AppTaskInfo[] taskInfos = new AppTaskInfo[5];

    static {
        for (int i = 0; i < 5; i++) {
            // For example, slot 2 gets mainClassName with 2 appended.
            taskInfos[i] = new AppTaskInfo(String.format("%s%d", mainClassName, i));
        }
    }

    public static AppTaskInfo acquireTaskInfo(Context context, Bundle bundle, String url) {
        Set<Integer> activeIndexs = new HashSet<>();
        AppTask removeTask = null;
        int removeIndex = -1;

        // Sync the slots with the tasks that are still running
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<AppTask> appTasks = activityManager.getAppTasks();
            if (appTasks != null && !appTasks.isEmpty()) {
                for (AppTask task : appTasks) {
                    RecentTaskInfo taskInfo = task.getTaskInfo();
                    Intent baseIntent = taskInfo.baseIntent;
                    // A task without a base intent or with a non-positive id cannot be tied to a
                    // slot, so it is skipped.
                    if (baseIntent == null || taskInfo.id <= 0) {
                        continue;
                    }
                    String className = baseIntent.getComponent().getClassName();
                    if (className.startsWith(mainClassName)) {
                        try {
                            // The suffix after the prefix is the slot index: a class ending in
                            // MainActivity3 gives 3. A suffix that is not an integer throws and
                            // the task is ignored, and an index such as 12 fails the range check.
                            int taskCount = Integer.parseInt(className.substring(mainClassName.length()));
                            if (taskCount >= 0 && taskCount < 5) {
                                taskInfos[taskCount].taskId = taskInfo.id;
                                taskInfos[taskCount].dataUri = taskInfo.baseIntent.getDataString();
                                taskInfos[taskCount].bundle = taskInfo.baseIntent.getExtras();
                                activeIndexs.add(taskCount);
                                // Keeps the last matching task in getAppTasks order as the one to
                                // close if every slot turns out busy.
                                removeTask = task;
                                removeIndex = taskCount;
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                // Clears slots with no running task so stale urls, extras and thumbnails are not
                // reused. This runs only when the task list is non-empty; otherwise slots keep
                // whatever earlier calls left in them.
                for (int i = 0; i < 5; i++) {
                    if (!activeIndexs.contains(i)) {
                        taskInfos[i].taskId = -1;
                        taskInfos[i].dataUri = null;
                        taskInfos[i].bundle = null;
                        taskInfos[i].thumbnail = null;
                    }
                }
            }
        }
        // Reuse the slot that already shows this url
        for (int i = 0; i < 5; i++) {
            // A slot whose recorded url equals the request is returned even while its task runs,
            // so the same url goes back to its existing slot instead of taking another.
            if (url != null && url.equals(taskInfos[i].dataUri)) {
                return taskInfos[i];
            }
        }

        // Otherwise take a free slot
        for (int i = 0; i < 5; i++) {
            if (taskInfos[i].taskId == -1) {
                return taskInfos[i];
            }
        }

        // All slots are busy: close the last matched task and recycle its slot
        if (removeTask != null && removeIndex >= 0 && removeIndex < 5) {
            removeTask.finishAndRemoveTask();
            taskInfos[removeIndex].taskId = -1;
            taskInfos[removeIndex].dataUri = null;
            taskInfos[removeIndex].bundle = null;
            taskInfos[removeIndex].thumbnail = null;
            return taskInfos[removeIndex];
        }
        return null;
    }

    /**
     * Sets the bitmap on the first slot with this task id; an id that matches no slot is ignored.
     */
    public static void setThumbnail(int taskId, Bitmap thumbnail) {
        for (AppTaskInfo item : taskInfos) {
            if (item.taskId == taskId) {
                item.thumbnail = thumbnail;
                break;
            }
        }
    }

    /**
     * Builds a BitmapPage for the slot with this task id, or returns null if none matches. Cover
     * and title come from the JSON string stored in the slot's extras under the key cache. The
     * cover is taken only when it is non-empty, and the title only fills in when the page has none
     * yet.
     */
    public static BitmapPage getCacheItem(int taskId) {
        for (AppTaskInfo item : taskInfos) {
            if (item.taskId == taskId) {
                BitmapPage data = new BitmapPage();
                data.id = taskId;

                data.bitmap = item.thumbnail;
                Bundle bundle = item.bundle;
                if (bundle != null) {
                    String ext = bundle.getString("cache");

                    JsonHolder json = JsonHolder.parse(ext);
                    if (json != null) {
                        String cover = json.getString("cover", null);
                        if (cover != null && cover.length() > 0) {
                            data.cover = cover;
                        }

                        if (data.title == null || data.title.length() == 0) {
                            data.title = json.getString("title", null);
                        }
                    }
                }

                return data;
            }
        }
        return null;
    }

    /**
     * Ties a slot to this activity's task by matching the activity's runtime class name against
     * slot class names, so later lookups by task id find the slot.
     */
    public static void updateTaskId(Activity activity) {
        for (AppTaskInfo item : taskInfos) {
            if (item.className.equals(activity.getClass().getName())) {
                item.taskId = activity.getTaskId();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        String url = bundle.getString("url");
        if (url == null) {
            finish();
            return;
        }

        AppTaskInfo taskInfo = acquireTaskInfo(this, bundle, url);
        if (taskInfo == null) {
            finish();
            return;
        }

        Intent intentActivity = new Intent();
        // Starts the slot's own class with the url as data and the incoming extras forwarded.
        intentActivity.setClassName(getPackageName(), taskInfo.className);
        intentActivity.setData(Uri.parse(url));
        intentActivity.putExtras(bundle);

        Preferences conf = Site.loadConfig(AppContext.getChannel());
        final boolean noHistory = conf.getBoolean("no_history", false);
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the channel's site config sets no_history, the new task is kept out of the recents
        // list.
        if (noHistory) {
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intentActivity);
        // For a slot with no running task, stores the url and extras now so the url lookup in
        // acquireTaskInfo can match them. The next sync there replaces or clears them using the
        // real task list.
        if (taskInfo.taskId == -1) {
            taskInfo.dataUri = url;
            taskInfo.bundle = bundle;
        }

        finish();
    }
}
