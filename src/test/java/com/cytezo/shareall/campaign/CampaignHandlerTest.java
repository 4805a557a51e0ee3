/*
 * Checks that loading campaigns ends with an empty icon list in three cases, while the completion
 * callback still runs: no campaign address, a server reply that is not JSON, and a server that is
 * gone. A loopback HTTP server answers every path with whatever `reply` holds at request time. The
 * `load` helper stores the address in the app preferences, builds a new handler, pumps the main
 * looper until the callback fires, and then reads the icon list.
 */
package com.cytezo.shareall.campaign;

import android.os.Looper;

import com.cytezo.shareall.campaign.response.AdsIcon;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignHandlerTest {
    private HttpServer server;
    private String reply;

    @Before
    public void setUp() throws Exception {
        // Clears the static preference instance so that `getInstance` builds a new one bound to
        // this test's application, not a previous test's.
        Field instance = AppPreference.class.getDeclaredField("appPreference");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the OS choose a free port, and the tests read it back with
        // `getAddress().getPort()`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // `reply` is read on each request, so a test must set it before calling `load` with
            // the server's address.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ArrayList<AdsIcon> load(String address) throws InterruptedException {
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setCampaignUrl(address);
        CampaignHandler handler = new CampaignHandler(RuntimeEnvironment.getApplication());
        final boolean[] called = {false};
        handler.loadCampaigns(() -> called[0] = true);
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, and idles the main looper
        // each time so that callbacks posted to the UI thread run.
        for (int i = 0; i < 500 && !called[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A callback that never reaches the main looper within the polling window fails here,
        // before the list is read.
        assertTrue("callback on the UI thread", called[0]);
        return handler.loadIconAdsList();
    }

    @Test
    public void noAddressNoServerOrABadReplyLeaveTheListEmpty() throws Exception {
        // With an empty address the list is expected to be empty, and no reply text has been set
        // yet.
        assertEquals(0, load("").size());
        reply = "not json";
        assertEquals(0, load("http://127.0.0.1:" + server.getAddress().getPort() + "/").size());
        // After `stop` the port number is still read from the server's address, so this request
        // reaches a closed port and the connection fails.
        server.stop(0);
        assertEquals(0, load("http://127.0.0.1:" + server.getAddress().getPort() + "/").size());
    }
}
