package com.nornetec.pms;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Nornetec.dataStore.DataStore;
import com.nornetec.pms.activity.LoginActivity;
import com.nornetec.pms.activity.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.PmsStubServer;

/** Starts the PMS stand-in on loopback and points the app at it through the "serverUrl" setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static PmsStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PmsStubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        DataStore.getInstance(context()).saveStringData("serverUrl", server.getBaseUrl());
    }

    /**
     * Points the app at a server in front of the stand-in: a request whose path and param hold one
     * of `when` gets success ("0000") with `data` ("null": none); the others pass on.
     */
    protected static HttpServer answering(String data, String... when) throws IOException {
        return inFront(exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes(), answer = null;
            String request = exchange.getRequestURI().getPath() + URLDecoder.decode(new String(body, UTF_8), UTF_8);
            for (String w : when) {
                if (request.contains(w)) answer = ("{\"code\":\"0000\",\"msg\":\"\",\"data\":" + data + "}").getBytes(UTF_8);
            }
            if (answer == null) {
                passOn(exchange, body);
                return;
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
    }

    /** Starts a server in front of the stand-in, each request on its own thread, and points the app at it. */
    protected static HttpServer inFront(HttpHandler handler) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", handler);
        http.start();
        DataStore.getInstance(context()).saveStringData("serverUrl", "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    /** Sends a request that a server in front of the stand-in took on to the stand-in, and its answer back. */
    protected static void passOn(HttpExchange exchange, byte[] body) throws IOException {
        HttpURLConnection out = (HttpURLConnection) new URL(server.getBaseUrl() + exchange.getRequestURI()).openConnection();
        out.setDoOutput(true);
        out.getOutputStream().write(body);
        byte[] answer = out.getInputStream().readAllBytes();
        exchange.sendResponseHeaders(out.getResponseCode(), answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the given one started, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, next != null);
        assertTrue("started " + next.getComponent(), type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in through the login screen as a user would; returns the main screen it opened. */
    protected static MainActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        grantPermissions(login);
        ((EditText) login.findViewById(R.id.user_name_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = startNext(login, MainActivity.class);
        idleFor(700);
        return main;
    }

    protected static void grantPermissions(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Whether the text shows whole on one line: not cut, wrapped or ellipsized. */
    protected static boolean whole(TextView text) {
        return text.getLineCount() == 1 && text.getWidth() >= Math.ceil(text.getPaint().measureText(text.getText().toString()));
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
