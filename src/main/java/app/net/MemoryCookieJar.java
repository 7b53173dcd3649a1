package app.net;

import f.q;
import f.r;
import f.y;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于在内存中保存 cookie
 */

public class MemoryCookieJar implements r {

    /**
     * Cookies are keyed by url.g(). A later save for the same key replaces the whole list rather
     * than merging into it.
     */
    public final Map<String, List<q>> cookies = new HashMap<>();

    public MemoryCookieJar() {
    }

    @Override
    public void a(y url, List<q> cookies) {
        this.cookies.put(url.g(), cookies);
    }

    @Override
    public List<q> a(y url) {
        List<q> list = this.cookies.get(url.g());
        // An unknown key gets a fresh empty list, and that list is not stored.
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
