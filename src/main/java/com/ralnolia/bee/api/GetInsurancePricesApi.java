/*
 * Loads the list of insurance price options and maps each JSON entry under "prices" to an
 * InsurancePricesBean. The request has no parameters. Fields are optional per entry and are copied
 * only when present. A parse error ends the loop, and unless unreadable handles the response, the
 * entries built so far are still delivered as a success.
 */
package com.ralnolia.bee.api;

import com.ralnolia.bee.entry.InsurancePricesBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInsurancePricesApi extends BaseApi {

    public static void getInsurancePrices(final BeeApiCallBack callBack) {
        String url = "InsurancePrices";
        // Passing null sends the request with no parameters at all.
        post(url, null, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // Starts empty, so a reply with no "prices" key gives an empty list rather than
                // null.
                List<InsurancePricesBean> insurancePrices = new ArrayList<>();
                try {
                    if (jsonObject.has("prices")) {
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("prices");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Despite its name, this variable holds one price entry.
                            JSONObject jsonHistory = jsonArray.getJSONObject(i);
                            InsurancePricesBean insurancePrice = new InsurancePricesBean();
                            if (jsonHistory.has("monthes")) {
                                insurancePrice.monthes = jsonHistory.getInt("monthes");
                            }
                            if (jsonHistory.has("orgPrice")) {
                                insurancePrice.orgPrice = jsonHistory.getDouble("orgPrice");
                            }
                            if (jsonHistory.has("price")) {
                                insurancePrice.price = jsonHistory.getDouble("price");
                            }
                            if (jsonHistory.has("product")) {
                                insurancePrice.product = jsonHistory.getString("product");
                            }
                            if (jsonHistory.has("times")) {
                                insurancePrice.times = jsonHistory.getInt("times");
                            }
                            if (jsonHistory.has("title")) {
                                insurancePrice.title = jsonHistory.getString("title");
                            }
                            if (jsonHistory.has("isGroupBuying")) {
                                // Any non-zero value marks group buying; only 0 gives false.
                                insurancePrice.isGroupBuying = jsonHistory.getInt("isGroupBuying") == 0 ? false : true;
                            }
                            if (jsonHistory.has("estEffctiveDate")) {
                                insurancePrice.estEffctiveDate = jsonHistory.getString("estEffctiveDate");
                            }
                            if (jsonHistory.has("memo")) {
                                insurancePrice.memo = jsonHistory.getString("memo");
                            }

                            if (jsonHistory.has("company")) {
                                insurancePrice.company = jsonHistory.getString("company");
                            }
                            if (jsonHistory.has("insurance_url")) {
                                insurancePrice.insurance_url = jsonHistory.getString("insurance_url");
                            }
                            // Added only after every present field has parsed. An entry with a
                            // badly typed field is dropped, along with all the entries after it.
                            insurancePrices.add(insurancePrice);
                        }
                    }
                } catch (JSONException e) {
                    // When unreadable returns true, the callback's onSuccess is skipped and the
                    // method ends here.
                    if (unreadable(code, msg, response, callBack)) {
                        return;
                    }
                    // Otherwise the error is logged, and the partly filled list goes on to
                    // onSuccess.
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onSuccess(code, msg, insurancePrices);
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
