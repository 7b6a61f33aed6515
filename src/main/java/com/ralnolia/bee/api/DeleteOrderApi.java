/*
 * Deletes one order by its id through the DeleteOrder endpoint. Only the code and message reach
 * the caller: onSuccess passes null as the response, and failures are passed on as received.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

public class DeleteOrderApi extends BaseApi {
    public static void deleteOrder(String orderID, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("order_id", orderID);
        String url = "DeleteOrder";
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
