/*
 * Requests payment order data from the server for several kinds of purchase. Four public entry
 * points choose an endpoint and which fields to supply, then share getCommonOrderInfo. That method
 * leaves null fields out of the request and reads order_id and order_info from the reply into an
 * OrderInfoBean. Two further methods post a trade-success notification for a given trade number to
 * fixed absolute URLs through postTest, and wrap the reply the same way.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.OrderInfoBean;
import com.ralnolia.bee.org.tools.ProfileTools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderInfoApi extends BaseApi {
    public static void getOrderInfo(String saleId, String product, String description, String price, String product_id, BeeApiCallBack callBack) {
        // The only wrapper besides the monthly one that forwards product_id. The VIP and insurance
        // variants pass null, so it is left out.
        getCommonOrderInfo("GetOrderInfo", saleId, product, description, price, product_id, callBack);
    }

    public static void getVIPOrderInfo(String saleId, String product, String description, String price, BeeApiCallBack callBack) {
        getCommonOrderInfo("GetVipOrderInfo", saleId, product, description, price, null, callBack);
    }

    /**
     * 获取保险订单信息
     *
     * @param saleId
     * @param product
     * @param description
     * @param price
     * @param callBack
     */

    public static void getInsuranceOrderInfo(String saleId, String product, String description, String price, BeeApiCallBack callBack) {
        // Passes null for product_id, so only sale_id, product, description and price (when
        // non-null) are sent.
        getCommonOrderInfo("GetInsuranceOrderInfo", saleId, product, description, price, null, callBack);
    }

    /**
     * 获取月卡订单信息
     *
     * @param product
     * @param description
     * @param price
     * @param callBack
     */
    public static void getMonthOrderInfo(String product, String description, String price, String product_id, BeeApiCallBack callBack) {
        // No sale id here: saleId is null, so the request has no sale_id field.
        getCommonOrderInfo("GetMonthOrderInfo", null, product, description, price, product_id, callBack);
    }

    private static void getCommonOrderInfo(String apiUrl, String saleId, String product, String description, String price, String product_id, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        // The phone number is always sent. Every other field is added only when non-null, so for
        // example getMonthOrderInfo sends phone_number, product, description, price and
        // product_id, but not sale_id.
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        if (saleId != null)
            params.put("sale_id", saleId);
        if (product != null)
            params.put("product", product);
        if (description != null)
            params.put("description", description);
        if (price != null)
            params.put("price", price);
        if (product_id != null)
            params.put("product_id", product_id);
        post(apiUrl, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject jsonObject = (JSONObject) response;

                OrderInfoBean orderInfoBean = new OrderInfoBean();
                try {
                    // Both keys are required. If order_id is missing, the next line never runs,
                    // and both bean fields keep their defaults.
                    orderInfoBean.orderId = jsonObject.getString("order_id");
                    orderInfoBean.orderInfo = jsonObject.getString("order_info");
                } catch (JSONException e) {
                    // A true result from unreadable ends handling without onSuccess. Otherwise the
                    // exception is not logged, and the bean goes to the caller, possibly with
                    // empty fields.
                    if (unreadable(code, msg, response, callBack)) {
                        return;
                    }
                }
                if (callBack != null)
                    callBack.onSuccess(code, msg, orderInfoBean);
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null)
                    callBack.onFailed(code, msg, error);
            }
        });
    }
    public static void testPaySuccess(String out_trade_no, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();

        // The notification always reports TRADE_SUCCESS for the given out_trade_no.
        params.put("trade_status", "TRADE_SUCCESS");
        params.put("out_trade_no", out_trade_no);
        // The trade number is the current epoch time in milliseconds as a decimal string, so each
        // call sends a different value.
        params.put("trade_no", ""+new Date().getTime());

        postTest("http://app.payservice.example/bee/Pay/AlipayAsyncNotifyMonthCardPayResult"
                , params,true, new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object response) {
                        JSONObject jsonObject = (JSONObject) response;

                        OrderInfoBean orderInfoBean = new OrderInfoBean();
                        // Parse errors are swallowed silently here, and onSuccess runs regardless.
                        try {
                            orderInfoBean.orderId = jsonObject.getString("order_id");
                            orderInfoBean.orderInfo = jsonObject.getString("order_info");
                        } catch (JSONException e) {
                        }
                        if (callBack != null)
                            callBack.onSuccess(code, msg, orderInfoBean);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object error) {
                        if (callBack != null)
                            callBack.onFailed(code, msg, error);
                    }
                });
    }
    /**
     * Same as testPaySuccess, but it posts to a different notification endpoint.
     */
    public static void testPaySuccess2(String out_trade_no, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();

        params.put("trade_status", "TRADE_SUCCESS");
        params.put("out_trade_no", out_trade_no);
        params.put("trade_no", ""+new Date().getTime());

        postTest("http://app.payservice.example/bee/Pay/AlipayAsyncNotifyPayResultNewApi"
                , params,true, new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object response) {
                        JSONObject jsonObject = (JSONObject) response;

                        OrderInfoBean orderInfoBean = new OrderInfoBean();
                        // As in testPaySuccess, missing keys are ignored and the possibly empty
                        // bean is still delivered.
                        try {
                            orderInfoBean.orderId = jsonObject.getString("order_id");
                            orderInfoBean.orderInfo = jsonObject.getString("order_info");
                        } catch (JSONException e) {
                        }
                        if (callBack != null)
                            callBack.onSuccess(code, msg, orderInfoBean);
                    }

                    @Override
                    public void onFailed(int code, String msg, Object error) {
                        if (callBack != null)
                            callBack.onFailed(code, msg, error);
                    }
                });
    }
}
