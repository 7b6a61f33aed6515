/*
 * Asks the "weekday" endpoint for the current user's week_day value, identified by the stored
 * phone number and login user id, and returns it to the callback as a String.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.org.tools.ProfileTools;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekdayApi extends BaseApi {
    public static void exec(final BeeApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
        // The profile's login bean must already be set, since user_id is read from it directly.
        params.put("user_id", ProfileTools.getInstance().getLoginBean().user_id);
        post("weekday", params, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                // Stays null when "week_day" is missing, so a successful call can still deliver a
                // null result.
                String weekday = null;
                try {
                    JSONObject jsonObject = (JSONObject) result;
                    weekday = jsonObject.getString("week_day");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onSuccess(code, msg, weekday);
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
