/*
 * Sends a payment string to the GetPayInfo endpoint and returns the sale_id from the reply as a
 * String. The parsing is minimal: only that one key is read.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayInfoApi extends BaseApi {

    public static void getPayInfoApi(String payinfo, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("pay", payinfo);
        String url = "GetPayInfo";
        post(url, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                // Starts empty. If "sale_id" can't be read and unreadable returns false, the
                // caller receives this empty default.
                String sale_id = "";
                try {
                    sale_id = jsonResponse.getString("sale_id");
                } catch (JSONException e) {
                    // When unreadable reports true, onSuccess is not invoked at all.
                    if (unreadable(code, msg, response, callBack)) {
                        return;
                    }
                }
                if (callBack != null)
                    callBack.onSuccess(code, msg, sale_id);
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null)
                    callBack.onFailed(code, msg, error);
            }
        });
    }
}
