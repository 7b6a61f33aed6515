/*
 * Computes distances between coordinates, either with Android's Location.distanceBetween, which
 * yields meters, or with the map SDK's DistanceUtil, and sums them along lists of points.
 */
package com.ralnolia.bee.util;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class Distance {

    /**
     * 获取两点之间的距离
     *
     * @param b
     * @param e
     * @return
     */
    public static double getDistance(LatLng b, LatLng e) {
        // distanceBetween writes the distance into results[0] as a float. It is widened to double
        // on return.
        float[] results = new float[1];
        Location.distanceBetween(b.latitude, b.longitude, e.latitude, e.longitude, results);
        return results[0];
    }

    /**
     * 获取两点之间的距离
     */
    public static double getDistance(double ax, double ay, double ex, double ey) {
        // The arguments go in order as start latitude, start longitude, end latitude and end
        // longitude.
        float[] results = new float[1];
        Location.distanceBetween(ax, ay, ex, ey, results);
        return results[0];
    }

    /**
     * 获取所有路线的距离
     *
     * @return
     */
    public static double distance4line(List<LatLng> line) {
        double sum = 0;
        // Sums each pair of consecutive points. A list with zero or one point returns 0.
        for (int i = 1; i < line.size(); i++) {
            LatLng b = line.get(i - 1);
            LatLng e = line.get(i);
            sum += getDistance(b, e);
        }
        return sum;
    }


    /**
     * Same summing as distance4line, but each segment uses DistanceUtil instead of
     * Location.distanceBetween.
     */
    public static double lineDistance(List<LatLng> line) {
        double sum = 0;
        for (int i = 1; i < line.size(); i++) {
            LatLng b = line.get(i - 1);
            LatLng e = line.get(i);
            sum += DistanceUtil.getDistance(b, e);
        }
        return sum;
    }


    /**
     * BDLocation求 两点间距离
     *
     * @param b
     * @param e
     * @return
     */
    public static double bdDistance(BDLocation b, BDLocation e) {
        LatLng s = new LatLng(b.getLatitude(), b.getLongitude());
        LatLng end = new LatLng(e.getLatitude(), e.getLongitude());
        double sum = DistanceUtil.getDistance(s, end);
        return sum;
    }

    public static void main(String[] args) {

        double x =  114.403616;
        double y =  30.485833;

        double x2 = 114.409729;
        double y2 = 30.485713;

        // The y values are passed first, so they act as the latitudes.
        double dis = getDistance(y,x,y2,x2);
        System.out.println("dis = " + dis);



    }

}
