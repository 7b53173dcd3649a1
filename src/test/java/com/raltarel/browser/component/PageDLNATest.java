/*
 * Casts a video from the player to a DLNA renderer stood up as a local HTTP server that records
 * each request's SOAPACTION header and body. A Device pointing at the server's /control path is
 * registered with ControlPoint, the player is bound to a Panel holding the video URL and handed a
 * player event that opens the casting dialog, and tapping the device row must produce two
 * requests: SetAVTransportURI carrying the URL, then Play.
 */
package com.raltarel.browser.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;

import com.raltarel.webapp.LauncherActivityTest;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import com.raltarel.webapp.MainSceneActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageDLNATest {

    @Test
    public void castingFromThePlayerSendsItsVideoToTheChosenRenderer() throws Exception {
        // The server's handler runs on its own thread and the test thread reads the list, so a
        // copy-on-write list is used.
        final List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back with getAddress to build the device's
        // control URL.
        HttpServer renderer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        renderer.createContext("/control", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1; each request becomes one entry, the header, a
            // space, then the body.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            received.add(exchange.getRequestHeaders().getFirst("SOAPACTION") + " " + body.toString("utf-8"));
            // A length of -1 answers 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        renderer.start();
        try {
            ControlPoint.register(new Device("Living room TV", "urn:schemas-upnp-org:device:MediaRenderer:1", "uuid:tv-1",
                    "http://127.0.0.1:" + renderer.getAddress().getPort() + "/control"));
            MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
            String video = "http://127.0.0.1/video.mp4";
            // The player's cast button: its video page opens the casting dialog for the video it plays.
            app.feed.item.VideoPageView player = (app.feed.item.VideoPageView) CellHelper.createCell(main, new app.model.template.ViewItem("Video"));
            ((ViewGroup) main.getNavigationScene().getCurrentScene().getView()).addView(player);
            app.feed.Panel item = new app.feed.Panel();
            item.url = video;
            player.bind(item, 0, null);
            player.playerView.eventListener.onPlayerEvent(null, 9, 0, null, null);

            View device = LauncherActivityTest.waitForText("Living room TV");
            while (!device.hasOnClickListeners()) device = (View) device.getParent();
            device.performClick();
            // Polls up to fifty times with 100 ms sleeps, about five seconds, for both requests to
            // arrive from the server thread.
            for (int i = 0; i < 50 && received.size() < 2; i++) Thread.sleep(100);

            assertEquals(2, received.size());
            assertTrue(received.get(0).startsWith("\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\""));
            assertTrue(received.get(0).contains("<CurrentURI>" + video + "</CurrentURI>"));
            assertTrue(received.get(1).startsWith("\"urn:schemas-upnp-org:service:AVTransport:1#Play\""));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            renderer.stop(0);
        }
    }
}
