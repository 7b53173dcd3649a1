package app.listener;

import app.core.AppHost;
import app.core.store.Store;
import app.core.host.Host;

/**
 * Pairs a Host with a Store of AppHost items; both references are final once constructed.
 */
public class Session {
    public final Host host;
    public final Store<AppHost> items;


    public Session(Host host, Store<AppHost> items) {
        this.host = host;
        this.items = items;
    }



    public Host getHost() {
        return host;
    }

    public Store<AppHost> getItems() {
        return items;
    }



    /**
     * Only host has a setter; items must be assigned through its public field before build().
     */
    public static class SessionBuilder{
        public Host host;
        public Store<AppHost> items;


        public SessionBuilder setHost(Host host) {
            this.host = host;
            return this;
        }

        public Session build(){
            return new Session(host,items);
        }
    }
}
