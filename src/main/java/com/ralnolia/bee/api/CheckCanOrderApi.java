package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;

/**
 * 能否开单：0 可以；19 余额不足、1 未登录等经 onFailed 返回
 */
public class CheckCanOrderApi extends BaseApi {

    public static void exec(String user_id, String phone, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone", phone);
        post("CheckCanOrder", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                if (code == 0) {
                    callBack.onSuccess(code, msg, data);
                } else {
                    callBack.onFailed(code, msg, data);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                callBack.onFailed(code, msg, data);
            }
        });
    }
}
