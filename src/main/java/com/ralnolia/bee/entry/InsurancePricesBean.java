package com.ralnolia.bee.entry;

/**
 * Field names follow the JSON keys as spelled, including estEffctiveDate and monthes.
 * insurance_url has no sample.
 */
public class InsurancePricesBean {

    /**
     * estEffctiveDate : 2017-03-25
     * company : 阳光保险
     * monthes : 3
     * orgPrice : 90.0
     * memo : 仅限4团屏车型
     * isGroupBuying : true
     * price : 90.0
     * title : 阳光保险-3个月包年族巴为年轮团购
     * times : 2000
     * product : YRTGZ03
     */

    public String estEffctiveDate;
    public String insurance_url;
    public String company;
    public int monthes;
    public double orgPrice;
    public String memo;
    public boolean isGroupBuying;
    public double price;
    public String title;
    public int times;
    public String product;
}
