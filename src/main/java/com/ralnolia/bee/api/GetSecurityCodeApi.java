/*
 * Requests a verification code for a phone number, sending an edition id as "source". The
 * phone_number echoed in the reply is passed back to the caller.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码接口
 */
public class GetSecurityCodeApi extends BaseApi {
    public static void getSecurityCode(String phone, String edition_id, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", phone);
        // The edition_id argument is sent under the key "source".
        params.put("source", edition_id);
        final String url = "GetSecurityCode";
        post(url, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject object = (JSONObject) response;
                // Stays empty when the reply has no phone_number, and in that case onSuccess still
                // fires with the empty value.
                String phoneNumber = "";
                try {
                    if (object.has("phone_number")) {
                        phoneNumber = object.getString("phone_number");
                    }
                } catch (JSONException e) {
                }
                if (callBack != null)
                    callBack.onSuccess(code, msg, phoneNumber);
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null)
                    callBack.onFailed(code, msg, error);
            }
        });

    }
}
