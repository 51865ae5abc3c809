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
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The stand-in server, started once for the whole test run, and the waits and sign-ins the tests share. */
public final class TestSupport {

    public static final HealthStoreServer SERVER = startServer();
    public static final String PASSWORD = "secret12";
    private static int nextMobile = 900000000;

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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String newMobile() {
        return "9" + (nextMobile++);
    }

    /** Registers and confirms a new user on the server; returns its login reply. */
    public static RegisterResponse newUser() throws IOException {
        String mobile = newMobile();
        ApiIHandler api = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        RegisterResponse user = api.getRegisterAuthentication("Asha Rao", PASSWORD, mobile + "@mail.test", mobile, ApiUrls.SECRET_KEY)
                .execute().body();
        api.getUserAuthentication(mobile, ApiUrls.SECRET_KEY).execute();
        return user;
    }

    /** A new user, signed in the way WithOutLogin stores a session. */
    public static RegisterResponse signIn() throws IOException {
        RegisterResponse user = newUser();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoginId(user.loginId);
        session.setName(user.firstName + " " + user.lastName);
        session.setEmail(user.email);
        session.setPhone(user.phone);
        session.setLoggedIn(true);
        return user;
    }
}
