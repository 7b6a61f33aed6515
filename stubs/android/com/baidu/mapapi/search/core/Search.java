/*
 * Stand-in for the Baidu search SDK (not served): searches hand on to Android's Geocoder.
 */
package com.baidu.mapapi.search.core;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** Runs a Geocoder look-up off the main thread and hands the result back on it. */
public final class Search {

    private Search() {
    }

    private static Geocoder geocoder() throws Exception {
        Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        return new Geocoder(app, Locale.CHINA);
    }

    /** Places matching a name, in BD09. */
    public static void byName(String name, int max, Consumer<List<PoiInfo>> done) {
        run(() -> {
            List<PoiInfo> found = new ArrayList<>();
            for (Address a : geocoder().getFromLocationName(name, max)) {
                PoiInfo p = new PoiInfo();
                p.name = a.getFeatureName() != null ? a.getFeatureName() : name;
                p.address = a.getAddressLine(0) != null ? a.getAddressLine(0) : p.name;
                p.location = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(a.getLatitude(), a.getLongitude())).convert();
                found.add(p);
            }
            return found;
        }, done);
    }

    /** The address line at a point. */
    public static void atPoint(LatLng point, Consumer<String> done) {
        run(() -> {
            List<Address> found = geocoder().getFromLocation(point.latitude, point.longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        }, done);
    }

    interface Lookup<T> {
        T get() throws Exception;
    }

    private static <T> void run(Lookup<T> lookup, Consumer<T> done) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            T result;
            try {
                result = lookup.get();
            } catch (Exception e) {
                result = null;
            }
            T r = result;
            main.post(() -> done.accept(r));
        }, "baidu-search").start();
    }
}
