/*
 * Works on this app's own task list through ActivityManager.getAppTasks: it snapshots a window
 * into a bitmap, lists other tasks as feed items, raises one task, or finishes tasks. It shares
 * TaskMonitor's static ids: getRecentTasks leaves out the current task, and hideTask consumes the
 * pending id and then raises the current one. Every method except hideTask catches its exceptions
 * and returns null or false instead.
 */
package d.b.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.raltarel.webapp.WebAppRouteActivity;

import app.feed.FeedItem;
import app.feed.Site;
import app.core.AppContext;
import app.core.MessageSender;

import java.util.ArrayList;
import java.util.List;

public class TaskHelper {

	public static Bitmap captureScreen(Activity activity) {
		try {
			View dv = activity.getWindow().getDecorView();
			// ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 window needs about 8.3 MB. A view
			// not laid out yet has zero size, so createBitmap throws and the catch returns null.
			Bitmap bitmap = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);			
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			dv.draw(canvas);
			return bitmap;
		} catch (Throwable e) {			
		}
		return null;
	}
	
	public static ArrayList<FeedItem> getRecentTasks(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.AppTask> tasks = am.getAppTasks();
				// No tasks, no service or a failure yields null, while tasks that are all filtered
				// out yield an empty list.
				if (tasks != null && !tasks.isEmpty()) {
					ArrayList<FeedItem> items = new ArrayList<FeedItem>();
					
					for (ActivityManager.AppTask task : tasks) {
						ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
						int id = taskInfo.id;
						int numActivities = Build.VERSION.SDK_INT >= 23 ? taskInfo.numActivities : 0;
						
						if (taskInfo != null && taskInfo.id > 0) { 
							// numActivities exists only from API 23, so older versions skip this
							// empty-task check.
							if (Build.VERSION.SDK_INT >= 23 && taskInfo.numActivities <= 0)
								continue;


							if (taskInfo.id == TaskMonitor.getCurrentTaskId())
								continue;
							
							// Only tasks with a cached item are listed. The item's title and url
							// are overwritten with the task label and the base intent's data.
							FeedItem item = WebAppRouteActivity.getCacheItem(taskInfo.id);
							if (item != null) {
								if (taskInfo.taskDescription != null)
									item.title = taskInfo.taskDescription.getLabel();
								
								item.url = taskInfo.baseIntent.getDataString();
							} else {
								continue;
							}
							
							items.add(item);
						}
					}
					return items;
				}
			}
		} catch (Throwable e) {
		}
		
		return null;
	}
	
	public static boolean moveTaskToFront(Context context, long taskId) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.AppTask> tasks = am.getAppTasks();
				if (tasks != null && !tasks.isEmpty()) {
					for (ActivityManager.AppTask task : tasks) {
						// Task ids are ints compared with the long argument; only the first match
						// is raised.
						if (task.getTaskInfo().id == taskId) {
							taskId = task.getTaskInfo().id;
							task.moveToFront();
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static boolean hideTask(Activity activity) {
		// The pending id is read and reset to -1 first, so a second call sees no pending task.
		int taskId = TaskMonitor.getPendingTaskId();
		TaskMonitor.setPendingTaskId(-1);
		String mode = Site.loadConfig(AppContext.getChannel()).getString("app_task_area", null);
		// With no "app_task_area" setting, or with "none", the task is removed. Otherwise it goes
		// to the back with a fresh thumbnail, and message 58000110 is posted.
		if (mode == null || mode.equals("none")) {
			activity.finishAndRemoveTask();
		} else {
			activity.moveTaskToBack(true);
			WebAppRouteActivity.setThumbnail(activity.getTaskId(), captureScreen(activity));
			MessageSender.sendEmpty(58000110);
		}
		
		if (taskId > 0) {
			int id = TaskMonitor.getCurrentTaskId();
			if (id > 0) {
				moveTaskToFront(activity, id);
			}
		}
		
		return true;
	}
	
	public static boolean finishAllTasks(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.AppTask> tasks = am.getAppTasks();
				if (tasks != null && !tasks.isEmpty()) {
					for (ActivityManager.AppTask task : tasks) {
						task.finishAndRemoveTask();
						
					}
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static boolean finishTaskById(Context context, long taskId) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.AppTask> tasks = am.getAppTasks();
				if (tasks != null && !tasks.isEmpty()) {
					for (ActivityManager.AppTask task : tasks) {
						if (task.getTaskInfo().id == taskId) {
							task.finishAndRemoveTask();
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}
}
