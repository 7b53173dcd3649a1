package app.core.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON result whose puts cannot fail.
 */
public class ResultJson extends JSONObject {

    public ResultJson safePut(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }
}
