/*
 * Fetches one page of wallet records from "wallectList" and hands the caller a Map holding the
 * record count, two amount totals and the parsed page. The caller picks the record kind with one
 * of the two type constants and pages with start and length. The totals are taken from the
 * response as given; the code does not compute them from the page.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.AgentWalletRecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecordsApi extends BaseApi {
    /**
     * Accepted values for the type argument of exec, sent to the server unchanged.
     */
    public static final String QUERY_TYPE_ADD = "add";
    public static final String QUERY_TYPE_TAKE = "take";

    public static void exec(String user_id, String phoneNumber,
                            String type, int length, int start,
                            boolean query_only_month,
                            final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("phone_number", phoneNumber);
        params.put("type", type);
        params.put("length", length);
        params.put("start", start);
        // When false, the key is omitted altogether rather than sent as "0".
        if (query_only_month) {
            params.put("current_month", "1");
        }
        post("wallectList", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                JSONObject jsonObject = (JSONObject) result;
                int list_count = 0;
                double total_recharge_amount = 0.0;
                double total_add_amount = 0.0;
                ArrayList<AgentWalletRecordBean> list = new ArrayList<>();
                try {
                    // 总条数
                    if (!jsonObject.isNull("list_count")) {
                        // The defaults of 0 stand when the server omits these values.
                        list_count = jsonObject.getInt("list_count");
                    }
                    if (!jsonObject.isNull("total_recharge_amount")) {
                        total_recharge_amount = jsonObject.getDouble("total_recharge_amount");
                    }
                    if (!jsonObject.isNull("total_add_amount")) {
                        total_add_amount = jsonObject.getDouble("total_add_amount");
                    }
                    // A missing "list" throws here after the totals were read, leaving an empty
                    // list. A bad item stops the loop but keeps the items already added.
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // Field parsing for each record is left to the AgentWalletRecordBean
                        // constructor, which is given the raw item.
                        AgentWalletRecordBean info = new AgentWalletRecordBean(item);
                        list.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These keys are what callers read back: list_count as an Integer, both totals as
                // Doubles, and records as an ArrayList of AgentWalletRecordBean.
                Map<String, Object> records = new HashMap<>();
                records.put("list_count", list_count);
                records.put("total_recharge_amount", total_recharge_amount);
                records.put("total_add_amount", total_add_amount);
                records.put("records", list);
                if (callBack != null) {
                    callBack.onSuccess(code, msg, records);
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
