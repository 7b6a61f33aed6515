/*
 * Sends user id and phone under the key "phone" rather than "phone_number". postCheck routes each
 * nonzero status, with the reply, to onFailed.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

/**
 * 扣除开单费：0 已扣；19、20 余额不足等经 onFailed 返回
 */
public class CanOrderFeeApi extends BaseApi {

    public static void exec(String user_id, String phone, BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone", phone);
        postCheck("CanOrderFee", params, callBack);
    }
}
