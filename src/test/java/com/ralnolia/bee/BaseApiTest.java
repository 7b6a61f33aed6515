/*
 * Checks the app's HTTP layer against the in-process server. One test reads the app-info reply
 * through an anonymous callback. The other fires app-info requests ten at a time over thirty
 * rounds and requires every one to succeed.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;

import com.ralnolia.bee.api.AppInfoApi;
import com.ralnolia.bee.api.BeeApiCallBack;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaseApi posts to the server and hands the parsed reply to onSuccess. */
@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

    @Test
    public void appInfoComesFromTheServer() throws Exception {
        TestSupport.server();
        AtomicReference<String> got = new AtomicReference<>();
        AppInfoApi.getAppInfo(new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // Encodes the outcome as one string, so a single assertion covers both the code 0
                // and the service number; a failure shows up as "failed <code>" instead.
                got.set(code + " " + ((JSONObject) data).optString("service_number"));
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                got.set("failed " + code);
            }
        });
        TestSupport.await(() -> got.get() != null);
        assertEquals("0 4001234567", got.get());
    }

    @Test
    public void concurrentRequestsAllGetTheirReplies() throws Exception {
        // Home sends a handful at once; none may take another's connection
        TestSupport.server();
        java.util.List<Api> calls = new java.util.ArrayList<>();
        for (int round = 0; round < 30; round++) {
            for (int i = 0; i < 10; i++) {
                Api call = new Api();
                AppInfoApi.getAppInfo(call);
                calls.add(call);
            }
            // Each round waits for its whole batch before the next is sent, so 300 requests go out
            // in overlapping groups of ten.
            TestSupport.await(() -> calls.stream().allMatch(c -> c.done));
        }
        assertEquals(0, calls.stream().filter(c -> !c.success).count());
    }
}
