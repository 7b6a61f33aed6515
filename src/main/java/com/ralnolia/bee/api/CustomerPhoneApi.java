/*
 * Looks up a phone number for an order: it posts order_id to the customerPhone endpoint and takes
 * the "phone" field out of the JSON reply before passing it on. Failures go straight to the
 * caller's callback unchanged.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPhoneApi extends BaseApi {

    public static void getCustomerPhone(String order_id, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        post("customerPhone", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject jsonObject = (JSONObject) response;
                String phone_number = null;
                try {
                    // If "phone" is missing or not readable, the exception is swallowed and
                    // onSuccess still fires, with a null phone.
                    phone_number = jsonObject.getString("phone");
                } catch (JSONException e) {
                }
                if (callBack != null)
                    callBack.onSuccess(code, msg, phone_number);
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null)
                    callBack.onFailed(code, msg, error);
            }
        });
    }

}
