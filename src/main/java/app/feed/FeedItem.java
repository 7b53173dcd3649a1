/*
 * Models one feed entry as plain public fields. These are a numeric type code checked against
 * ItemType, text and URL fields, optional child items, linked from, to and group items, and a
 * free-form extras JSON object for flags and per-item settings. fromJson builds an item
 * recursively from JSON, and toJson walks the declared fields by reflection to write them back
 * under the same names. Every extras writer creates the object on first use, and every extras
 * reader falls back to a default when it is null. The copy constructor, copyFrom and clone share
 * the child list, linked items and extras rather than duplicating them.
 */
package app.feed;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Cloneable so that clone() can use Object.clone for a field-by-field copy.
 */
public class FeedItem implements Cloneable {
	/**
	 * Numeric fields start at zero; toJson leaves zero values out, and fromJson reads a missing
	 * key back as zero.
	 */
	public long id = 0;
	/**
	 * Holds an ItemType code; the is* checks below compare against those codes.
	 */
	public long type = 0;
	/**
	 * String key that getItemById, removeItem and getGroupOid match on.
	 */
	public String o_id;
	public String title;
	public String desc;
	public String cover;
	public String content;
	public String url;
	/**
	 * Stays null until fromJson finds an items array or addItem or addAllItems is called.
	 */
	public ArrayList<FeedItem> items;
	public FeedItem from;
	public FeedItem to;
	public FeedItem group;
	public long create_time = 0;
	public long update_time = 0;
	/**
	 * The selected, checked and enable flags and every Extra helper read and write here.
	 */
	public JSONObject extras;
	public long status;

	public boolean isAudio() {
		// audio and music both carry code 5, so the two comparisons match the same value.
		return type == ItemType.audio.code || type == ItemType.music.code;
	}

	public boolean isVideo() {
		return type == ItemType.video.code;
	}

	public boolean isComic() {
		return type == ItemType.comic.code;
	}

	public boolean isImage() {
		return type == ItemType.image.code;
	}

	/** Read page by page, as a comic or a book. */
	public boolean isPaged() {
		return isComic() || type == ItemType.book.code;
	}

	/** Shown one image after another. */
	public boolean isSlideshow() {
		return isImage();
	}

	/** Played one after another. */
	public boolean isPlaylist() {
		return isVideo() || isAudio();
	}
	public long getStatus() {
		return status;
	}
	public void setSelected(boolean selected) {
		// Created on first write so that an item parsed without extras can still take flags.
		if (extras == null) {
			extras = new JSONObject();
		}
		try {
			extras.put("selected", selected);
		} catch (JSONException e) {
		}
	}
	public boolean isSelected() {
		// An absent key and absent extras both read as false.
		return extras != null && extras.has("selected") ? extras.optBoolean("selected", false) : false;
	}

	public void setChecked(boolean checked) {
		if (extras == null) {
			extras = new JSONObject();
		}
		try {
			extras.put("checked", checked);
		} catch (JSONException e) {
		}
	}

	public boolean isChecked() {
		return extras != null && extras.has("checked") ? extras.optBoolean("checked", false) : false;
	}

	public void setEnabled(boolean enabled) {
		if (extras == null) {
			extras = new JSONObject();
		}
		try {
			extras.put("enable", enabled);
		} catch (JSONException e) {
		}
	}

	public boolean isEnabled() {
		// Unlike selected and checked, this flag reads as true when unset, and it is stored under
		// the key enable.
		return extras != null && extras.has("enable") ? extras.optBoolean("enable", true) : true;
	}

	public boolean isDir() {
		return type == ItemType.dir.code;
	}

	public JSONObject getExtraObject(String key) {
		return extras == null ? null : extras.optJSONObject(key);
	}
	
	public FeedItem() {

	}

	public FeedItem(int type) {
		this.type = type;
	}

	/**
	 * Copies references, not contents: the new item shares items, from, to, group and extras with
	 * b, so changes to the list or extras show through both. A null b leaves every field at its
	 * default.
	 */
	public FeedItem(FeedItem b) {
		if (b == null) {
			return;
		}
		this.id = b.id;
		this.type = b.type;
		this.o_id = b.o_id;
		this.title = b.title;
		this.desc = b.desc;
		this.cover = b.cover;
		this.content = b.content;
		this.url = b.url;
		this.items = b.items;
		this.from = b.from;
		this.to = b.to;
		this.group = b.group;
		this.create_time = b.create_time;
		this.update_time = b.update_time;
		this.extras = b.extras;
		this.status = b.status;
	}

	public String getUrl() {
		return url;
	}

