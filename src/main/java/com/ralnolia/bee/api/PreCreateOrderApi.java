/*
 * Asks the server to create a pre-order and returns its order id to the caller as a String. The
 * user id, phone and recharge value are read from ProfileTools, so a login must have filled them
 * first.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

import org.json.JSONException;
import org.json.JSONObject;

public class PreCreateOrderApi extends BaseApi {

   public static void getOrderId(String start_time, boolean use_insurance, String customer_phone,
       String need_send, String start_need_send, int start_send_status, final BeeApiCallBack callBack) {
      RequestParams params = new RequestParams();
      params.put("user_id", ProfileTools.getInstance().getLoginBean().user_id);
      params.put("phone", ProfileTools.getInstance().getPhoneNumber());
      params.put("recharge", ProfileTools.getInstance().getRecharge());
      // Booleans are sent as "1" or "0", and platform is always "0". customer_phone is added only
      // when it is non-null and non-empty.
      params.put("use_insurance", use_insurance ? "1" : "0");
      params.put("start_time", start_time);
      params.put("platform", "0");
      if(customer_phone != null && customer_phone.length() > 0){
         params.put("customer_phone", customer_phone);
      }
      params.put("need_send", need_send);
      params.put("start_need_send",start_need_send);
      params.put("start_send_status",start_send_status);
      post("crtPreorder", params, false, new BeeApiCallBack() {
         @Override public void onSuccess(int code, String msg, Object data) {
            JSONObject result = (JSONObject) data;
            // The id defaults to an empty string. A reply without orderId, or one whose orderId
            // cannot be read, still reaches onSuccess with "", so callers must check for it.
            String orderID = "";
            try {
               if (result.has("orderId")) {
                  orderID = result.getString("orderId");
               }
            } catch (JSONException e) {
            }
            if (callBack != null) {
               callBack.onSuccess(code, msg, orderID);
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
