/*
 * Builds one wallet record from an org.json JSONObject by hand, copying each known key into the
 * public field of the same name. The constructor is the only way in. It reads identity and account
 * strings, amounts as doubles, and four timestamps taken from nested objects. A field whose key is
 * absent or JSON null keeps its Java default, so missing text stays null and missing numbers stay
 * 0.
 */
package com.ralnolia.bee.entry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentWalletRecordBean implements Serializable {

    public String id;
   public String user_id;
   public String cityno;
   public String userno;
   public String user_id_or_phone;
   public String alipay_id;
   public String alipay_name;
    public String type;
    public double add_amount;

    public double recharge_amount;
    public String recharge_user_phone;
    public double take_tax;
    public double take_plan_amount;
    public double take_amount;
    public String take_status;
    public String pay_source;
    public String trade_no;
    public String operate_description;
    public long create_time;
    public long update_time;
    public long expired_time;
    public long plan_received_time;

    /**
     * All reads share one try block, so the first JSONException stops parsing. Fields read before
     * it keep their values, and every later field stays at its default. The exception is only
     * printed, so the half-filled object is still returned. A null argument throws
     * NullPointerException, which is not caught.
     */
    public AgentWalletRecordBean(JSONObject jsonObject){
        // time fields arrive as date objects; only their "time" value is read
        try {
            // isNull is true both when the key is missing and when it holds JSON null, so each
            // guard skips either case instead of letting the getter throw.
            if(!jsonObject.isNull("id")){
                id = jsonObject.getString("id");
            }
            if(!jsonObject.isNull("user_id")){
                user_id = jsonObject.getString("user_id");
            }
            if(!jsonObject.isNull("cityno")){
                cityno = jsonObject.getString("cityno");
            }
            if(!jsonObject.isNull("userno")){
                userno = jsonObject.getString("userno");
            }
            if(!jsonObject.isNull("user_id_or_phone")){
                user_id_or_phone = jsonObject.getString("user_id_or_phone");
            }
            if(!jsonObject.isNull("alipay_id")){
                alipay_id = jsonObject.getString("alipay_id");
            }
            if(!jsonObject.isNull("alipay_name")){
                alipay_name = jsonObject.getString("alipay_name");
            }
            if(!jsonObject.isNull("type")){
                type = jsonObject.getString("type");
            }
            if(!jsonObject.isNull("add_amount")){
                // A value that cannot be read as a number makes getDouble throw, which ends
                // parsing at this point.
                add_amount = jsonObject.getDouble("add_amount");
            }

            if(!jsonObject.isNull("recharge_amount")){
                recharge_amount = jsonObject.getDouble("recharge_amount");
            }
            if(!jsonObject.isNull("recharge_user_phone")){
                recharge_user_phone = jsonObject.getString("recharge_user_phone");
            }
            if(!jsonObject.isNull("take_tax")){
                take_tax = jsonObject.getDouble("take_tax");
            }
            if(!jsonObject.isNull("take_plan_amount")){
                take_plan_amount = jsonObject.getDouble("take_plan_amount");
            }
            if(!jsonObject.isNull("take_amount")){
                take_amount = jsonObject.getDouble("take_amount");
            }
            if(!jsonObject.isNull("take_status")){
                take_status = jsonObject.getString("take_status");
            }

            if(!jsonObject.isNull("pay_source")){
                pay_source = jsonObject.getString("pay_source");
            }

            if(!jsonObject.isNull("trade_no")){
                trade_no = jsonObject.getString("trade_no");
            }
            if(!jsonObject.isNull("operate_description")){
                operate_description = jsonObject.getString("operate_description");
            }

            if(!jsonObject.isNull("create_time")){
                // The value must be an object whose "time" key holds a long:
                // {"time":1516635672282} sets create_time to 1516635672282, while a bare number
                // here makes getJSONObject throw.
                JSONObject create_time_json_object = jsonObject.getJSONObject("create_time");
                create_time = create_time_json_object.getLong("time");
            }
            if(!jsonObject.isNull("update_time")){
                JSONObject update_time_json_object = jsonObject.getJSONObject("update_time");
                update_time = update_time_json_object.getLong("time");
            }
            if(!jsonObject.isNull("expired_time")){
                JSONObject expired_time_json_object = jsonObject.getJSONObject("expired_time");
                expired_time = expired_time_json_object.getLong("time");
            }
            if(!jsonObject.isNull("plan_received_time")){
                JSONObject plan_received_time_json_object = jsonObject.getJSONObject("plan_received_time");
                plan_received_time = plan_received_time_json_object.getLong("time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
