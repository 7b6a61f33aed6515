/*
 * Fetches the ad list, caches each successful reply, and turns the JSON into an AdsBean. parseData
 * is public so that the network path and readers of the cached string both use it.
 */
package com.ralnolia.bee.api;

import android.content.Context;

import com.google.gson.Gson;
import com.ralnolia.bee.entry.AdsBean;
import com.ralnolia.bee.util.PreferensesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 广告：当天的结果按日期 (yyyy-MM-dd) 存在 "ads" 里，广告按钮再读出来
 */
public class AdsApi extends BaseApi {

    public static void getAds(final Context context, final BeeApiCallBack callBack) {
        post("GetAds", null, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // A nonzero status goes to onSuccess unchanged, with the raw reply object as data,
                // so callers must check the code before casting data to AdsBean.
                if (code != 0) {
                    callBack.onSuccess(code, msg, data);
                    return;
                }
                // data is the whole reply JSONObject from BaseApi, so the cached string also holds
                // status and message, not only the ads.
                String json = data.toString();
                // A second fetch on the same day overwrites that day's entry.
                new PreferensesUtil(context, "ads").saveString(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), json);
                parseData(json, callBack);
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                callBack.onFailed(code, msg, data);
            }
        });
    }

    public static void parseData(String json, BeeApiCallBack callBack) {
        AdsBean bean = null;
        // Any Gson error is swallowed. A string that Gson maps to null takes the same onFailed
        // path.
        try {
            bean = new Gson().fromJson(json, AdsBean.class);
        } catch (Exception ignored) {
        }
        if (bean == null) {
            callBack.onFailed(CODE_PARSE_FAIL, "", json);
        } else {
            callBack.onSuccess(0, "", bean);
        }
    }
}
