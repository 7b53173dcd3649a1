/*
 * Holds task ids in static fields shared with TaskHelper and listens for app-wide events.
 * register() subscribes to ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. When AppContext's context is an
 * Application, it also adds activity lifecycle callbacks that count started activities. When that
 * count falls to zero on an activity whose class name starts with
 * WebAppRouteActivity.mainClassName, that activity's task becomes pending, its screen is saved as
 * the task thumbnail, and message 58000110 is posted.
 */
package d.b.task;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.raltarel.webapp.WebAppRouteActivity;

import app.core.AppContext;
import app.core.MessageSender;

public class TaskMonitor {
	
	public Context appContext;
	/**
	 * -1 means none; TaskHelper.hideTask reads it and resets it to -1.
	 */
	public static int pendingTaskId = -1;
	public static int currentTaskId = -1; 

	public TaskMonitor(Context context) {
		// Application context, so the receiver registration does not hold on to an activity.
		appContext = context.getApplicationContext();
	}

	public BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				handleSystemDialog(TaskMonitor.this, intent);
			}
		}
	};

	public static void handleSystemDialog(TaskMonitor monitor, Intent intent) {
		monitor.handleCloseReason(intent);
	}
	
	public static boolean setPendingTaskId(int taskId) {
		pendingTaskId = taskId;
		return true;
	}
	
	public static int getPendingTaskId() {
		return pendingTaskId;
	}
	
	
	public static boolean setCurrentTaskId(int taskId) {
		currentTaskId = taskId;
		return true;
	}
	
	public static int getCurrentTaskId() {
		return currentTaskId;
	}
	
	/**
	 * Each call adds another receiver registration and another lifecycle callback with its own
	 * counter, so call it once.
	 */
	public void register() {

		IntentFilter closeDialogFilter = new IntentFilter();
		closeDialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		appContext.registerReceiver(closeDialogReceiver, closeDialogFilter); 
		
		Context context = AppContext.getContext();
		if (context instanceof Application)
			((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			public int activityCount = 0;
			@Override
			public void onActivityStopped(Activity activity) {
				// The decrement runs before the class check, so every stop lowers the count.
				// Example: A and B start (2), A stops (1), B stops (0), and then B's class is
				// checked.
				if (--activityCount == 0 && activity.getClass().getName().startsWith(WebAppRouteActivity.mainClassName)) {
					setPendingTaskId(activity.getTaskId());
					WebAppRouteActivity.setThumbnail(activity.getTaskId(), TaskHelper.captureScreen(activity));
					
					MessageSender.sendEmpty(58000110);
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				++activityCount;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				
			}
		});
	}

	public final void handleCloseReason(Intent intent) {
		try {
			String reason = intent.getStringExtra("reason");

			if ("homekey".equals(reason)) {
				 
			} else if ("recentapps".equals(reason)) {
				
			} else if ("fs_gesture".equals(reason)) {
				
			}
		} catch (Throwable e) {
		}
	}
}
