/*
 * Sends only the stored phone number. This is a plain post, so every parsed status arrives in
 * onSuccess for the caller to check.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

/**
 * 重置战绩（统计）
 */
public class CleanStatApi extends BaseApi {
    public static void cleanStat(BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        post("CleanStat", params, callBack);
    }
}
