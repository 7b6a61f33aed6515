/*
 * Sends feedback text to the FeedBack endpoint, together with the profile's phone number and a
 * fixed platform value. The reply is not parsed: success passes null, and failures are passed on
 * as received.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class FeedbackApi extends BaseApi {
    public static void feedback(String feedback, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        params.put("content", feedback);
        // Hard-coded, so every call sends "0" as the platform.
        params.put("platform", "0");
        String url = "FeedBack";
        post(url, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                if (callBack != null) {
                    callBack.onSuccess(code, msg, null);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null) {
                    callBack.onFailed(code, msg, error);
                }
            }
        });
    }
}
