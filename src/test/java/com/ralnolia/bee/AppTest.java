package com.ralnolia.bee;

import org.junit.After;

/**
 * Tests that talk to the server: each ends by waiting for its own replies, so none of them lands
 * in the next test. The server answers in order, so a reply to a later request means the earlier
 * ones have come back.
 */
public abstract class AppTest {

    @After
    public void drainReplies() throws Exception {
        Api.call(cb -> com.ralnolia.bee.api.AppInfoApi.getAppInfo(cb));
        TestSupport.await(() -> true);
    }
}
