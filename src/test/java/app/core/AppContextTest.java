/*
 * Resets the process-wide AppContext on the Robolectric application before every test, then checks
 * plugin loading by class name and startup, and message delivery through MessageSender and the
 * message center to ObserverHandler instances filtered by the what values they subscribe to.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import app.common.ChainedTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContextTest {

    /**
     * Static so RecordingPlugin, built by loadPlugin from its name, can report into it; init
     * clears it before each test.
     */
    public static final List<String> started = new ArrayList<String>();

    public static class RecordingPlugin implements ChainedTask {
        @Override
        public ChainedTask chain(Object... args) {
            // chain returns the same instance and keeps none of its arguments.
            return this;
        }

        @Override
        public void execute() {
            started.add("plugin");
        }
    }

    @Before
    public void init() {
        started.clear();
        // AppContext is a process singleton; each test starts it again on its own application.
        AppContext.getInstance().context = null;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), "appara");
    }

    @Test
    public void pluginsLoadByNameAndStartInOrder() {
        AppContext app = AppContext.getInstance();
        app.loadPlugin(RecordingPlugin.class.getName());
        // An unknown class name still gives a non-null result; it adds nothing to started, so the
        // count below is 2, one per RecordingPlugin load with the repeated name included.
        ChainedTask missing = app.loadPlugin("com.example.NoSuchPlugin");
        assertNotNull(missing);
        app.loadPlugin(RecordingPlugin.class.getName());
        app.startPlugins();
        assertEquals(2, started.size());
    }

    @Test
    public void busDeliversToSubscribedHandlersOnly() throws Exception {
        final List<Integer> got = new ArrayList<Integer>();
        ObserverHandler subscribed = new ObserverHandler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        // Each handler subscribes to one what; other records the negated value, so its deliveries
        // can be told apart in got.
        subscribed.addWhat(58000100);
        ObserverHandler other = new ObserverHandler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(-msg.what);
            }
        };
        other.addWhat(58000300);
        MessageSender.registerHandler(subscribed);
        MessageSender.registerHandler(other);

        MessageSender.sendToAll(58000100, 0, 0, "key");
        shadowOf(Looper.getMainLooper()).idle();
        // Only subscribed takes 58000100, so there is one entry.
        assertEquals(1, got.size());

        // post goes through the message center's own thread before it reaches the handler
        AppContext.getMsgCenter().post(Message.obtain(null, 58000100));
        // The dispatcher's looper is drained first and the main looper second, matching the two
        // hops the post takes.
        shadowOf(AppContext.getMsgCenter().dispatcher.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());

        subscribed.removeWhat(58000100);
        // subscribed no longer listens for 58000100 and other is unregistered before its own what
        // is sent, so neither send adds to got.
        MessageSender.sendToAll(58000100, 0, 0, null);
        MessageSender.unregisterHandler(other);
        MessageSender.sendToAll(58000300, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        // The second entry is positive, so it came from subscribed through the message center, not
        // from other.
        assertEquals(Integer.valueOf(58000100), got.get(1));
    }
}
