package app.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records app events by id, with optional data, and hands each to the handler that the app sets.
 */
public class Logger {

    public interface Handler {
        void onLog(String id, Object data);
    }

    public static class Event {
        public final String id;
        public final Object data;
        public final long time = System.currentTimeMillis();

        public Event(String id, Object data) {
            this.id = id;
            this.data = data;
        }
    }

    public static final Logger instance = new Logger();

    /**
     * The events of the current session, oldest first; at most 200 are kept.
     */
    public final List<Event> events = new ArrayList<Event>();
    public Handler handler;

    public static Logger getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a new session of events.
     */
    public void init() {
        clear();
    }

    public static void log(String id) {
        log(id, null);
    }

    public static void log(String id, Object data) {
        Handler handler;
        synchronized (instance) {
            if (instance.events.size() >= 200) {
                instance.events.remove(0);
            }
            instance.events.add(new Event(id, data));
            handler = instance.handler;
        }
        if (handler != null) {
            handler.onLog(id, data);
        }
    }

    public static void error(String id) {
        log(id, "error");
    }

    public static void clear() {
        synchronized (instance) {
            instance.events.clear();
        }
    }
}
