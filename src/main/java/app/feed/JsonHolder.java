/*
 * Wraps an optional JSONObject so string lookups return the caller's default when there is no
 * object; wrap and parse return null for null, empty or unparsable input.
 */
package app.feed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder
{
	public JSONObject json;

	public static JsonHolder wrap(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		JsonHolder sv = new JsonHolder(json);
		return sv;
	}

	public JsonHolder(JSONObject json)
	{
		this.json = json;
	}

	public static JsonHolder parse(String str)
	{
		if (str == null || str.length() == 0)
		{
			return null;
		}
		try
		{
			JSONObject json = new JSONObject(str);
			JsonHolder sv = new JsonHolder(json);
			return sv;
		}
		catch (JSONException e)
		{
		}
		return null;
	}

	public String getString(String key, String defaultValue)
	{
		return json != null ? json.optString(key, defaultValue) : defaultValue;
	}
}
