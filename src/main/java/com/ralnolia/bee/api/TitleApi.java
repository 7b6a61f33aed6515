/*
 * Reports a title string for the phone stored in ProfileTools to the "userTitle" endpoint. Success
 * reports no data, and failures are forwarded unchanged.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class TitleApi extends BaseApi{

  /**
   * callBack may be null, in which case the outcome is dropped.
   */
  public static void reportTitle(String title, final BeeApiCallBack callBack) {
    RequestParams params = new RequestParams();
    params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
    params.put("title", title);

    post("userTitle", params, new BeeApiCallBack() {
      @Override
      public void onSuccess(int code, String msg, Object data) {
        if (callBack != null) {
          callBack.onSuccess(code, msg, null);
        }
      }

      @Override
      public void onFailed(int code, String msg, Object data) {
        if (callBack != null) {
          callBack.onFailed(code, msg, data);
        }
      }
    });
  }

}
