/*
 * Sends user id and phone under the key "phone". postCheck routes each nonzero status, with the
 * reply, to onFailed.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

/**
 * 能否开单：0 可以；19 余额不足、1 未登录等经 onFailed 返回
 */
public class CheckCanOrderApi extends BaseApi {

    public static void exec(String user_id, String phone, BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone", phone);
        postCheck("CheckCanOrder", params, callBack);
    }
}
