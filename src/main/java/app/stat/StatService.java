/*
 * Builds JSON statistics messages and runs them on a two-thread scheduled executor, collapsing
 * repeats by content hash. Report methods call buildMessage, which yields null unless the action
 * is in enabledEvents, and pass the result to scheduleSend. Delayed sends are tracked in
 * pendingTasks, so an identical later message cancels and replaces one that is still waiting.
 * SendTask.run drops itself from that map and calls recordLocal, which logs the message, flattens
 * it through buildParams and updates per-window rate counters. setEnabledEvents fills the
 * allow-list from a comma-separated string.
 */
package app.stat;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import app.context2.AppContext;
import app.prefs.AppSettings;
import app.prefs.UserManager;
import app.security.DebugLog;
import app.security.DeviceIdHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatService {

	/**
	 * Holds "time", the start of the current window in milliseconds, and "count", the messages
	 * counted in it. recordLocal reads and updates both.
	 */
	public HashMap<String, Long> counters;
	/**
	 * Maps content hash to delayed task. It is guarded by locking the map itself, both here and in
	 * SendTask.run.
	 */
	public HashMap<Integer, SendTask> pendingTasks;
	/**
	 * Allow-list of action names. It is guarded by locking the list itself.
	 */
	public List<String> enabledEvents = new ArrayList<String>();
	/**
	 * Built on the first successful buildMessage and reused in every later message.
	 */
	public JSONObject sysInfo = null;

	public ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

	public static StatService instance;
	public StatService() {

		counters = new HashMap<String, Long>();
		counters.put("time", new Date().getTime());
		counters.put("count", Long.parseLong("0"));
		pendingTasks = new HashMap<Integer, SendTask>();

		reset();
	}

	public static StatService getInstance() {
		if (instance == null) {
			synchronized (StatService.class) {
				if (instance == null) {
					instance = new StatService();
				}
			}
		}
		return instance;
	}

	public void reset() {
	}

	public void reportChapterLessExpose(int bookId) {

		String action = "rc";
		String topic = "chapter_less_expose";

		String msg = buildMessage(action, topic, bookId, null);

		// The 2-second delay lets an identical report made meanwhile replace this one.
		scheduleSend(msg, 2);

	}

	public void reportComponentShow(String topic, String page, int bookId,int chapterId, String style, String name, String type, List<Integer> flowIds) {
		if (!isEnabled("component.show")) {
			return;
		}
		String action = "component.show";

		HashMap<String, Object> ext = new HashMap<String, Object>();
		ext.put("page", page);
		ext.put("bookid", bookId);
		ext.put("chapter_id", chapterId);
		ext.put("style", style);
		ext.put("name", name);
		ext.put("type", type);
		// Ids go in as JSON array text, so 3 and 7 become the string "[3,7]". The key is omitted
		// when there are no ids.
		if (flowIds != null && !flowIds.isEmpty()) {
			JSONArray arr = new JSONArray();
			for (Integer id : flowIds) {
				arr.put(id.intValue());
			}
			ext.put("flow_id", arr.toString());
		}

		// Passing 0 keeps a top-level bookid out; the id travels inside ext instead.
		String msg = buildMessage(action, topic, 0, ext);

		// Delay 0 runs at once and is never put in pendingTasks, so a later identical message
		// cannot cancel it.
		scheduleSend(msg, 0);
	}

	public final String buildMessage(String action, String topic, int bookId,
			HashMap<String, Object> ext) {

		if (TextUtils.isEmpty(action)) {
			return null;
		}

		boolean statEnabled = isEnabled(action);
		if (!statEnabled)
			return null;

		String jsonStr = null;

		try {
			JSONObject json = new JSONObject();

			// Resolution is added only when the window service is available.
			if (sysInfo == null) {
				sysInfo = new JSONObject();
				sysInfo.put("version", String.valueOf(Build.VERSION.RELEASE));
				sysInfo.put("model", Build.BRAND + "_" + Build.MODEL);
				WindowManager wm = (WindowManager) AppContext.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				if (wm != null) {
					Point outSize = new Point();
					wm.getDefaultDisplay().getRealSize(outSize);
					sysInfo.put("resolution", outSize.x + "x" + outSize.y);
				}
			}
			json.put("sys", sysInfo);
			json.put("A", action);
			if (topic != null && !topic.isEmpty()) {
				json.put("T", topic);
			}
			// hashOf strips this timestamp, so messages differing only in time get the same hash.
			json.put("time", new Date().getTime());

			if (bookId > 0) {
				json.put("bookid", bookId);
			}

			if (ext == null) {
				ext = new HashMap<String, Object>();
			}
			// This entry is always added, so every built message carries an ext object.
			ext.put("dhid", DeviceIdHelper.getDeviceId(AppContext.getContext()));

			JSONObject jsonExt = null;
			if (ext != null && !ext.isEmpty()) {
				jsonExt = new JSONObject();
				for (Map.Entry<String, Object> e : ext.entrySet()) {
					jsonExt.put(e.getKey(), e.getValue());
				}
				json.put("ext", jsonExt);
			}
			jsonStr = json.toString();
		} catch (Exception e) {

		}
		// Null when the action is empty or disabled, or when building threw. scheduleSend ignores
		// null.
		return jsonStr;
	}

	public final void recordLocal(String jsonStr) {

		// A parse failure or a missing "A" key is only printed; the counting below still runs.
		try {

			DebugLog.logDebug("Stat", jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			json.getString("A");
			buildParams(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		synchronized (this) {
		try {
			long currentTime = new Date().getTime();
			if (counters == null) {
				counters = new HashMap<String, Long>();
			}
			if (!counters.containsKey("time")) {
				counters.put("time", currentTime);
			}

			Long defaultCount = Long.parseLong("0");
			if (!counters.containsKey("count")) {
				counters.put("count", defaultCount);
			}

			long time = counters.get("time");
			long count = counters.get("count");
			long diff = currentTime - time;
			// Within 60 s, a count of 60 or more restarts the window at 0 without counting this
			// message. Within 120 s, 100 or more does the same. After 120 s a fresh window starts.
			// For example, a window 90 s old at count 80 becomes 81, but at count 100 it restarts.
			if (diff <= 60 * 1000 && count >= 60) {
				reset();
				counters.put("time", currentTime);
				counters.put("count", defaultCount);
				return;
			}
			if (diff <= 2 * 60 * 1000 && count >= 100) {
				reset();
				counters.put("time", currentTime);
				counters.put("count", defaultCount);
				return;
			}
			if (diff > 2 * 60 * 1000) {
				counters.put("time", currentTime);
				counters.put("count", defaultCount);
				return;
			}

			counters.put("count", count + 1);
		} catch (Exception e) {
			DebugLog.logDebug("Stat.addLocal", e.toString());
		}
		}

	}

	/**
	 * Removing "time" before hashing makes duplicates independent of when they were built. If the
	 * text is not valid JSON, the raw string is hashed.
	 */
	public final int hashOf(String s) {
		try {
			JSONObject obj = new JSONObject(s);
			if (obj.has("time")) {
				obj.remove("time");
			}
			s = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s.hashCode();
	}

	public final void scheduleSend(String msg, int delaySeconds) {

		if (TextUtils.isEmpty(msg)) {
			return;
		}
		int hash = hashOf(msg);
		synchronized (pendingTasks) {
		SendTask task = pendingTasks.get(hash);
		if (task != null) {
			// A successful removal cancels the earlier copy, and the new task below restarts the
			// delay. For example, identical reports at 0 s and 1 s with a 2 s delay run once, at
			// about 3 s.
			boolean removed = executor.remove(task);
			if (removed) {
				pendingTasks.remove(hash);
			} else {
				// cannot remove, so the task should already be removed from
				// task list and is being executed
				return;
			}
		}

		task = new SendTask(hash, msg);
		// Only delayed tasks are registered, since only they can still be cancelled.
		if (delaySeconds > 0) {
			pendingTasks.put(hash, task);
			executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
		} else {
			executor.execute(task);
		}
		}
	}

	/**
	 * Inner class, so each task shares the outer pendingTasks and recordLocal.
	 */
	public class SendTask implements Runnable {

		public int taskId;
		public String payload;

		public SendTask(int taskId, String json) {
			this.taskId = taskId;
			this.payload = json;
		}

		@Override
		public void run() {
			// Clearing the entry under the same lock as scheduleSend lets a later identical
			// message be scheduled afresh once this task has left the map.
			synchronized (pendingTasks) {
				if (pendingTasks.containsKey(taskId)) {
					pendingTasks.remove(taskId);
				}
			}

			recordLocal(payload);
		}
	}

	/**
	 * Adds user and device ids, skips "sys" and "A", prefixes ext keys with "ext_" and turns other
	 * values into strings. {"T":"t","ext":{"bookid":5}} gives "T"="t" and "ext_bookid"="5". A
	 * failure partway returns the entries gathered so far.
	 */
	public final Map<String, String> buildParams(JSONObject json) {
		HashMap<String, String> params = new HashMap<String, String>();
		// userid
		String deviceId = UserManager.getInstance().getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			params.put("user_device_id", deviceId);
		}
		String userId = String.valueOf(UserManager.getInstance().getUser().userId);
		if (!TextUtils.isEmpty(userId)) {
			params.put("user_id", userId);
		}

		Iterator<String> it = json.keys();
		try {
			while (it.hasNext()) {
				String key = it.next();
				if ("sys".equals(key) || "A".equals(key)) {

				} else if ("ext".equals(key)) {
					JSONObject ext = json.getJSONObject("ext");
					Iterator<String> it1 = ext.keys();
					while (it1.hasNext()) {
						String key1 = it1.next();
						Object obj = ext.get(key1);
						if (obj instanceof String) {
							params.put("ext_" + key1, (String) obj);
						} else {
							params.put("ext_" + key1, obj.toString());
						}
					}
				} else {
					Object obj = json.get(key);
					if (obj instanceof String) {
						params.put(key, (String) obj);
					} else {
						params.put(key, obj.toString());
					}
				}
			}

		} catch (Exception e) {
			DebugLog.logError("sdk上报json异常");
			e.printStackTrace();

		}
		return params;
	}

	/**
	 * Exact, case-sensitive match. An empty list disables every action.
	 */
	public final boolean isEnabled(String event) {
		synchronized (this.enabledEvents) {
			if (this.enabledEvents.contains(event)) {
				return true;
			}
		}
		return false;
	}

	public void setEnabledEvents(String events, boolean persist) {
		synchronized (this.enabledEvents) {
			this.enabledEvents.clear();
			if (!TextUtils.isEmpty(events)) {
				// Empty entries are skipped, so "a,,b" enables a and b. Entries are not trimmed.
				String[] arr = events.split(",");
				if (arr != null) {
					for (String event : arr) {
						if (!TextUtils.isEmpty(event)) {
							this.enabledEvents.add(event);
						}
					}
				}
			}
		}
		// The raw string is stored as given, with null turned into an empty string.
		if (persist) {
			if (TextUtils.isEmpty(events)) {
				events = "";
			}
			AppSettings.getInstance().setStatisticsSwitches(events);
		}
	}
}
