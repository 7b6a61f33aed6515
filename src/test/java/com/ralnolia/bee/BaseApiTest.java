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
}
