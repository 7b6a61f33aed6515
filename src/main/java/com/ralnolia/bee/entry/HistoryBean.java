/*
 * Serializable record of one trip. It holds times and locations, fare-rule values as strings, and
 * wait time, amount and mileage as numbers. It also holds a track string, return-fee settings,
 * customer phone, deduction and insurance flags, with no logic.
 */
package com.ralnolia.bee.entry;

import java.io.Serializable;

public class HistoryBean implements Serializable {
    public String orderNumber;
    public boolean isBdLocation;
    public String startTime;
    public String endTime;
    public String startLocation;
    public String endLocation;
    public String initiateMileage;
    public String overstepMileage;
    public String overstepMileagePrice;
    public String floatPrice;
    public int waitTime;
    public String initiatePrice;
    public String initiateTime;
    public String overstepTime;
    public String overstepTimePrice;
    public double amount;
    public String createTime;
    public double mileage;
    public String track;
    public String returnFeeMileage;
    public String returnFeeOverstepMileage;
    public String returnFeeOverstepPrice;

    public boolean need_send;
    public String customer_phone;

    public String deduction;

    public boolean isUseInsurance;
}
