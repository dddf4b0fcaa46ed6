/*
 * Checks the headers the app's HTTP client adds to each request. A local `HttpServer` records the
 * last request's headers and answers with status 1. `AppConfig.API_HOST` is pointed at that
 * server, and a blocking logout call goes through the app's Retrofit instance. The test compares
 * the headers with and without a logged-in user.
 */
package com.norravia.haopifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.norravia.login.AccountManager;
import com.norravia.login.LoginHttpProxy;
import com.norravia.login.bean.User;
import com.norravia.util.MD5Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HPFInterceptorTest {

    private HttpServer server;
    private Headers received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; it is read back when setting `API_HOST`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Overwritten on each request, so only the last request's headers are kept for the
            // asserts.
            received = exchange.getRequestHeaders();
            byte[] body = "{\"status\":\"1\",\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppConfig.API_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Dropping the user keeps a login from this test out of later tests.
        AccountManager.getAccountManager().abortUser();
        server.stop(0);
    }

    private void post() {
        // `toBlocking().first()` waits for the reply, so `received` is set once this returns.
        AppProxy.getAppProxy().getRetrofit().create(LoginHttpProxy.class).logout("7", "x").toBlocking().first();
    }

    @Test
    public void signsEveryRequestAndAddsTheUserTokenOnlyWhenLoggedIn() {
        AccountManager.getAccountManager().abortUser();
        post();
        String url = AppConfig.API_HOST + "/logout";
        // The token header is the MD5 of the full request URL plus a fixed suffix, so it changes
        // with the server's port.
        assertEquals(MD5Util.md5Encrypt(url + "@haotoufa"), received.getFirst("token"));
        assertEquals("android", received.getFirst("device"));
        assertEquals("0.1", received.getFirst("version"));
        // The `uniqid` header only has to be non-empty; its value is not fixed.
        assertFalse(received.getFirst("uniqid").isEmpty());
        assertNull(received.getFirst("user-token"));

        User user = new User();
        user.u_id = "7";
        user.user_token = "tok-7";
        // With a user holding a token, that token is sent as `user-token`.
        AccountManager.getAccountManager().login(user);
        post();
        assertEquals("tok-7", received.getFirst("user-token"));

        // A cached user without a token counts as logged out.
        user.user_token = "";
        AccountManager.getAccountManager().login(user);
        post();
        assertNull(received.getFirst("user-token"));
    }
}
