/*
 * Submits a take_price amount for the given user and phone with a security code through postCheck
 * rather than post. The server's reply data is passed through unchanged on both success and
 * failure.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

public class TakeAmountApi extends BaseApi {
    public static void exce(String user_id, String phone_number, double take_price, String security_code,
            final BeeApiCallBack callBack) {
        // No value here comes from ProfileTools: the caller supplies the user id and the phone
        // number.
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone_number", phone_number);
        params.put("take_price", Double.valueOf(take_price));
        params.put("security_code", security_code);
        postCheck("takeAmount", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                if (callBack != null) {
                    callBack.onSuccess(code, msg, data);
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
