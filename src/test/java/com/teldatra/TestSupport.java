/*
 * Gives Robolectric tests one HealthStoreServer on a free local port, created when the class loads
 * and handed to the app through the healthstore.api system property. It also gives helpers that
 * pump the main looper until a dialog closes, a toast shows or another condition holds. pointAt
 * sends Volley and Retrofit traffic to other base URLs, such as a socket that never answers or a
 * closed port, by rewriting RetrofitClient's static fields through reflection. newUser builds an
 * account over Retrofit and reads its confirmation code straight from SERVER, and signIn then
 * writes the session fields for that user. The mobile counter and the silent socket are static, so
 * later calls carry on from earlier ones.
 */
package com.teldatra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.RegisterResponse;
import com.teldatra.stub.HealthStoreServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stand-in server, started once for the whole test run, and the waits and sign-ins the tests share. */
public final class TestSupport {

    /**
     * Port 0 asks the OS for any free port. A failure to start surfaces as an
     * IllegalStateException from class initialization, so every test that touches TestSupport
     * fails.
     */
    public static final HealthStoreServer SERVER = startServer();
    public static final String PASSWORD = "secret12";
    private static int nextMobile = 900000000;
    /**
     * Kept open once made, so repeated silentServer calls return the same port and its queue keeps
     * holding the unanswered connections.
     */
    private static ServerSocket silent;

    private static HealthStoreServer startServer() {
        try {
            HealthStoreServer server = HealthStoreServer.start(0);
            System.setProperty("healthstore.api", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, as the app's network replies arrive on it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The looper is idled before each check so a reply that is already
        // queued is delivered first, and the assertion fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The short sleep lets background network threads post their results to the main
            // looper before the next idle.
            Thread.sleep(10);
        }
    }

    /** Waits until the app's "Please wait ..." dialog is dismissed. */
    public static void waitForReply() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads only the most recent dialog, so the request must already have opened its
                // dialog; an older, dismissed one makes this true at once.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, and equals is called on text, so a missing toast
                // just fails the check.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sends the app's Volley calls (through the setting) and its Retrofit calls to these servers from now on. */
    public static void pointAt(String volleyBase, String retrofitBase) throws Exception {
        System.setProperty("healthstore.api", volleyBase);
        // These are RetrofitClient's private static fields. retrofit is set to null so the
        // instance built for the old BASE_URL is dropped.
        Field url = RetrofitClient.class.getDeclaredField("BASE_URL");
        url.setAccessible(true);
        url.set(null, retrofitBase);
        Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    /** A server that takes the app's requests and never answers them: the kernel queues them, nobody accepts. */
    public static String silentServer() throws IOException {
        if (silent == null) {
            // Backlog of 50 on loopback: connections complete in the kernel queue, but accept is
            // never called, so each request waits until the client times out.
            silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        }
        return "http://127.0.0.1:" + silent.getLocalPort() + "/api/";
    }

    /** A port where nothing listens, so that every request fails at once. */
    public static String closedPort() throws IOException {
        // Binding and then closing at once frees the port, so a connection to it is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
    }

    public static String newMobile() {
        // Adds a leading 9 to the counter, e.g. 900000000 gives "9900000000", and the next call
        // gives "9900000001".
        return "9" + (nextMobile++);
    }

    /** Registers and confirms a new user on the server; returns its login reply. */
    public static RegisterResponse newUser() throws IOException {
        String mobile = newMobile();
        // Uses the app's RetrofitClient, so it reaches SERVER only while pointAt has not sent
        // Retrofit elsewhere; otherwise SERVER.otp has no code for this mobile.
        ApiIHandler api = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        RegisterResponse user = api.getRegisterAuthentication("Asha Rao", PASSWORD, mobile + "@mail.test", mobile, ApiUrls.SECRET_KEY)
                .execute().body();
        // The reply to the confirmation is not checked, and the value returned is the reply from
        // registering, not from this call.
        api.getUserAuthentication(mobile, SERVER.otp(mobile), ApiUrls.SECRET_KEY).execute();
        return user;
    }

    /** A new user, signed in the way WithOutLogin stores a session. */
    public static RegisterResponse signIn() throws IOException {
        RegisterResponse user = newUser();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoginId(user.loginId);
        // Joins first and last name with one space; an empty last name leaves a trailing space.
        session.setName(user.firstName + " " + user.lastName);
        session.setEmail(user.email);
        session.setPhone(user.phone);
        session.setLoggedIn(true);
        return user;
    }
}
