/*
 * Submits the user's name and ID number, tagged with the stored phone number, to
 * "userIdInfoUpload". The response body is ignored: callers learn of success only when onSuccess
 * is called, and its result is always null.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class UploadUserIdApi extends BaseApi {
    public static void uploadUserId(String name, String id_num, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        params.put("name", name);
        params.put("id_number", id_num);
        post("userIdInfoUpload", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                if (callBack != null) {
                    // Because null is passed here, callers must not expect any parsed data from
                    // this call.
                    callBack.onSuccess(code, msg, null);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                if (callBack != null) {
                    callBack.onFailed(code, msg, result);
                }
            }
        });
    }
}
