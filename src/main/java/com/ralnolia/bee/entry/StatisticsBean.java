package com.ralnolia.bee.entry;

/**
 * Per the samples, each field holds display text with its label, not a bare number.
 */
public class StatisticsBean {

    /**
     * total_of_times : 调用总次数: 150
     * total_of_amount : 总花费： 1100.8001
     * month_of_amount : 月花费： 0.0
     * month_of_times : 月调用次数: 0
     * day_of_times : 每日调用次数: 0
     * day_of_amount : 每日花费： 0.0
     */

    public String total_of_times;
    public String total_of_amount;
    public String month_of_amount;
    public String month_of_times;
    public String day_of_times;
    public String day_of_amount;
}
