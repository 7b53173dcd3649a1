/*
 * Holder that carries a Host and a Store of Scenes around as one value, built directly or through
 * SessionBuilder.
 */
package app.listener;

import com.bytedance.scene.Scene;
import app.core.store.Store;
import app.core.host.Host;

/**
 * Pairs a Host with a Store of Scene items; both references are final once constructed.
 */
public class Session {
    public final Host host;
    public final Store<Scene> items;


    public Session(Host host, Store<Scene> items) {
        this.host = host;
        this.items = items;
    }



    public Host getHost() {
        return host;
    }

    public Store<Scene> getItems() {
        return items;
    }



    public static class SessionBuilder{
        public Host host;
        public Store<Scene> items;


        public SessionBuilder setHost(Host host) {
            this.host = host;
            return this;
        }

        /**
         * SessionBuilder has no setter for items, so build passes null unless the public items
         * field was assigned.
         */
        public Session build(){
            return new Session(host,items);
        }
    }
}
