/*
 * Holds one VIP price entry: price, product code and month count.
 */
package com.ralnolia.bee.entry;

public class VipPricesBean {

    /**
     * price : 37.0
     * product : YearRent
     * monthes : 1
     */

    public double price;
    public String product;
    public int monthes;
}
