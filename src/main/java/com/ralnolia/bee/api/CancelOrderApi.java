/*
 * Sends the stored phone number and the order id. This is a plain post, so every parsed status
 * reaches onSuccess and the caller must check the code.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

/**
 * 取消订单（退回已扣的开单费）
 */
public class CancelOrderApi extends BaseApi {
    public static void cancelOrder(String orderId, BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        params.put("order_id", orderId);
        post("CancelOrder", params, callBack);
    }
}
