/*
 * Holds one fare template that can be serialized, with its name read and written by Gson under the
 * JSON key "templateName". Rates for overstep mileage and time sit on the template itself, and the
 * return-fee settings start at fixed defaults. A list of TimeSolt entries carries start and end
 * times, each with its own starting price and mileage. Values use boxed types, so any value not
 * yet set is null.
 */
package com.ralnolia.bee.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class ChargeMode implements Serializable {
    /**
     * Gson uses "templateName" instead of "name" for this field, so renaming the field leaves the
     * JSON key unchanged.
     */
    @SerializedName("templateName")
    String name;
    /**
     * The constructor fills this with a fresh random UUID string, and there is no setter, so two
     * templates with equal settings still differ by id.
     */
    String id;
    //超出里程
    Integer overstep_mileage;
    //超出里程单价
    Double overstep_mileage_price;
    //起步时间
    Integer initiate_time;
    //超出时间
    Integer overstep_time;
    //超出时间单价
    Double overstep_time_price;

    //返程费 模式
    //起始里程 20公里
    Integer return_fee_mileage = 20;

    //超出里程数 1公里
    Integer return_fee_overstep_mileage = 1;
    //超出里程 金额
    Double return_fee_overstep_price = 0.00;
    //时间段起步
    ArrayList<TimeSolt> timeSoltArray;

    /**
     * Only the id is set here. Field initializers run before this body, so the three return-fee
     * values already hold 20, 1 and 0.00, and all other fields are null.
     */
    public ChargeMode() {

        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();
        this.id = uniqueId;
    }

    public String getId() { return id; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getters return the boxed value as stored; assigning a null one to an int or double throws
     * NullPointerException.
     */
    public Integer getOverstep_mileage() { return overstep_mileage; }

    public void setOverstep_mileage(Integer overstep_mileage) { this.overstep_mileage = overstep_mileage; }

    public Double getOverstep_mileage_price() { return overstep_mileage_price; }

    public void setOverstep_mileage_price(Double overstep_mileage_price) { this.overstep_mileage_price = overstep_mileage_price; }

    public Integer getInitiate_time() { return initiate_time; }

    public void setInitiate_time(Integer initiate_time) { this.initiate_time = initiate_time; }

    public Integer getOverstep_time() { return overstep_time; }

    public void setOverstep_time(Integer overstep_time) { this.overstep_time = overstep_time; }

    public Double getOverstep_time_price() { return overstep_time_price; }

    public void setOverstep_time_price(Double overstep_time_price) { this.overstep_time_price = overstep_time_price; }

    /**
     * The getter and setter share the list reference itself, so a change made through either side
     * is seen by this template; the list is null until set.
     */
    public ArrayList<TimeSolt> getTimeSoltArray() { return timeSoltArray; }

    public void setTimeSoltArray(ArrayList<TimeSolt> timeSoltArray) { this.timeSoltArray = timeSoltArray; }

    public Integer getReturn_fee_mileage() { return return_fee_mileage; }

    public void setReturn_fee_mileage(Integer return_fee_mileage) { this.return_fee_mileage = return_fee_mileage; }

    public Integer getReturn_fee_overstep_mileage() { return return_fee_overstep_mileage; }

    public void setReturn_fee_overstep_mileage(Integer return_fee_overstep_mileage) { this.return_fee_overstep_mileage = return_fee_overstep_mileage; }

    public Double getReturn_fee_overstep_price() { return return_fee_overstep_price; }

    public void setReturn_fee_overstep_price(Double return_fee_overstep_price) { this.return_fee_overstep_price = return_fee_overstep_price; }

    /**
     * One starting-price band: start_time and end_time are kept as the given strings, with no
     * parsing or ordering check.
     */
    public static class TimeSolt implements Serializable {
        String start_time;
        String end_time;

        Double initiate_price;
        Integer initiate_mileage;

        public TimeSolt(String start_time, String end_time, Double initiate_price, Integer initiate_mileage) {
            this.start_time = start_time;
            this.end_time = end_time;
            this.initiate_price = initiate_price;
            this.initiate_mileage = initiate_mileage;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public Double getInitiate_price() {
            return initiate_price;
        }

        public void setInitiate_price(Double initiate_price) {
            this.initiate_price = initiate_price;
        }

        public Integer getInitiate_mileage() {
            return initiate_mileage;
        }

        public void setInitiate_mileage(Integer initiate_mileage) {
            this.initiate_mileage = initiate_mileage;
        }
    }
}
