/*
 * Holds one product's fields. The three constants name product type strings, though nothing in
 * this class compares product_type against them.
 */
package com.ralnolia.bee.entry;

public class ProductBean {
    public static final String TYPE_MONTH_CARD = "month_card";
    public static final String TYPE_SALE_CARD = "sale_card";
    public static final String TYPE_AGENT_CARD = "agent_card";

    public String id;
    public String product_type;
    public String device_type;
    public String description;
    public String client_description;
    public double price;
    public int day;
    public int flag;
    public double original_price;

}
