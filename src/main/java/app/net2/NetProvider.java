package app.net2;

import org.json.JSONObject;

/**
 * The id returned by submit or submitJson is the one pause, resume and cancel take.
 */
public interface NetProvider {

    long submit(String url, String postBody, String tag, final NetClient.NetCallback callback);

    long submitJson(String url, JSONObject jsonObj, final NetClient.NetCallback callback);

    void pause(long id);

    void resume(long id);

    void cancel(long id);
}
