/*
 * Loads the product list and splits it by product_type into three lists, handed to the caller in a
 * map keyed "sale_card", "month_card" and "agent_card". Every request declares device_type
 * "android". An agent caller also asks only for product_type agent_card.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.ProductBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductApi extends BaseApi {
  /**
   * isAgent is a Boolean object and is unboxed in the if below, so passing null throws before any
   * request is sent.
   */
  public static void getProducts(Boolean isAgent, final BeeApiCallBack callBack) {

    RequestParams params = new RequestParams();
    params.put("device_type", "android");
    if (isAgent) {
      params.put("product_type","agent_card");
    }
    post("ProductList", params, new BeeApiCallBack() {
      @Override public void onSuccess(int code, String msg, Object data) {
        JSONObject result = (JSONObject) data;
        List<ProductBean> listXY = new ArrayList<>();
        List<ProductBean> listYK = new ArrayList<>();
        List<ProductBean> listVIP = new ArrayList<>();
        try {
          if (result.has("list")) {
            JSONArray jsonArray = result.getJSONArray("list");
            // Each item needs id, day, device_type, description, price, product_type and flag. If
            // one is missing, the loop stops and the items already sorted are still returned.
            // original_price and client_description are optional and keep the bean's default when
            // absent.
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObject = jsonArray.getJSONObject(i);
              ProductBean yActivated = new ProductBean();
              yActivated.id = jsonObject.getString("id");
              yActivated.day = jsonObject.getInt("day");
              yActivated.device_type = jsonObject.getString("device_type");
              yActivated.description = jsonObject.getString("description");
              yActivated.price = jsonObject.getDouble("price");
              //判断是否存在
              if (jsonObject.has("original_price")){
                yActivated.original_price= jsonObject.getDouble("original_price");
              }
              if (jsonObject.has("client_description")){
                yActivated.client_description = jsonObject.getString("client_description");
              }
              yActivated.product_type = jsonObject.getString("product_type");
              yActivated.flag = jsonObject.getInt("flag");
              // Items of any type other than these three are parsed but dropped.
              if (yActivated.product_type != null && yActivated.product_type.equals("sale_card")) {
                listXY.add(yActivated);
              } else if (yActivated.product_type != null && yActivated.product_type.equals("month_card")) {
                listYK.add(yActivated);
              } else if(yActivated.product_type != null && yActivated.product_type.equals("agent_card")) {
                listVIP.add(yActivated);
              }
            }
          }
        } catch (JSONException e) {
        }
        // The map always holds all three keys, each possibly with an empty list, even when the
        // reply had no list at all.
        Map<String, List<ProductBean>> map = new HashMap<>();
        map.put("sale_card", listXY);
        map.put("month_card", listYK);
        map.put("agent_card", listVIP);
        if (callBack != null) {
          callBack.onSuccess(code, msg, map);
        }
      }

      @Override public void onFailed(int code, String msg, Object data) {
        if (callBack != null) {
          callBack.onFailed(code, msg, data);
        }
      }
    });

  }
}
