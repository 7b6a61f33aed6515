/*
 * Logs a user in by posting the phone number, location, version and device details to the "Login"
 * endpoint, then turns the JSON reply into a LoginBean for the caller. Most parsed fields are also
 * written into the ProfileTools singleton as they are read, so the other requests here that read
 * the phone number, recharge value or user id from ProfileTools depend on a login having succeeded
 * first. After the raw fields are read, derived values are computed on the bean: VIP days and
 * hours left, the VIP flag, the year-insurance flag and how many orders the balance covers. Server
 * failures reach the caller untouched.
 */
package com.ralnolia.bee.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.util.DeviceUuidFactory;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends BaseApi {

   /**
    * Runs asynchronously and delivers its result only through callBack. If callBack is null, a
    * successful reply still updates ProfileTools but no caller is told.
    */
   public static void login (final String phone, String security_code, String longitude, String latitude, final String city, String city_code, String version_code, String device_info, final BeeApiCallBack callBack) {
      RequestParams params = new RequestParams();
      params.put("phone_number", phone);
      params.put("longitude", longitude);
      params.put("latitude", latitude);
      // system is always sent as "0". The optional fields below are added only when they have
      // content, so an empty security code, city or city code is left out of the request rather
      // than sent blank.
      params.put("system", "0");
      params.put("version_code", version_code);
      params.put("device_info", device_info);
      // The device id is attached only when the factory returns a UUID; a null result just leaves
      // device_id out.
      final UUID deviceIdLocal = DeviceUuidFactory.getInstance().getDeviceUuid();
      if(deviceIdLocal != null)
         params.put("device_id",deviceIdLocal.toString());
      if (!TextUtils.isEmpty(security_code)) {
         params.put("security_code", security_code);
      }
      if (!TextUtils.isEmpty(city)) {
         params.put("city", city);
      }
      if (!TextUtils.isEmpty(city_code)) {
         params.put("city_code", city_code);
      }

      post("Login", params, new BeeApiCallBack() {
         @Override
         public void onSuccess(int code, String msg, Object data) {
            // The city saved to the profile is the one the caller passed in, not anything from the
            // reply, and it is saved only when non-empty. Because this runs before parsing, it is
            // kept even if parsing later fails.
            if(!TextUtils.isEmpty(city))
               ProfileTools.getInstance().setCity(city);
            JSONObject loginJSONObj = (JSONObject) data;
            LoginBean loginBean = new LoginBean();
            // Each field is read only when present and not JSON null, so an absent key leaves the
            // bean's default. A JSONException stops parsing at that field; on a status-0 reply it
            // goes to onFailed as a parse failure, otherwise the partly filled bean is passed on.
            try {
               if (!loginJSONObj.isNull("phone_number")) {
                  loginBean.phone_number = loginJSONObj.getString("phone_number");
                  ProfileTools.getInstance().setPhoneNumber(loginBean.phone_number);
               }
               if (!loginJSONObj.isNull("serial_number")) {
                  loginBean.serial_number = loginJSONObj.getString("serial_number");
                  ProfileTools.getInstance().setSerial(loginBean.serial_number);
               }
               if (!loginJSONObj.isNull("nick_name")) {
                  loginBean.nick_name = loginJSONObj.getString("nick_name");
               }
               if (!loginJSONObj.isNull("account_balance")) {
                  loginBean.account_balance = loginJSONObj.getDouble("account_balance");
                  ProfileTools.getInstance().setInitBalance(loginBean.account_balance);
               }
               if (!loginJSONObj.isNull("cityno")) {
                  loginBean.cityno = loginJSONObj.getString("cityno");
                  ProfileTools.getInstance().setCityno(loginBean.cityno);
               }
               if (!loginJSONObj.isNull("thumbnail")) {
                  loginBean.thumbnail = loginJSONObj.getString("thumbnail");
               }
               if (!loginJSONObj.isNull("qr_url")) {
                  loginBean.qr_url = loginJSONObj.getString("qr_url");
               }
               if (!loginJSONObj.isNull("recharge")) {
                  loginBean.recharge = loginJSONObj.getString("recharge");
                  ProfileTools.getInstance().setRecharge(loginBean.recharge);
               }
               if (!loginJSONObj.isNull("indent_price")) {
                  loginBean.indent_price = loginJSONObj.getDouble("indent_price");
                  ProfileTools.getInstance().setIndentPrice(loginBean.indent_price);
               }
               if (!loginJSONObj.isNull("insurance_buy_time")) {
                  loginBean.insurance_buy_time = loginJSONObj.getLong("insurance_buy_time");
                  ProfileTools.getInstance().setInsuranceBuyTime(loginBean.insurance_buy_time);
               }
               if (!loginJSONObj.isNull("insurance_start_time")) {
                  loginBean.insurance_start_time = loginJSONObj.getLong("insurance_start_time");
                  ProfileTools.getInstance().setInsuranceStartTime(loginBean.insurance_start_time);
               }
               if (!loginJSONObj.isNull("insurance_end_time")) {
                  loginBean.insurance_end_time = loginJSONObj.getLong("insurance_end_time");
                  ProfileTools.getInstance().setInsuranceEndTime(loginBean.insurance_end_time);
               }
               if (!loginJSONObj.isNull("insurance_price")) {
                  loginBean.insurance_price = loginJSONObj.getLong("insurance_price");
                  ProfileTools.getInstance().setInsurancePrice(loginBean.insurance_price);
               }
               if(!loginJSONObj.isNull("insurance_url")){
                  loginBean.insurance_url = loginJSONObj.getString("insurance_url");
                  ProfileTools.getInstance().setInsuranceUrl(loginBean.insurance_url);
               }
               if (!loginJSONObj.isNull("name")) {
                  loginBean.name = loginJSONObj.getString("name");
                  ProfileTools.getInstance().setInsuranceName(loginBean.name);
               }
               if (!loginJSONObj.isNull("id_number")) {
                  loginBean.id_number = loginJSONObj.getString("id_number");
                  ProfileTools.getInstance().setIdNumber(loginJSONObj.getString("id_number"));
               }
               if (!loginJSONObj.isNull("insurance_year_package")) {
                  // The bean keeps a boolean in which any non-zero value is true (2 gives true),
                  // while ProfileTools receives the raw integer.
                  loginBean.insurance_year_package = loginJSONObj.getInt("insurance_year_package") == 0 ? false : true;
                  ProfileTools.getInstance().setShowInsuranceYear(loginJSONObj.getInt("insurance_year_package"));
               }
               if (!loginJSONObj.isNull("insurance_company")) {
                  loginBean.insurance_company = loginJSONObj.getString("insurance_company");
                  ProfileTools.getInstance().setCompany(loginJSONObj.getString("insurance_company"));
               }
               if(!loginJSONObj.isNull("insurance_memo")){
                  loginBean.insurance_memo = loginJSONObj.getString("insurance_memo");
                  ProfileTools.getInstance().setInsuranceMemo(loginJSONObj.getString("insurance_memo"));
               }
               if(!loginJSONObj.isNull("vip_end_time")){
                  loginBean.vip_end_time = loginJSONObj.getLong("vip_end_time");
               }
               if(!loginJSONObj.isNull("user_id")){
                  loginBean.user_id = loginJSONObj.getString("user_id");
               }
               if(!loginJSONObj.isNull("bee_agent")){
                  loginBean.bee_agent = loginJSONObj.getString("bee_agent");
                  // Only the exact string "1" marks an agent. Any other value leaves is_bee_agent
                  // false, and so does a missing or JSON-null bee_agent.
                  loginBean.is_bee_agent = loginBean.bee_agent.equals("1");
               }else{
                  loginBean.is_bee_agent = false;
               }
               if(!loginJSONObj.isNull("gift_use_total")){
                  loginBean.gift_use_total = loginJSONObj.getInt("gift_use_total");
               }else{
                  loginBean.gift_use_total = 0;
               }

                 // vip_end_time is compared with System.currentTimeMillis() in milliseconds, and 0
                 // means no end time, which gives vipLeft -1. Otherwise whole days left come from
                 // truncating division: 1.5 days left gives 1, and 2 days past gives -2.
                 long vip_end_time = loginBean.vip_end_time;
                 if(loginBean.vip_end_time == 0){
                     loginBean.vipLeft = -1;
                 }else{
                     long now = System.currentTimeMillis();
                     long Left = (vip_end_time - now) / (3600 * 24 *1000);
                     loginBean.vipLeft = Left;
                    // Truncation toward zero also gives 0 for anything under a day on either side
                    // of now, so hours settle the sign: 5 hours left gives vipLeftHour 5, and 12
                    // hours past gives -12. The difference is under 86,400,000 ms here, so it fits
                    // in the int cast.
                    if(Left == 0){
                        //如果左还有0天，看看还有几个小时
                        loginBean.vipLeftHour = (int)(vip_end_time - now) / (3600*1000);

                    }
                 }

                // Worked cases: vipLeft 1 is VIP, and vipLeft 0 with 5 hours is VIP. vipLeft 0
                // with -12 hours is not, nor is vipLeft 0 with under one hour left (hour 0). Any
                // negative vipLeft, including -1 for no end time, is not VIP.
                if(loginBean.vipLeft >= 0){
                    loginBean.isVip = true;
                    if(loginBean.vipLeft == 0 && loginBean.vipLeftHour <= 0){
                        //0小时0天，vip到期
                        loginBean.isVip = false;
                    }
                }else{
                    loginBean.isVip = false;
                }

                // The insurance window is exclusive at both ends. Inside it the user counts as
                // holding year insurance; outside it, only a non-zero insurance_buy_time makes
                // is_year_insurance true.
                long now = System.currentTimeMillis();
                boolean isLastDay = now < loginBean.insurance_end_time && now > loginBean.insurance_start_time;

                if (isLastDay) {
                  loginBean.is_year_insurance = true;
                } else {
                  loginBean.is_year_insurance = loginBean.insurance_buy_time == 0 ? false : true;
                }

                // Balance and price are both truncated to int before dividing, so balance 25.8 and
                // price 3.5 give 25 / 3 = 8 orders. If the price truncates to 0 (say 0.5), the
                // division is skipped to avoid dividing by zero, and leftTimes equals the whole
                // truncated balance.
                int leftTimes = (int) loginBean.account_balance;
                if ((int) loginBean.indent_price != 0) {
                  leftTimes = leftTimes / (int) loginBean.indent_price;
                }
                loginBean.leftTimes = leftTimes;
                if (!loginJSONObj.isNull("wx_qr_code")) {
                  loginBean.wx_qr_code = loginJSONObj.getString("wx_qr_code");
                }
                if (!loginJSONObj.isNull("alipay_qr_code")) {
                  loginBean.alipay_qr_code = loginJSONObj.getString("alipay_qr_code");
                }
                  // The wait mode defaults to "EDAI" with its overtime price only when no mode is
                  // set yet, so a mode chosen earlier survives a re-login. Because this step sits
                  // inside the try, it is skipped when any earlier field fails to parse.
                  if(Globals.getWaitMode() == null)
                  {
                      Globals.setWaitMode("EDAI");
                      Globals.setEdaiOverTimePrice();
                  }
            } catch (JSONException e) {
               if (unreadable(code, msg, data, callBack)) {
                  return;
               }
               e.printStackTrace();
            }
            // The bean is delivered even when fields were missing from the reply, so callers
            // cannot assume every field is filled.
            if (callBack != null) {
               callBack.onSuccess(code, msg, loginBean);
            }
         }

         @Override
         public void onFailed(int code, String msg, Object data) {
            // Failures are forwarded unchanged, and nothing is written to ProfileTools on this
            // path.
            if (callBack != null) {
               callBack.onFailed(code, msg, data);
            }
         }
      });
   }

}
