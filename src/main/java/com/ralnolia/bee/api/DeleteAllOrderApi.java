package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class DeleteAllOrderApi extends BaseApi {

    public static void deleteAll(final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone", ProfileTools.getInstance().getPhoneNumber());
        String url = "DeleteAllOrders";
        post(url, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int resultCode, String status, Object response) {
                if (callBack != null)
                    callBack.onSuccess(resultCode, status, null);
            }

            @Override
            public void onFailed(int resultCode, String status, Object error) {
                if (callBack != null)
                    callBack.onFailed(resultCode, status, error);
            }
        });
    }
}
