/*
 * Fetches an agent's wallet from "WalletInfo", copies it into a new AgentWalletBean, then derives
 * membership days and hours from the expiry time the same way the user profile query does. Unlike
 * that query, each call starts from a fresh bean, so absent keys fall back to the bean's defaults
 * rather than to earlier values.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.AgentWalletBean;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfo extends BaseApi {
    public static void query(String user_id, String phoneNumber, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone_number", phoneNumber);
        post("WalletInfo", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                JSONObject jsonObject = (JSONObject) result;
                AgentWalletBean info = new AgentWalletBean();
                try {
                    // Absent or JSON-null keys are skipped. The server uses camelCase names here
                    // while the bean fields use underscores.
                    if (!jsonObject.isNull("id")) {
                        info.id = jsonObject.getString("id");
                    }
                    if (!jsonObject.isNull("totalAmount")) {
                        info.total_amount = jsonObject.getDouble("totalAmount");
                    }
                    if (!jsonObject.isNull("totalTakedAmount")) {
                        info.total_taked_amount = jsonObject.getDouble("totalTakedAmount");
                    }
                    if (!jsonObject.isNull("allowTakeAmount")) {
                        info.allow_take_amount = jsonObject.getDouble("allowTakeAmount");
                    }
                    if (!jsonObject.isNull("month_offer_price")) {
                        info.month_offer_price = jsonObject.getDouble("month_offer_price");
                    }
                    if (!jsonObject.isNull("alipayId")) {
                        info.alipay_id = jsonObject.getString("alipayId");
                    }
                    if (!jsonObject.isNull("alipayName")) {
                        info.alipay_name = jsonObject.getString("alipayName");
                    }
                    // Timestamps arrive as nested objects whose "time" member holds epoch
                    // milliseconds; a plain number in that position throws and ends parsing.
                    if (!jsonObject.isNull("createTime")) {
                        info.create_time = jsonObject.getJSONObject("createTime").getLong("time");
                    }
                    if (!jsonObject.isNull("updateTime")) {
                        info.update_time = jsonObject.getJSONObject("updateTime").getLong("time");
                    }
                    if (!jsonObject.isNull("expiredTime")) {
                        info.expired_time = jsonObject.getJSONObject("expiredTime").getLong("time");
                    }

                    long endStamp = info.expired_time;
                    // An expiry of 0 marks no membership with vipLeft -1. Otherwise vipLeft is a
                    // whole-day count truncated toward zero, so 30 hours left gives 1.
                    if (info.expired_time == 0.0d) {
                        info.vipLeft = -1L;
                    } else {
                        long nowStamp = System.currentTimeMillis();
                        info.vipLeft = (endStamp - nowStamp)/(1000 * 60 * 60 * 24);
                        if (info.vipLeft == 0) {
                            long left = endStamp - nowStamp;
                            // Reached only when the remaining span is under a day in either
                            // direction, so the int cast stays in range; 90 minutes left gives 1
                            // hour.
                            info.vipLeftHour = ((int) left)/(1000 * 60 * 60);
                        }
                    }

                    if (info.vipLeft >= 0.0d) { //已成为会员
                        info.isVip = true;

                        // vip时间不足1小时，也过期
                        if (info.vipLeft == 0.0d && info.vipLeftHour <= 0) {
                            // Zero days with zero or negative hours, for example 40 minutes left,
                            // count as expired even though vipLeft is not negative.
                            info.isVip = false;
                        }
                    } else {
                        info.isVip = false;
                    }
                } catch (JSONException e) {
                    // The exception is only logged, and the caller still gets the bean with
                    // whatever was parsed before the error.
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onSuccess(code, msg, info);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                if (callBack != null) {
                    callBack.onFailed(code, msg, result);
                }
            }
        });
    }
}
