/*
 * Keeps HTTP cookies in memory, one list per host, and hands back whatever the last response for
 * that host set. HttpClient plugs the shared instance from instance() into every client it builds.
 * The map is synchronized so that concurrent calls do not corrupt it.
 */
package app.net;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于在内存中保存 cookie
 */

public class MemoryCookieJar implements CookieJar {

    /**
     * Cookies are keyed by url.host(). A later save for the same key replaces the whole list rather
     * than merging into it.
     */
    public final Map<String, List<Cookie>> cookies = Collections.synchronizedMap(new HashMap<String, List<Cookie>>());

    public MemoryCookieJar() {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        this.cookies.put(url.host(), cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Lookup uses the host only, so stored cookies are returned for any path or scheme with no
        // expiry check; an unknown host gets a new empty list.
        List<Cookie> list = this.cookies.get(url.host());
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }


    public static class CookieJarHolder{
        public static final MemoryCookieJar instance = new MemoryCookieJar();
        public static MemoryCookieJar getInstance(){
            return instance;
        }
    }

    public static MemoryCookieJar instance(){
        return CookieJarHolder.getInstance();
    }
}
