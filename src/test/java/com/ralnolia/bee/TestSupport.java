package com.ralnolia.bee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnolia.bee.org.tools.ProfileTools;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import beeserver.BeeServer;

/** Shared by the tests: a fresh profile per test, the in-process server, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** ProfileTools keeps the preferences of the first application; each test has a new one. */
    public static void resetProfile() throws Exception {
        Field f = ProfileTools.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static BeeServer server() throws Exception {
        return BeeServer.startShared();
    }

    /** Runs the main looper until the condition holds (replies from the server arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
