/*
 * Bundles a Store of Scenes, an enabled flag, a ValueListener and a Host into one object with
 * final fields, made directly or through ConfigBuilder with chained setters.
 */
package app.listener;

import com.bytedance.scene.Scene;
import app.core.store.Store;
import app.core.host.Host;

public class ViewConfig {
    public final Store<Scene> items;
    public final boolean enabled;
    public final ValueListener listener;
    public final Host host;

    public ViewConfig(Store<Scene> items, boolean enabled, ValueListener listener, Host host) {
        this.items = items;
        this.enabled = enabled;
        this.listener = listener;
        this.host = host;
    }

    public Host getHost() {
        return host;
    }

    public ValueListener getListener() {
        return listener;
    }

    public Store<Scene> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }




    public static class ConfigBuilder {
        public Store<Scene> items;
        /**
         * Built configs are disabled unless setEnabled(true) is called.
         */
        public boolean enabled = false;
        public ValueListener listener;
        public Host host;

        public ConfigBuilder setHost(Host host) {
            this.host = host;
            return this;
        }

        public ConfigBuilder setListener(ValueListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * items has no chained setter, so it is null in the result unless the public field was
         * assigned; listener and host likewise default to null.
         */
        public ViewConfig build() {
            return new ViewConfig(items, enabled, listener, host);
        }
    }
}
