/*
 * Marks one message as read on the server for the stored phone number. The reply body is dropped
 * on success, and the status and message are passed on.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class ReportMsgReadApi extends BaseApi {

   /**
    * Tells the server a message was read. Local read state is not touched here, and success passes
    * null.
    */
   public static void reportMsgRead(String msg_id, final BeeApiCallBack callBack) {

      RequestParams params = new RequestParams();
      params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
      params.put("msg_id", msg_id);
      post("ReportMsgRead", params, new BeeApiCallBack() {
         @Override public void onSuccess(int code, String msg, Object data) {
            // Called for every parsed status, including nonzero ones. A null callBack makes this a
            // fire-and-forget report.
            if (callBack != null) {
               callBack.onSuccess(code, msg, null);
            }
         }

         @Override public void onFailed(int code, String msg, Object data) {
            if (callBack != null) {
               // Failure data is the raw body or null from BaseApi. The common error broadcast has
               // already been sent by then.
               callBack.onFailed(code, msg, data);
            }

         }
      });
   }
}
