/*
 * Sends a finished trip to the server's "Upload" endpoint as form parameters and turns the
 * returned order into a HistoryBean for the caller. uploadOrder gathers the caller's trip
 * measurements plus the phone number stored in ProfileTools and posts them. It wraps the given
 * callback. On success the nested "order" object is copied field by field into a new bean, and on
 * failure the server's code, message and result pass through unchanged. Results reach the caller
 * only through that callback.
 */
package com.ralnolia.bee.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.org.tools.ProfileTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadApi extends BaseApi {
    /**
     * Every argument becomes a request parameter. orderId and customer_phone are the exceptions:
     * they are sent only when non-empty, so an upload without them omits those keys entirely
     * rather than sending blanks.
     */
    public static void uploadOrder(String orderId,
                                   String amount,
                                   String mileage,
                                   String wait_time,
                                   String start_lat,
                                   String start_lon,
                                   String end_lat,
                                   String end_lon,
                                   String start_time,
                                   String end_time,
                                   String recharge,
                                   String rule,
                                   String track,
                                   String isBdLocation,
                                   int add_time,
                                   double add_distance,
                                   String statelites_mon,

                                   int off_times,
                                   int bg_times,
                                   int crash_times,
                                   int navi_times,
                                   boolean use_insurance,

                                   String customer_phone,
                                   String need_send,

                                   final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        // The phone number is read from the shared profile at call time, so it is the one stored
        // when the upload starts.
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        // Omitted when null or empty, since TextUtils.isEmpty treats both the same.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        params.put("amount", amount);
        params.put("mileage", mileage); //计程距离
        params.put("wait_time", wait_time); //等待时间
        params.put("start_lat", start_lat); //开始纬度
        params.put("start_lon", start_lon); //开始经度
        params.put("end_lat", end_lat); //结束纬度
        params.put("end_lon", end_lon); //结束经度
        params.put("start_time", start_time); //开始时间
        params.put("end_time", end_time); //结束时间
        params.put("recharge", recharge);
        params.put("rule", rule); //计价规则
        params.put("track", track); //轨迹
        params.put("isBdLocation", isBdLocation); //是否BD地理定位
        // add_time and add_distance go through RequestParams' numeric put overloads rather than
        // being passed in as strings.
        params.put("add_time", add_time);
        params.put("add_distance", add_distance);
        params.put("platform", "0"); // 0:android
        params.put("statelites_mon", statelites_mon);

        params.put("off_times", off_times);
        params.put("bg_times", bg_times);
        params.put("crash_times", crash_times);
        params.put("navi_times", navi_times);
        // The server expects the insurance flag as "1" or "0", matching the integer isUseInsurance
        // it sends back in the order.
        params.put("use_insurance", use_insurance? "1" : "0");

        // Same rule as orderId, written out by hand: a null or zero-length phone leaves the key
        // out.
        if (customer_phone != null && customer_phone.length() > 0) {
            params.put("customer_phone", customer_phone);
        }

        params.put("need_send", need_send); //是否需要返回订单详情

        // BaseApi invokes the wrapper callback below, which converts the JSON result before the
        // caller's callback sees it.
        post("Upload", params, false, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                // Parsing is skipped entirely when no callback was supplied, since nothing would
                // receive the bean.
                if (callBack != null) {
                    HistoryBean info = new HistoryBean();
                    try {
                        // If the response has no "order" object, getJSONObject throws and the
                        // caller still receives an empty HistoryBean.
                        JSONObject res = ((JSONObject) result).getJSONObject("order");
                        // Each field is copied only when its key exists, so absent keys leave the
                        // bean's defaults. A key that is present with the wrong type throws and
                        // stops all later fields, leaving a partially filled bean.
                        if (res.has("order_number")) {
                            info.orderNumber = res.getString("order_number");
                        }
                        if (res.has("amount")) {
                            info.amount = res.getDouble("amount");
                        }
                        if (res.has("mileage")) {
                            info.mileage = res.getDouble("mileage");
                        }
                        if (res.has("wait_time")) {
                            info.waitTime = res.getInt("wait_time");
                        }
                        if (res.has("start_location")) {
                            info.startLocation = res.getString("start_location");
                        }
                        if (res.has("end_location")) {
                            info.endLocation = res.getString("end_location");
                        }
                        if (res.has("start_time")) {
                            info.startTime = res.getString("start_time");
                        }
                        if (res.has("end_time")) {
                            info.endTime = res.getString("end_time");
                        }
                        if (res.has("create_time")) {
                            info.createTime = res.getString("create_time");
                        }
                        if (res.has("deduction")) {
                            info.deduction = res.getString("deduction");
                        }
                        // The server sends these flags as integers, and any nonzero value becomes
                        // true, for example 2 as well as 1.
                        if (res.has("isUseInsurance")) {
                            info.isUseInsurance = res.getInt("isUseInsurance") != 0;
                        }
                        if (res.has("track")) {
                            info.track = res.getString("track");
                        }
                        if (res.has("isBdLocation")) {
                            info.isBdLocation = res.getInt("isBdLocation") != 0;
                        }

                        // Fare rule values are kept as strings exactly as the server formats them;
                        // none are parsed into numbers.
                        if (res.has("rule")) {
                            JSONObject ruleObj = res.getJSONObject("rule");
                            if (ruleObj.has("initiate_price")) {
                                info.initiatePrice = ruleObj.getString("initiate_price");
                            }
                            if (ruleObj.has("float_price")) {
                                info.floatPrice = ruleObj.getString("float_price");
                            }
                            if (ruleObj.has("initiate_mileage")) {
                                info.initiateMileage = ruleObj.getString("initiate_mileage");
                            }
                            if (ruleObj.has("overstep_mileage")) {
                                info.overstepMileage = ruleObj.getString("overstep_mileage");
                            }
                            if (ruleObj.has("overstep_mileage_price")) {
                                info.overstepMileagePrice = ruleObj.getString("overstep_mileage_price");
                            }
                            if (ruleObj.has("initiate_time")) {
                                info.initiateTime = ruleObj.getString("initiate_time");
                            }
                            if (ruleObj.has("overstep_time")) {
                                info.overstepTime = ruleObj.getString("overstep_time");
                            }
                            if (ruleObj.has("overstep_time_price")) {
                                info.overstepTimePrice = ruleObj.getString("overstep_time_price");
                            }
                            if (ruleObj.has("return_fee_mileage")) {
                                info.returnFeeMileage = ruleObj.getString("return_fee_mileage");
                            }
                            if (ruleObj.has("return_fee_overstep_mileage")) {
                                info.returnFeeOverstepMileage = ruleObj.getString("return_fee_overstep_mileage");
                            }
                            if (ruleObj.has("return_fee_overstep_price")) {
                                info.returnFeeOverstepPrice = ruleObj.getString("return_fee_overstep_price");
                            }
                        }
                    } catch (JSONException e) {
                        // The exception is only logged, and control falls through so onSuccess
                        // still fires with whatever was parsed.
                        e.printStackTrace();
                    }
                    // The caller receives a HistoryBean as the result object, not the raw JSON.
                    callBack.onSuccess(code, msg, info);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                // Failures are forwarded without touching the result, so the caller sees the
                // server's raw payload.
                if (callBack != null) {
                    callBack.onFailed(code, msg, result);
                }
            }
        });
    }
}