	public static FeedItem fromJson(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		FeedItem item = new FeedItem();
		item.id = obj.optLong("id", 0);
		item.type = obj.optLong("type", 0);

		// A null fallback keeps absent keys as null rather than an empty string.
		item.o_id = obj.optString("o_id", null);

		// title falls back to the name key when absent, and cover below likewise falls back to
		// icon.
		item.title = obj.optString("title", obj.optString("name", null));
		item.desc = obj.optString("desc", null);
		item.cover = obj.optString("cover", obj.optString("icon", null));
		item.content = obj.optString("content", null);
		item.url = obj.optString("url", null);
		JSONArray arr = obj.optJSONArray("items");
		if (arr != null) {
			ArrayList<FeedItem> items = new ArrayList<FeedItem>();
			// An entry that is not a JSON object gives null from optJSONObject, so fromJson
			// returns null and the entry is skipped; the list can be shorter than the array.
			for (int i = 0; i < arr.length(); i++) {
				FeedItem item_ = fromJson(arr.optJSONObject(i));
				if (item_ != null) {
					items.add(item_);
				}
			}
			item.items = items;
		}
		JSONObject fromObj = obj.optJSONObject("from");
		if (fromObj != null) {
			item.from = fromJson(fromObj);
		}
		JSONObject to = obj.optJSONObject("to");
		if (to != null) {
			item.to = fromJson(to);
		}
		JSONObject group = obj.optJSONObject("group");
		if (group != null) {
			item.group = fromJson(group);
		}
		item.create_time = obj.optLong("create_time", 0);
		item.update_time = obj.optLong("update_time", 0);
		// The parsed extras object is stored as is, not copied.
		item.extras = obj.optJSONObject("extras");

		item.status = obj.optLong("status", 0);
		return item;
	}

