/*
 * Fills JSONObjects through chained calls, either with a builder that owns its own object or with
 * static helpers that act on a given one.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

	public static JsonBuilder create() {
		return new JsonBuilder();
	}

	public static JSONObject of(String key, Object name) {
		return putInto(new JSONObject(), key, name);
	}

	/**
	 * A JSONException from put is swallowed, so the target is returned without that key.
	 */
	public static JSONObject putInto(JSONObject target, String key, Object name) {
		try {
			target.put(key, name);
		} catch (JSONException ignored) {
		}
		return target;
	}

	public JSONObject json = new JSONObject();

	public JsonBuilder put(String key, Object name) {
		putInto(json, key, name);
		return this;
	}

	public JSONObject getJson() {
		return json;
	}
}
