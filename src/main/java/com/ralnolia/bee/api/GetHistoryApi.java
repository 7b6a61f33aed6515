/*
 * Fetches one page of the user's order history and turns the JSON reply into a list of HistoryBean
 * objects for the callback. The request sends the profile phone number and the page index. Each
 * entry is read field by field, and keys that are absent are skipped, so the bean keeps its
 * default for them. A nested "rule" object adds pricing-rule fields to the same bean. A parse
 * error stops the loop early, and the list built up to that point may still be delivered.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.org.tools.ProfileTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryApi extends BaseApi {

    /**
     * The page value is passed through as given. Nothing here checks its range.
     */
    public static void getHistory(int page, final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        params.put("page", page);
        String url = "History";
        post(url, params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // The list is created before parsing, so a reply without "histories" still reaches
                // the caller as an empty list, not null.
                List<HistoryBean> historys = new ArrayList<>();
                try {
                    // Each optional key is tested with has() before it is read. A missing key is
                    // therefore never an error; only a key whose value has the wrong type throws.
                    if (jsonObject.has("histories")) {
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("histories");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonHistory = jsonArray.getJSONObject(i);
                            HistoryBean history = new HistoryBean();
                            if (jsonHistory.has("order_number")) {
                                history.orderNumber = jsonHistory
                                        .getString("order_number");
                            }
                            if (jsonHistory.has("amount")) {
                                history.amount = jsonHistory.getDouble("amount");
                            }
                            if (jsonHistory.has("mileage")) {
                                history.mileage = jsonHistory
                                        .getDouble("mileage");
                            }
                            if (jsonHistory.has("wait_time")) {
                                history.waitTime = jsonHistory
                                        .getInt("wait_time");
                            }
                            if (jsonHistory.has("start_location")) {
                                history.startLocation = jsonHistory
                                        .getString("start_location");
                            }
                            if (jsonHistory.has("end_location")) {
                                history.endLocation = jsonHistory
                                        .getString("end_location");
                            }
                            if (jsonHistory.has("start_time")) {
                                history.startTime = jsonHistory
                                        .getString("start_time");
                            }
                            if (jsonHistory.has("end_time")) {
                                history.endTime = jsonHistory
                                        .getString("end_time");
                            }
                            if (jsonHistory.has("create_time")) {
                                history.createTime = jsonHistory
                                        .getString("create_time");
                            }
                            if (jsonHistory.has("deduction")) {
                                history.deduction = jsonHistory
                                        .getString("deduction");
                            }

                            // Any non-zero int counts as true: 0 gives false, while 1 or 2 give
                            // true.
                            if (jsonHistory.has("isUseInsurance")) {
                                history.isUseInsurance = jsonHistory
                                        .getInt("isUseInsurance") == 0 ? false : true;
                            }

                            if (jsonHistory.has("track")) {
                                history.track = jsonHistory
                                        .getString("track");
                            }

                            // Same 0/non-zero rule as isUseInsurance.
                            if (jsonHistory.has("isBdLocation")) {
                                history.isBdLocation = jsonHistory.getInt("isBdLocation") == 0 ? false : true;
                            }
                            // All rule values are read as strings and stored as text, even the
                            // prices and mileages.
                            if (jsonHistory.has("rule")) {
                                JSONObject rule = jsonHistory.getJSONObject("rule");
                                if (rule.has("initiate_price")) {
                                    history.initiatePrice = rule.getString("initiate_price");
                                }
                                if (rule.has("float_price")) {
                                    history.floatPrice = rule.getString("float_price");
                                }
                                if (rule.has("initiate_mileage")) {
                                    history.initiateMileage = rule.getString("initiate_mileage");
                                }
                                if (rule.has("overstep_mileage")) {
                                    history.overstepMileage = rule.getString("overstep_mileage");
                                }
                                if (rule.has("overstep_mileage_price")) {
                                    history.overstepMileagePrice = rule.getString("overstep_mileage_price");
                                }
                                if (rule.has("initiate_time")) {
                                    history.initiateTime = rule.getString("initiate_time");
                                }
                                if (rule.has("overstep_time")) {
                                    history.overstepTime = rule.getString("overstep_time");
                                }
                                if (rule.has("overstep_time_price")) {
                                    history.overstepTimePrice = rule.getString("overstep_time_price");
                                }
                                if (rule.has("return_fee_mileage")) {
                                    history.returnFeeMileage = rule.getString("return_fee_mileage");
                                }
                                if (rule.has("return_fee_overstep_mileage")) {
                                    history.returnFeeOverstepMileage = rule.getString("return_fee_overstep_mileage");
                                }
                                if (rule.has("return_fee_overstep_price")) {
                                    history.returnFeeOverstepPrice = rule.getString("return_fee_overstep_price");
                                }
                            }
                            // A bean is added only after all of its fields have been read, so an
                            // entry that throws part way through is left out.
                            historys.add(history);
                        }
                    }
                } catch (JSONException e) {
                    // If unreadable returns true, this method returns and onSuccess is not called.
                    if (unreadable(code, msg, response, callBack)) {
                        return;
                    }
                    // Otherwise the error is only logged, and the partial list goes to onSuccess.
                    // For example, if the third entry has a non-numeric "amount", the caller gets
                    // the first two entries.
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onSuccess(code, msg, historys);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null) {
                    callBack.onFailed(code, msg, error);
                }
            }
        });
    }
}
