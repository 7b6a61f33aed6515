/*
 * Uploads the app list for the logged-in phone number. It wraps the reply so callers get only the
 * status and message on success, while failures keep their data.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class ReportAppsApi extends BaseApi{

    /**
     * Reports the apps string for the stored phone number with platform "0". Success delivers
     * null, so any reply body is ignored.
     */
    public static void reportApps(String apps, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        params.put("apps", apps);
        // The platform is always sent as the fixed string "0".
        params.put("platform", "0");
        post("ReportApps", params, new BeeApiCallBack() {

            @Override
            public void onSuccess(int code, String msg, Object data) {
                if (callBack != null) {
                    // Any status reaches here, not only 0, because this uses post rather than
                    // postCheck. A null callBack is allowed, for fire-and-forget reports.
                    callBack.onSuccess(code, msg, null);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                // Failures also trigger the common error broadcast, because post keeps notifyError
                // on.
                if (callBack != null) {
                    callBack.onFailed(code, msg, data);
                }
            }
        });
    }
}
