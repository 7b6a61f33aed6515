/*
 * Fetches VIP membership price options and maps each entry under "prices" to a VipPricesBean
 * holding product, price and months. The request carries no parameters.
 */
package com.ralnolia.bee.api;

import com.ralnolia.bee.entry.VipPricesBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVipPricesApi extends BaseApi {

    public static void getVipPrice(final BeeApiCallBack callBack) {
        String url = "VipPrices";
        post(url, null, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object response) {
                JSONObject jsonObject = (JSONObject) response;
                List<VipPricesBean> vipPricesBeans = new ArrayList<>();
                try {
                    // No "prices" key means the caller gets an empty list, not null.
                    if (jsonObject.has("prices")) {
                        JSONArray prices = jsonObject.getJSONArray("prices");
                        for (int i = 0; i < prices.length(); i++) {
                            JSONObject vipJsonObject = prices.getJSONObject(i);
                            VipPricesBean vipPricesBean = new VipPricesBean();
                            // Unlike the other price parsers, these three keys are required. An
                            // entry missing any one of them throws, which ends the loop, and only
                            // the entries before it remain in the list.
                            vipPricesBean.product = vipJsonObject.getString("product");
                            vipPricesBean.price = vipJsonObject.getDouble("price");
                            vipPricesBean.monthes = vipJsonObject.getInt("monthes");
                            vipPricesBeans.add(vipPricesBean);
                        }
                    }
                } catch (JSONException e) {
                    // If unreadable returns true, the method returns without onSuccess. Otherwise
                    // the error is not logged, and the partial list is delivered.
                    if (unreadable(code, msg, response, callBack)) {
                        return;
                    }
                }
                if (callBack != null)
                    callBack.onSuccess(code, msg, vipPricesBeans);
            }

            @Override
            public void onFailed(int code, String msg, Object error) {
                if (callBack != null)
                    callBack.onFailed(code, msg, error);
            }
        });
    }
}
