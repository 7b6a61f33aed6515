/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one fix with the
 * fields this app reads. LocationClient fills it from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {

    /** GPS fix */
    public static final int TypeGpsLocation = 61;

    private double latitude;
    private double longitude;
    private float speed;
    private boolean hasSpeed;
    private float radius;
    private float direction;
    private double altitude;
    private int locType = TypeGpsLocation;
    private int satelliteNumber;
    private int operators;
    private String time;
    private String city;
    private String cityCode;
    private String addrStr;
    private String locationDescribe;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        speed = other.speed;
        hasSpeed = other.hasSpeed;
        radius = other.radius;
        direction = other.direction;
        altitude = other.altitude;
        locType = other.locType;
        satelliteNumber = other.satelliteNumber;
        operators = other.operators;
        time = other.time;
        city = other.city;
        cityCode = other.cityCode;
        addrStr = other.addrStr;
        locationDescribe = other.locationDescribe;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; hasSpeed = true; }
    public boolean hasSpeed() { return hasSpeed; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }
    public int getOperators() { return operators; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String locationDescribe) { this.locationDescribe = locationDescribe; }
}
