package com.ixdelin.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.UrlUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * Starts the server stand-in, fresh from its seed, at the app's base URL for each test, with nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the app's own base URL, so its requests reach this server. The seed
        // resets the data for every test.
        server = AppServer.start(Uri.parse(UrlUtil.getBaseUrl(app)).getPort(), AppServer.SEED);
        // Clears any account left behind by an earlier test.
        AccountStore.getInstance().logout(app);
    }

    @After
    public void stopServer() {
        // Stops without delay, freeing the port for the next test's server.
        server.stop(0);
    }

    /** Signs in as the account module would, with an account of the server's seed. */
    protected void signIn(String id, String token) {
        // The JSON is built by concatenation, so id and token must not contain quotes.
        AccountStore.getInstance().saveAccount(app, "{\"id\":\"" + id + "\",\"sessionToken\":\"" + token + "\"}");
    }

    protected void signInAsU1() {
        // The token must match the one the seed holds for u1.
        signIn("u1", "token-u1-7f3a");
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Ten seconds, in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            // The sleep gives the network threads time to answer. idleFor then runs the deliveries
            // they posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first view under root showing exactly this text, or null. */
    protected static TextView findText(View root, String text) {
        // Matches the whole text exactly, searching depth-first in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static boolean opensLogin(Activity activity) {
        // Consumes the next started intent, so a second call sees the one after it.
        Intent intent = nextStarted(activity);
        return intent != null && "ixdelin://module.login".equals(String.valueOf(intent.getData()));
    }
}
