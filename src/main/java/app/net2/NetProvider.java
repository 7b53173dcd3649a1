package app.net2;

import org.json.JSONObject;

/**
 * The id returned by submit or submitJson is the one restart, delete and pause take.
 */
public interface NetProvider {

    long submit(String url, String postBody, String tag, final NetClient.NetCallback callback);

    long submitJson(String url, JSONObject jsonObj, final NetClient.NetCallback callback);

    void restart(long id);

    void delete(long id);

    void pause(long id);
}
