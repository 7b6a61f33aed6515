/*
 * Pairs an order id with an order info string, nothing more.
 */
package com.ralnolia.bee.entry;

public class OrderInfoBean {

    public String orderInfo;
    public String orderId;

}
