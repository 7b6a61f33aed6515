/*
 * Sends the user id, phone number, and payout account id and name. Through postCheck, only status
 * 0 reaches onSuccess.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

/**
 * 绑定提现支付宝账号
 */
public class BindAlipayApi extends BaseApi {
    public static void bind(String user_id, String phone, String alipay_id, String alipay_name, BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone_number", phone);
        params.put("alipay_id", alipay_id);
        params.put("alipay_name", alipay_name);
        postCheck("BindAlipay", params, callBack);
    }
}
