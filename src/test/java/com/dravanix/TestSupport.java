package com.dravanix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import quotesstub.ApiServer;

/**
 * What the tests share: the stub API server with its seed data, the network switch, and waiting
 * for an AsyncTask's reply on the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stub server (once) at the address of the "quotes.server" property, with its seed
     * data. Robolectric loads the classes anew for each sandbox, so the running server's reset is
     * kept where every sandbox finds it.
     */
    public static void server() {
        Runnable reset = (Runnable) System.getProperties().get("quotesstub.reset");
        if (reset == null) {
            ApiServer server = ApiServer.ensureStarted();
            reset = server::reset;
            System.getProperties().put("quotesstub.reset", reset);
        }
        reset.run();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Takes the device off the network. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
