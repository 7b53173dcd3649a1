package base.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from a JSON text. Text that does not parse reads as an empty object.
 */
public class JsonHelper {
    public JSONObject json;

    public JsonHelper(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    public String readString(String key) {
        return json.optString(key, null);
    }
}
