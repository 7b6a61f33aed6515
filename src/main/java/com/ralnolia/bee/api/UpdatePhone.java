/*
 * Requests a change from the current phone number to a new one, confirmed by an SMS code, and
 * reports only success or failure to the caller.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

public class UpdatePhone extends BaseApi {
    /**
     * ProfileTools is not updated here. The other requests in these files read the phone number
     * from ProfileTools, so they keep sending the old number until it is stored elsewhere.
     */
    public static void updatePhone(String phone, String new_phone, String sms_code, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("new_phone_number", new_phone);
        params.put("phone_number", phone);
        params.put("sms_code", sms_code);
        post("ChangePhone", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                if (callBack != null) {
                    callBack.onSuccess(code, msg, null);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                if (callBack != null) {
                    callBack.onFailed(code, msg, data);
                }
            }
        });
    }
}
