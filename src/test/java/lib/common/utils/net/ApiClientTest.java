/*
 * Tests BaseRequest's form encoding and ApiClient's dispatch of answers by tag against a stub
 * server. Each Recorder collects successes and failures in one list. The await helper polls until
 * the list has something, idling the main looper each round, then asserts that exactly one
 * callback arrived.
 */
package lib.common.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private StubServer server;
    private String base;

    /** Records what reaches it, as a subscribed screen would. */
    static class Recorder implements ApiClient.ResponseCallback<String> {
        final String tag;
        final List<Object> got = new ArrayList<>();

        Recorder(String tag) {
            this.tag = tag;
        }

        @Override
        public void onSuccess(String result) {
            got.add(result);
        }

        @Override
        public void onFailure(Exception error) {
            got.add(error);
        }

        @Override
        public String getTag() {
            return tag;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, new File("stubs/server"), store.getRoot()).start();
        base = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(Recorder recorder) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the size assertion fails.
        for (int i = 0; i < 500 && recorder.got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, recorder.got.size());
    }

    @Test
    public void requestBodyIsItsParamsFormEncodedInOrder() {
        // The URL passed here plays no part in the body that toString builds.
        BaseRequest request = new BaseRequest("http://unused/");
        request.addParam("action", "login");
        request.addParam("un", "a b&c=d");
        request.addParam("lang", null);
        request.addParam("pw", "\u00e9+%");
        // Params keep their order. A space becomes "+", "&" becomes %26 and "=" becomes %3D, a
        // null value becomes empty, "é" becomes its two UTF-8 bytes %C3%A9, and "+" and "%" become
        // %2B and %25.
        assertEquals("action=login&un=a+b%26c%3Dd&lang=&pw=%C3%A9%2B%25", request.toString());
    }

    @Test
    public void answerGoesOnlyToSubscribersOfItsTag() throws Exception {
        ApiClient client = new ApiClient();
        Recorder login = new Recorder("login");
        Recorder other = new Recorder("other");
        // This recorder shares the "login" tag but is unsubscribed. Only that instance stops
        // receiving: the other "login" recorder still gets the answer.
        Recorder gone = new Recorder("login");
        client.subscribe(login);
        client.subscribe(other);
        client.subscribe(gone);
        client.unsubscribe(gone);

        BaseRequest request = new BaseRequest(base);
        request.addParam("action", "login");
        request.addParam("un", "anna");
        request.addParam("pw", "field2024");
        // The first argument is the tag that picks which subscribers receive the answer.
        client.send("login", base + "/login", request.toString());
        await(login);

        assertTrue(((String) login.got.get(0)).startsWith("{\"success\":true"));
        assertTrue(other.got.isEmpty());
        assertTrue(gone.got.isEmpty());
    }

    @Test
    public void refusedRequestAndUnreachableServerAreFailures() throws Exception {
        ApiClient client = new ApiClient();
        Recorder recorder = new Recorder("log");
        client.subscribe(recorder);

        // The stub server refuses this body, and the failure's message carries the HTTP 400
        // status.
        client.send("log", base + "/log", "no header");
        await(recorder);
        assertTrue(((Exception) recorder.got.get(0)).getMessage().contains("HTTP 400"));

        server.stop();
        // Clearing the list makes await wait for the new callback rather than count the old one.
        recorder.got.clear();
        client.send("log", base + "/log", "DEVID##admin##1.0##\r\n");
        await(recorder);
        // With the server stopped, any Exception passes, whatever its message.
        assertNotNull((Exception) recorder.got.get(0));
    }
}
