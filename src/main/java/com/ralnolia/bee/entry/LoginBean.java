/*
 * Holds a user's profile, balance, VIP and insurance data in public fields, plus a list of
 * RuleBean fare rules. Two methods derive values: getLeftTimes computes remaining uses from the
 * balance, and setVipInfo stores the VIP end time and recomputes vipLeft, vipLeftHour and isVip
 * against the current clock.
 */
package com.ralnolia.bee.entry;

import java.util.List;

public class LoginBean {

    /**
     * vip_end_time : 0
     * indent_price : 1.0
     * recharge : 0.0
     * leftTimes : 0
     * account_balance : 0.0
     * name :
     * id_number :
     * thumbnail :
     * phone_number :
     * qr_url : null
     * serial_number :
     * nick_name :
     * cityno :
     * rule : [{"start_time":"0","initiate_price":8,"return_fee_mileage":20,"return_fee_overstep_price":8,"initiate_mileage":3,"overstep_mileage_price":2,"return_fee_overstep_mileage":1,"overstep_time_price":0.5,"overstep_time":0,"overstep_mileage":0,"initiate_time":0,"end_time":"0"}]
     */

    public String user_id;
    public String bee_agent;
    public long vip_end_time;
    public double indent_price;
    public double account_balance;
    public String name;
    public String id_number;
    public String thumbnail;
    public String phone_number;
    public String alipay_qr_code;
    public String qr_url;
    public String serial_number;
    public String nick_name;
    public String cityno;
    public String recharge;
    public boolean isVip;
    public double vipLeft;
    public int vipLeftHour;
    public List<RuleBean> rule;
    /**
     * 剩余次数
     */
    public int leftTimes;
    public boolean ios_charge;
    /**
     * insurance_buy_time : 1486789238000
     * insurance_url : null
     * is_year_insurance : false
     * insurance_price : 0.0
     * insurance_year_package : false
     * insurance_start_time : 1487207743969
     * insurance_company :
     * insurance_end_time : -28800000
     */

    public long insurance_buy_time;
    public String insurance_url;
    public boolean is_year_insurance;
    public double insurance_price;
    public boolean insurance_year_package;
    public long insurance_start_time;
    public String insurance_company;
    public long insurance_end_time;
    public String insurance_memo;
    public boolean is_bee_agent;
    public int gift_send_total;
    public int gift_use_total;
    public String wx_qr_code;

    /**
     * Truncates both balance and indent_price to int before dividing, and ignores the leftTimes
     * field. For example, balance 10.9 and price 2.5 give 10 / 2 = 5. When the price truncates to
     * 0, the truncated balance is returned and no division happens.
     */
    public int getLeftTimes() {
        int leftTimes = (int) account_balance;
        if ((int) indent_price != 0) {
            leftTimes = leftTimes / ((int) (indent_price));
        }
        return leftTimes;
    }


    /**
     * vipLeft is whole days left, truncated toward zero, and vipLeftHour is recomputed only when
     * that is 0, otherwise keeping its old value. An end time of 0 gives -1 and isVip false. 30
     * hours ahead gives 1 day and true. 5 hours ahead gives 0 days, 5 hours and true. 30 minutes
     * ahead, or just past, gives 0 hours and false. The int cast is only taken when the gap is
     * under one day, so it fits.
     */
    public void setVipInfo(long vip_end_time) {
        this.vip_end_time = vip_end_time;
        // 本地根据到期时间计算剩余天数和小时
        vip_end_time = this.vip_end_time;
        if (this.vip_end_time == 0) {
            vipLeft = -1;
        } else {
            long nowStapm = System.currentTimeMillis();
            vipLeft = (vip_end_time - nowStapm) / (1000 * 60 * 60 * 24);
            if (vipLeft == 0) {
                vipLeftHour = ((int) (vip_end_time - nowStapm)) / (1000 * 60 * 60);
            }
        }

        if (vipLeft >= 0) {
            isVip = true;
            if (vipLeft == 0 && vipLeftHour <= 0) {
                isVip = false;
            }
        } else {
            isVip = false;
        }
    }
}
