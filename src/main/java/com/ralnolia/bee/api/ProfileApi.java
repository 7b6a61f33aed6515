/*
 * Sends a new nickname for the phone number stored in ProfileTools to the "Profile" endpoint.
 * Success reports null data, so the caller gets only the code and message. The stored profile is
 * not updated here.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

public class ProfileApi extends BaseApi{


  public static void changeName(String nick_name,final BeeApiCallBack callBack){
    RequestParams params = new RequestParams();
    params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
    params.put("nick_name", nick_name);

    post("Profile", params,  new BeeApiCallBack() {
      @Override public void onSuccess(int code, String msg, Object data) {

        if (callBack != null) {
          callBack.onSuccess(code, msg, null);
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
