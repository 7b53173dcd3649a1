/*
 * Lazily created singleton that delegates requests to the NetProvider set with setProvider. With
 * no provider, submit and submitJson return 0 and pause, restart and delete do nothing.
 */
package app.net2;

import org.json.JSONObject;

public class NetClient {

    public static NetClient getInstance() {
        if (null == instance) {
            synchronized (NetClient.class) {
                if (null == instance) {
                    instance = new NetClient();
                }
            }
        }
        return instance;
    }

    public static NetClient instance;
    public NetProvider provider;


    /**
     * The returned id is what pause, restart and delete take, and 0 comes back when no provider is
     * set.
     */
    public long submit(String url, String postBody, String tag, final NetCallback callback) {
        if (null != provider) {
            return provider.submit(url, postBody, tag, callback);
        }
        return 0;
    }


    public long submitJson(String url, JSONObject jsonObj, final NetCallback callback) {
        if (null != provider) {
            return provider.submitJson(url, jsonObj, callback);
        }
        return 0;
    }

    public void pause(long id) {
        if (null != provider) {
            provider.pause(id);
        }
    }

    public void setProvider(NetProvider provider) {
        this.provider = provider;
    }

    public void restart(long id) {
        if (null != provider) {
            provider.restart(id);
        }
    }

    public void delete(long id) {
        if (null != provider) {
            provider.delete(id);
        }
    }

    /**
     * Declares no methods; providers receive it as given.
     */
    public interface NetCallback {
    }
}
