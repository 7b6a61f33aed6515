/*
 * Fetches a user's profile from "UserInfo", merges it into the shared LoginBean held by
 * ProfileTools, then derives VIP status from the expiry timestamp. The bean is updated in place,
 * so other code holding it sees the new values. The phone number and account balance are also
 * pushed back into ProfileTools. The caller's callback receives that same shared bean.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.org.tools.ProfileTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoApi extends BaseApi {
    public static void query(String phoneNumber, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", phoneNumber);
        post("UserInfo", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                JSONObject jsonObject = (JSONObject) result;
                // The bean is not replaced. Keys that are null or missing keep their earlier
                // values, except bee_agent and gift_use_total, which reset below.
                LoginBean loginBean = ProfileTools.getInstance().getLoginBean();
                try {
                    if (!jsonObject.isNull("phone_number")) {
                        loginBean.phone_number = jsonObject.getString("phone_number");
                        ProfileTools.getInstance().setPhoneNumber(loginBean.phone_number);
                    }
                    if (!jsonObject.isNull("user_id")) {
                        loginBean.user_id = jsonObject.getString("user_id");
                    }
                    if (!jsonObject.isNull("nick_name")) {
                        loginBean.nick_name = jsonObject.getString("nick_name");
                    }
                    if (!jsonObject.isNull("thumbnail")) {
                        loginBean.thumbnail = jsonObject.getString("thumbnail");
                    }
                    if (!jsonObject.isNull("vip_end_time")) {
                        loginBean.vip_end_time = jsonObject.getLong("vip_end_time");
                    }
                    if (!jsonObject.isNull("account_balance")) {
                        loginBean.account_balance = jsonObject.getDouble("account_balance");
                        ProfileTools.getInstance().setInitBalance(loginBean.account_balance);
                    }
                    // is_bee_agent is true only for the exact string "1", and a missing value
                    // clears it so an earlier agent status does not linger.
                    if (!jsonObject.isNull("bee_agent")) {
                        loginBean.bee_agent = jsonObject.getString("bee_agent");
                        loginBean.is_bee_agent = loginBean.bee_agent.equals("1");
                    } else {
                        loginBean.is_bee_agent = false;
                    }
                    if (!jsonObject.isNull("gift_use_total")) {
                        loginBean.gift_use_total = jsonObject.getInt("gift_use_total");
                    } else {
                        loginBean.gift_use_total = 0;
                    }

                    // vip_end_time is in milliseconds; a value of 0 is treated as no membership
                    // and sets vipLeft to -1.
                    long endStamp = loginBean.vip_end_time;
                    if (loginBean.vip_end_time == 0L) {
                        loginBean.vipLeft = -1.0d;
                    } else {
                        long nowStamp = System.currentTimeMillis();
                        // Integer division truncates toward zero, so anything within one day
                        // either side of now gives 0 days. For example, 5 hours left is 18,000,000
                        // ms, which gives 0 days and then 5 hours.
                        long leftDays = (endStamp - nowStamp)/(1000 * 60 * 60 * 24);
                        loginBean.vipLeft = leftDays;
                        if (leftDays == 0L) {
                            // Within a zero-day span the difference is under 86,400,000 ms, so the
                            // int cast stays in range. An expiry 2 hours ago gives -2.
                            loginBean.vipLeftHour = ((int) (endStamp - nowStamp))/(1000 * 60 * 60);
                        }
                    }

                    if (loginBean.vipLeft >= 0.0d) { //已成为会员
                        loginBean.isVip = true;

                        // vip时间不足1小时，也过期
                        if (loginBean.vipLeft == 0.0d && loginBean.vipLeftHour <= 0) {
                            // A 0-day result with 0 or negative hours clears the flag set just
                            // above, for example 30 minutes left or 2 hours past expiry.
                            loginBean.isVip = false;
                        }
                    } else {
                        loginBean.isVip = false;
                    }
                } catch (JSONException e) {
                    // A parse error stops the remaining fields and the VIP calculation, yet the
                    // caller still receives the partially updated bean.
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onSuccess(code, msg, loginBean);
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