	/**
	 * Returns null for null, empty or unparsable text.
	 */
	public static FeedItem fromString(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(str);
			return fromJson(json);
		} catch (JSONException e) {
		}
		return null;
	}

	public boolean isStreaming() {
		return type == ItemType.hls.getCode() || type == ItemType.dash.getCode();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Any exception ends the walk, and the fields written so far are returned.
		try {
			// Only FeedItem's own declared fields are read, so fields added by a subclass are not
			// written. The field names become the JSON keys that fromJson reads.
			Field[] fields = FeedItem.class.getDeclaredFields();
			for (Field field : fields) {

				String name = field.getName();
				// A null field matches no branch below and falls to the final else, so it is left
				// out.
				Object value = field.get(this);
				if (value instanceof Number) {
					// zero numbers are left out
					if (((Number) value).longValue() == 0) {
						continue;
					}
				} else if (value instanceof Boolean || value instanceof String || value instanceof JSONObject || value instanceof JSONArray) {
					// stored as they are
				} else if (value instanceof FeedItem) {
					value = ((FeedItem) value).toJson();
				} else if (value instanceof ArrayList) {
					// Each child is written with its own toJson, giving a nested array.
					JSONArray items = new JSONArray();
					for (FeedItem item : (ArrayList<FeedItem>) value) {
						items.put(item.toJson());
					}
					json.put(name, items);
					continue;
				} else {
					continue;
				}
				json.put(name, value);
			}
		} catch (Exception e) {
		}
		return json;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	public String getDesc() {
		return desc;
	}

	public String getCover() {
		return cover;
	}

	public String getCoverUrl() {
		return cover;
	}

	public String getTitle() {
		return title;
	}

	public long getId() {
		return id;
	}

	public long getCreateTime() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public String getFromTitle() {
		return from != null ? from.title : null;
	}

	public String getFromCover() {
		return from != null ? from.cover : null;
	}

	public String getFromUrl() {
		return from != null ? from.url : null;
	}

	public int getExtraInt(String key, int defaultValue) {
		if (extras == null) {
			return defaultValue;
		}
		return extras.optInt(key, defaultValue);
	}

	public long getExtraLong(String key, long defaultValue) {
		if (extras == null) {
			return defaultValue;
		}
		return extras.optLong(key, defaultValue);
	}

	public String getExtraStringOrNull(String key) {
		if (extras == null) {
			return null;
		}
		return extras.optString(key, null);
	}

	public long getExtraLongOrZero(String key) {
		return getExtraLong(key, 0);
	}

	public void putExtraLong(String key, long value) {
		if (extras == null) {
			extras = new JSONObject();
		}
		try {
			extras.put(key, value);
		} catch (JSONException e) {
		}
	}

	public String getExtraString(String key, String defaultValue) {
		if (extras == null) {
			return defaultValue;
		}
		return extras.optString(key, defaultValue);
	}

	public boolean getExtraBoolean(String key, boolean defaultValue) {
		if (extras == null) {
			return defaultValue;
		}
		return extras.optBoolean(key, defaultValue);
	}

	public JSONArray getExtraArray(String key) {
		if (extras == null) {
			return null;
		}
		return extras.optJSONArray(key);
	}

	public void addItem(FeedItem item) {
		// Refuses null and the item itself, so an item cannot list itself as its own child.
		if (item != null && item != this) {
			if (items == null) {
				items = new ArrayList<FeedItem>();
			}
			items.add(item);
		}
	}

	public void addAllItems(ArrayList<FeedItem> list) {
		if (list == null) {
			return;
		}
		if (items == null) {
			items = new ArrayList<FeedItem>();
		}
		items.addAll(list);
	}

	public void setExtra(String key, Object v) {
		if (extras == null) {
			extras = new JSONObject();
		}
		try {
			extras.put(key, v);
		} catch (JSONException e) {
		}
	}

	public void appendExtra(String key, String v) {
		if (extras == null) {
			extras = new JSONObject();
		}
		// A non-array value under key reads as null here and is replaced by a new one-element
		// array. For example extras {tag:"a"} plus appendExtra("tag","b") gives {tag:["b"]}.
		JSONArray array = extras.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			array.put(v);
			try {
				extras.put(key, array);
			} catch (JSONException e) {
			}
		} else {
			// An existing array is changed in place, so no put is needed.
			array.put(v);
		}
	}

	public final void ensureExtras() {
		if (extras == null) {
			extras = new JSONObject();
		}
	}

	public void putExtra(String key, Object v) {
		putNestedExtra(null, key, v);
	}

	/**
	 * A null group writes straight into extras. Otherwise the value goes into the object under
	 * group, which is created when absent or when that key holds a non-object.
	 */
	public void putNestedExtra(String group, String key, Object v) {
		ensureExtras();
		try {
			JSONObject g = extras;
			if (group != null) {
				g = extras.optJSONObject(group);
				if (g == null) {
					g = new JSONObject();
					extras.put(group, g);
				}
			}
			g.put(key, v);
		} catch (JSONException e) {
		}
	}

	public void putNestedExtraIfAbsent(String group, String key, Object v) {
		ensureExtras();
		try {
			JSONObject g = extras;
			if (group != null) {
				g = extras.optJSONObject(group);
				if (g == null) {
					g = new JSONObject();
					extras.put(group, g);
				}
			}
			// Any value already under key is kept untouched.
			if (!g.has(key)) {
				g.put(key, v);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public Object clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares items, linked items and
			// extras with this one. The empty item is only returned if cloning throws.
			return super.clone();
		} catch (Exception e) {
		}
		return new FeedItem();
	}

	/**
	 * Same reference-sharing copy as the copy constructor, applied to an existing item; a null src
	 * changes nothing.
	 */
	public void copyFrom(FeedItem src) {
		if (src == null) {
			return;
		}
		this.id = src.id;
		this.type = src.type;
		this.o_id = src.o_id;
		this.title = src.title;
		this.desc = src.desc;
		this.cover = src.cover;
		this.content = src.content;
		this.url = src.url;
		this.items = src.items;
		this.from = src.from;
		this.to = src.to;
		this.group = src.group;
		this.create_time = src.create_time;
		this.update_time = src.update_time;
		this.extras = src.extras;
		this.status = src.status;
	}

	public ArrayList<FeedItem> getItems() {
		return items;
	}

	public FeedItem getItem(int index) {
		// Returns null only when there is no list; an index outside the list still throws from
		// ArrayList.get.
		return items == null ? null : items.get(index);
	}

	public String getGroupTitle() {
		return group != null ? group.title : null;
	}

	public String getGroupCover() {
		return group != null ? group.cover : null;
	}

	public String getGroupOid() {
		return group == null ? null : group.o_id;
	}

	public String getGroupUrl() {
		return group != null ? group.url : null;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns the first child whose o_id equals oid, or null for a null or empty oid or when there
	 * are no children.
	 */
	public FeedItem getItemById(String oid) {
		if (oid == null || oid.length() == 0) {
			return null;
		}
		if (this.items == null) {
			return null;
		}
		for (FeedItem item : this.items) {
			if (oid.equals(item.o_id)) {
				return item;
			}
		}
		return null;
	}

	public FeedItem removeItem(String oid) {
		if (oid == null || oid.length() == 0) {
			return null;
		}
		if (this.items == null) {
			return null;
		}
		// index counts the children visited, so when the loop breaks it is the position of the
		// match. With o_ids a, b, c and oid b it stops at 1.
		int index = -1;
		FeedItem result = null;
		for (FeedItem item : this.items) {
			index++;
			if (oid.equals(item.o_id)) {
				result = item;
				break;
			}
		}
		// Only the first match is removed; when nothing matches, result stays null and the list is
		// unchanged.
		if (result != null && index >= 0) {
			this.items.remove(index);
		}
		return result;
	}
}
