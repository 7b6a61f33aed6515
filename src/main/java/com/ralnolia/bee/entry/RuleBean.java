/*
 * Holds one fare rule as data. start_time and end_time are strings, while every price, mileage and
 * time value is a double, so counts such as initiate_mileage can hold fractions. Nothing in the
 * class validates or uses the values except toString.
 */
package com.ralnolia.bee.entry;

public class RuleBean {

    /**
     * start_time : 0
     * initiate_price : 8.0
     * return_fee_mileage : 10
     * return_fee_overstep_price : 8.0
     * initiate_mileage : 3
     * overstep_mileage_price : 2.0
     * return_fee_overstep_mileage : 1
     * overstep_time_price : 0.5
     * overstep_time : 0
     * overstep_mileage : 0
     * initiate_time : 0
     * end_time : 0
     */

    public String start_time;
    public double initiate_price;
    public double return_fee_mileage;
    public double return_fee_overstep_price;
    public double initiate_mileage;
    public double overstep_mileage_price;
    public double return_fee_overstep_mileage;
    public double overstep_time_price;
    public double overstep_time;
    public double overstep_mileage;
    public double initiate_time;
    public String end_time;
    public double float_price;

    /**
     * Lists the fields in a fixed order that differs from declaration, with the two times in
     * single quotes and float_price placed after initiate_price. For example, the output begins
     * RuleBean{start_time='0', end_time='0', initiate_price=8.0, float_price=0.0.
     */
    @Override
    public String toString() {
        return "RuleBean{" +
                "start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", initiate_price=" + initiate_price +
                ", float_price=" + float_price +
                ", initiate_mileage=" + initiate_mileage +
                ", overstep_mileage=" + overstep_mileage +
                ", overstep_mileage_price=" + overstep_mileage_price +
                ", initiate_time=" + initiate_time +
                ", overstep_time=" + overstep_time +
                ", overstep_time_price=" + overstep_time_price +
                ", return_fee_mileage=" + return_fee_mileage +
                ", return_fee_overstep_mileage=" + return_fee_overstep_mileage +
                ", return_fee_overstep_price=" + return_fee_overstep_price +
                '}';
    }
}
