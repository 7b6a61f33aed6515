/*
 * Serializable holder of an agent's wallet: Alipay account name and id, running amounts as
 * doubles, three long timestamps and VIP status fields. The VIP fields are plain values here, and
 * nothing in this class computes them.
 */
package com.ralnolia.bee.entry;

import java.io.Serializable;

public class AgentWalletBean implements Serializable {

    /**
     * total_amount : 200.0
     * total_taked_amount : 0.0
     * month_offer_price : 1000.0
     * allow_take_amount : 200.0
     * create_time : 1516635672282
     * update_time : 1516635672282
     * expired_time : 1516635672282
     */

    public String id;
    public String alipay_name;
    public String alipay_id;
    public double total_amount;
    public double total_taked_amount;
    public double month_offer_price;
    public double allow_take_amount;
    public long create_time;
    public long update_time;
    public long expired_time;
    public boolean isVip;
    public double vipLeft;
    public int vipLeftHour;
}
