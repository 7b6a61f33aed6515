/*
 * Posts the customer phone and the start_need_send flag for the phone stored in ProfileTools, and
 * reports the returned start_send_status to the caller as an int.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

import org.json.JSONException;
import org.json.JSONObject;

public class StartOrderSendApi extends BaseApi {

   public static  void exec(String customer_phone, String start_need_send, final BeeApiCallBack callBack) {
      RequestParams params = new RequestParams();
      params.put("phone", ProfileTools.getInstance().getPhoneNumber());
      params.put("customer_phone", customer_phone);
      params.put("start_need_send", start_need_send);
      post("startOrderSend", params, new BeeApiCallBack() {

         @Override public void onSuccess(int code, String msg, Object data) {
            JSONObject json = (JSONObject) data;
            // A missing or non-integer start_send_status leaves status at 0, so the caller cannot
            // tell it apart from a real 0.
            int status = 0;
            try {
               status = json.getInt("start_send_status");
            } catch (JSONException e) {
            }

            if (callBack != null) {
               callBack.onSuccess(code,msg,status);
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
