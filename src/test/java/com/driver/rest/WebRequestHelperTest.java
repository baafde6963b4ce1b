/*
 * A loopback HttpServer on a free port stands in for the backend, and its URL goes into the
 * taxi.server system property before the helper is built. Each handled request is queued for the
 * test to take. A Listener signs every outgoing WebRequest and captures the answer, and answerOf
 * polls while idling the main looper so that posted callbacks run. The test makes three calls in
 * turn: a login, a logout the server refuses, and a countries call after the server has stopped.
 */
package com.driver.rest;

import android.app.Application;
import android.os.Looper;

import com.driver.model.request_model.LoginRequestModel;
import com.google.gson.JsonParser;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.utilities.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WebRequestHelper's calls go to the taxi.server setting with the headers and basic auth the
 * listener adds, and every answer (success, error reply, no server) comes back on the main looper.
 * The JDK's HTTP server records each request: login answers 200, anything else 401.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebRequestHelperTest {

    /**
     * What the server saw of one request, kept for the test to check path, headers and body.
     */
    private static class Sent {
        String path;
        Headers headers;
        String body;
    }

    /** Adds what MainActivity adds, and keeps the answer with the thread it came on. */
    private static class Listener implements WebServiceResponseListener {
        /**
         * Both fields are written by the answer callback and read by answerOf on the test thread
         * after idling the main looper.
         */
        WebRequest answer;
        boolean onMainLooper;

        @Override
        public void onWebRequestCall(WebRequest webRequest) {
            // onWebRequestCall runs before the request goes out, so the headers and basic auth set
            // here appear in what the server records.
            webRequest.addHeader("lang", "1");
            webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
            webRequest.setBasicAuth("+919876543210", "secret");
        }

        @Override
        public void onWebRequestResponse(WebRequest webRequest) {
            answer = webRequest;
            // Records whether delivery happened on the main looper, which answerOf then asserts.
            onMainLooper = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /**
     * The server's handler thread adds and take blocks the test until a request arrives, so each
     * take returns the requests in the order the server handled them.
     */
    private final BlockingQueue<Sent> sent = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later from getAddress; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Sent request = new Sent();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            // The body is read in full before replying and decoded as UTF-8, so the test can check
            // its JSON fields.
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            sent.add(request);
            // Only paths ending in /login get 200 and a data object; every other path gets 401
            // with an error body, which is how logout is refused.
            boolean login = request.path.endsWith("/login");
            byte[] reply = (login ? "{\"error\":false,\"code\":0,\"message\":\"Welcome\",\"data\":{\"driver_id\":7}}"
                    : "{\"error\":true,\"code\":3,\"message\":\"Login expired\"}").getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the encoded reply, not the string length.
            exchange.sendResponseHeaders(login ? 200 : 401, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Set after start so the bound port is known; the helper is built later, inside the test.
        System.setProperty("taxi.server", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps later tests from pointing at a stopped server.
        System.clearProperty("taxi.server");
    }

    private static WebRequest answerOf(Listener listener) throws InterruptedException {
        // Waits up to about 10 s in 10 ms steps, idling the main looper each time so a callback
        // posted there can run. If no answer comes in time, the main-looper assertion fails.
        for (int i = 0; i < 1000 && listener.answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("answered on the main looper", listener.onMainLooper);
        return listener.answer;
    }

    @Test
    public void callsCarryHeadersAndAuthAndAnswersComeBackOnTheMainLooper() throws Exception {
        WebRequestHelper helper = new WebRequestHelper(RuntimeEnvironment.getApplication());

        LoginRequestModel model = new LoginRequestModel();
        model.email = "+919876543210";
        model.password = "secret";
        Listener login = new Listener();
        helper.login(model, login);
        WebRequest ok = answerOf(login);
        Sent request = sent.take();
        assertEquals("/taxiii/apis/driver/v1/login", request.path);
        assertEquals("1", request.headers.getFirst("lang"));
        assertEquals(DeviceUtils.getUniqueDeviceId(), request.headers.getFirst("token"));
        // The expected header is Basic followed by the Base64 of user:password, using the user and
        // password the listener set.
        String auth = Base64.getEncoder().encodeToString("+919876543210:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals("Basic " + auth, request.headers.getFirst("Authorization"));
        assertEquals("+919876543210", JsonParser.parseString(request.body).getAsJsonObject().get("email").getAsString());
        assertTrue(ok.isSuccess());

        Listener logout = new Listener();
        helper.logout(logout);
        WebRequest refused = answerOf(logout);
        assertEquals("/taxiii/apis/driver/v1/logout", sent.take().path);
        // A 401 counts as no success, and the error message is taken from the JSON body.
        assertFalse(refused.checkSuccess());
        assertEquals(401, refused.getResponseCode());
        assertEquals("Login expired", refused.getErrorMessageFromResponse());

        // With the server stopped, the next call cannot connect; its answer still arrives on the
        // main looper, with response code 0.
        server.stop(0);
        Listener offline = new Listener();
        helper.countries(offline);
        WebRequest unreachable = answerOf(offline);
        assertFalse(unreachable.isSuccess());
        assertEquals(0, unreachable.getResponseCode());
    }
}
