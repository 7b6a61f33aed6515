/*
 * Asks the server to delete every order linked to the phone number held in the profile, then
 * reports the outcome. The reply body is dropped, so success carries a null payload.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class DeleteAllOrderApi extends BaseApi {

    public static void deleteAll(final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        // Whatever number ProfileTools holds when this is called is the one sent.
        params.put("phone", ProfileTools.getInstance().getPhoneNumber());
        String url = "DeleteAllOrders";
        post(url, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                if (callBack != null)
                    callBack.onSuccess(code, msg, null);
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null)
                    callBack.onFailed(code, msg, error);
            }
        });
    }
}
