/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served): the options
 * LocationClient reads are the scan span and the coordinate type.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;
    String coorType = "gcj02";
    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setLocationMode(LocationMode mode) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setProdName(String name) { }
    public void setOpenGps(boolean open) { }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
