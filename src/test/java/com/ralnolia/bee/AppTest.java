package com.ralnolia.bee;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import beeserver.BeeServer;

/**
 * Tests that drive the app against the server: each starts with fresh singletons, the server
 * with the tests' drivers (src/test/resources/drivers.json) and a phone, and ends by waiting for
 * its own replies, so none of them lands in the next test. The server answers in order, so a reply
 * to a later request means the earlier ones have come back.
 */
public abstract class AppTest {

    protected BeeServer server;
    protected Phone phone;

    @Before
    public void startApp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.server();
        server.loadState(new File("src/test/resources/drivers.json"));
        phone = new Phone();
    }

    @After
    public void drainReplies() throws Exception {
        Api.call(cb -> com.ralnolia.bee.api.AppInfoApi.getAppInfo(cb));
        TestSupport.await(() -> true);
    }
}
