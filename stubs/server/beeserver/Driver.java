/*
 * Part of the stand-in server (stubs/server): one driver, keyed by phone, with what the server
 * keeps for it. A state file may bring drivers with any of these fields.
 */
package beeserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Driver {
    public String phone_number;
    public String user_id;
    public String serial_number;
    public String nick_name = "";
    public String title = "";
    public String thumbnail = "";
    public String cityno = "";
    public double account_balance;
    public int gift_use_total;
    public long vip_end_time;
    public String bee_agent = "0";
    public double indent_price = 2;
    public String recharge = "true";
    public String apps = "";
    public String wx_qr_code = "";
    public String alipay_qr_code = "";
    /** Last position from the socket: lat, lon. */
    public double[] position;
    public boolean orderRunning;
    public List<String> sentSms = new ArrayList<>();
    public List<String> readMessages = new ArrayList<>();
    public List<String> feedback = new ArrayList<>();
    /** Statistics count orders that end after this time (CleanStat). */
    public long statsSince;
    public List<Order> orders = new ArrayList<>();
    /** The fee charged for the order about to be created ("" when none). */
    public String pendingFee = "";

    // insurance
    public String name = "";
    public String id_number = "";
    public long insurance_buy_time;
    public long insurance_start_time;
    public long insurance_end_time;
    public double insurance_price = 0;
    public int insurance_times;

    // verification: step done (0..3), status 0 in progress / 1 passed / -1 failed at step, memo
    public int regStep;
    public int regStatus;
    public String regMemo = "";
    public Map<String, String> regFiles = new HashMap<>();
    public String regPhone = "";
    public String licence_first_date = "";

    // agent wallet
    public String wallet_id;
    public String alipay_id = "";
    public String alipay_name = "";
    public long agent_expired_time;
    public long wallet_created;
    public List<Record> records = new ArrayList<>();

    boolean isVip(long now) {
        return vip_end_time > now;
    }

    /** One finished, pending or cancelled order. */
    public static class Order {
        public String order_number;
        public String status = "pending";
        public boolean fee_paid;
        public String deduction = "";
        public double amount;
        public double mileage;
        public int wait_time;
        public String start_location = "";
        public String end_location = "";
        public String start_time = "";
        public String end_time = "";
        public String create_time = "";
        public long ended;
        public int isUseInsurance;
        public String track = "";
        public int isBdLocation;
        public JsonObject rule = new JsonObject();
        public String customer_phone = "";
        public String need_send = "0";
    }

    /** One wallet record: "add" (income from a recharge) or "take" (a withdrawal). */
    public static class Record {
        public String id;
        public String type;
        public double add_amount;
        public double recharge_amount;
        public String recharge_user_phone = "";
        public double take_tax;
        public double take_plan_amount;
        public double take_amount;
        public String take_status = "";
        public String trade_no = "";
        public long create_time;
        public long plan_received_time;
    }
}
