/*
 * Fetches the day, month and total counts and amounts for the phone stored in ProfileTools. They
 * are passed on as a StatisticsBean whose six values are kept as strings.
 */
package com.ralnolia.bee.api;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.StatisticsBean;
import com.ralnolia.bee.org.tools.ProfileTools;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsApi extends BaseApi {

   public static void getStatistics(final BeeApiCallBack callBack) {
      RequestParams params = new RequestParams();
      params.put("phone_number", ProfileTools.getInstance().getPhoneNumber());
      post("Statistics", params, new BeeApiCallBack() {

         @Override
         public void onSuccess(int code, String msg, Object data) {
            JSONObject jsonObject = (JSONObject) data;
            StatisticsBean statisticsBean = new StatisticsBean();
            // Fields are read in order, and the first missing one silently ends parsing. If
            // month_of_times is absent, for example, the day values are filled but the month and
            // total values stay unset. The bean is still delivered to onSuccess.
            try {
               statisticsBean.day_of_times = jsonObject.getString("day_of_times");
               statisticsBean.day_of_amount = jsonObject.getString("day_of_amount");
               statisticsBean.month_of_times = jsonObject.getString("month_of_times");
               statisticsBean.month_of_amount = jsonObject.getString("month_of_amount");
               statisticsBean.total_of_times = jsonObject.getString("total_of_times");
               statisticsBean.total_of_amount = jsonObject.getString("total_of_amount");
            } catch (JSONException e) {
            }
            if (callBack != null) {
               callBack.onSuccess(code, msg, statisticsBean);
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
