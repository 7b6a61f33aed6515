package com.ralnolia.bee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnolia.bee.org.tools.DeviceGPSTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.component.FloatViewManager;
import com.ralnolia.bee.util.BDTTSHelper;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.IndentTools;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import beeserver.BeeServer;

/** Shared by the tests: a fresh profile per test, the in-process server, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Singletons keep the first application's preferences and services; each test has a new one. */
    public static void resetSingletons() throws Exception {
        // A meter left running by an earlier test keeps a timer thread that would bring the old
        // application back into DeviceGPSTools.
        Field meter = IndentTools.class.getDeclaredField("instance");
        meter.setAccessible(true);
        if (meter.get(null) != null) {
            Field timer = IndentTools.class.getDeclaredField("timer");
            timer.setAccessible(true);
            java.util.Timer running = (java.util.Timer) timer.get(meter.get(null));
            if (running != null) {
                running.cancel();
            }
        }
        for (Class<?> c : new Class<?>[] {ProfileTools.class, DeviceGPSTools.class, IndentTools.class, FloatViewManager.class, BDTTSHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Cache.getCache().setLocation(null);
    }

    /** For a second meter in the same test. */
    public static void resetSingletonsQuietly() {
        try {
            resetSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server's drivers by phone. A driver it forgets is signed out elsewhere: its commands
     * answer 1 "请先登录" until it is put back.
     */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, beeserver.Driver> drivers(BeeServer server) throws Exception {
        Field f = BeeServer.class.getDeclaredField("drivers");
        f.setAccessible(true);
        return (java.util.Map<String, beeserver.Driver>) f.get(server);
    }

    /** A progress bar is up. */
    public static boolean progressShown() {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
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
