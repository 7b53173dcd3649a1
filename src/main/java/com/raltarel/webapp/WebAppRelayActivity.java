/*
 * Launcher relay that brings an existing app task to the front and then finishes straight away. It
 * reads the current and pending task ids from TaskMonitor and acts only when a pending id exists.
 * It targets the current task, or the pending one when the channel's keep_last option is set.
 */
package com.raltarel.webapp;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.core.AppContext;
import app.feed.Site;
import d.b.task.TaskMonitor;

import java.util.List;

public class WebAppRelayActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int lastTaskId = TaskMonitor.getCurrentTaskId();
        int pendingTaskId = TaskMonitor.getPendingTaskId();


        // -1 means nothing is pending, and then no task is moved, even if a current task id was
        // recorded.
        if (pendingTaskId != -1) {

            boolean keepLast = Site.loadConfig(AppContext.getChannel()).getBoolean("keep_last", false);

            // With keep_last, the pending task is brought to front instead
            if (keepLast) {
                lastTaskId = pendingTaskId;
            }

            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {

                List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();

                if (appTasks != null && !appTasks.isEmpty()) {

                    // getAppTasks lists only this app's tasks; the first one with the target id is
                    // moved to the front, and if none matches the relay just finishes.
                    for (ActivityManager.AppTask appTask : appTasks) {
                        ActivityManager.RecentTaskInfo appTaskInfo = appTask.getTaskInfo();
                        if (appTaskInfo != null && appTaskInfo.id == lastTaskId) {


                            appTask.getTaskInfo();

                            appTask.moveToFront();

                            break;

                        }
                    }

                }

            }
        }

        this.finish();


    }




}
