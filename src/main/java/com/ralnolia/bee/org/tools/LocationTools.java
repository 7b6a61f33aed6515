/*
 * Lazily created singleton holding one Baidu LocationClient, built on the first start1 and reused
 * afterwards. start1 asks for high-accuracy, GPS-enabled, uncached fixes with address info in
 * bd09ll coordinates every 3000 ms, registers the listener and starts the client. stop1
 * unregisters that listener and stops the client, and does nothing if start1 never ran.
 */
package com.ralnolia.bee.org.tools;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationTools {
    private static LocationTools instance;

    private LocationClient locationClient;

    private LocationTools() {

    }

    public static LocationTools getInstance() {
        if (instance == null)
            instance = new LocationTools();
        return instance;
    }

    public void start1(Context applicationContext, BDLocationListener locationListener) {
        // Only the first call's context is used; later ones are ignored.
        if (locationClient == null)
            locationClient = new LocationClient(applicationContext);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");// 设置返回值的坐标类型。
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setProdName("mayi");// 设置产品线名称。
        option.disableCache(true);// 禁止启用缓存定位
        option.setScanSpan(3000);// 设置发起定位请求的间隔时间为ms

        locationClient.setLocOption(option);
        // A null listener still starts the client, reporting to listeners registered earlier.
        if (locationListener != null)
            locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    public void stop1(BDLocationListener locationListener) {
        if (locationClient != null) {
            if (locationListener != null)
                locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }
}
