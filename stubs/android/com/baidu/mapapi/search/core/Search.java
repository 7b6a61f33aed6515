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
        lookup(geocoder -> geocoder.getFromLocationName(name, max, found(name, done)), done);
    }

    /** The address line at a point. */
    public static void atPoint(LatLng point, Consumer<String> done) {
        lookup(geocoder -> geocoder.getFromLocation(point.latitude, point.longitude, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                deliver(done, found.isEmpty() ? null : found.get(0).getAddressLine(0));
            }

            @Override
            public void onError(String message) {
                deliver(done, null);
            }
        }), done);
    }

    private static Geocoder.GeocodeListener found(String name, Consumer<List<PoiInfo>> done) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<PoiInfo> found = new ArrayList<>();
                for (Address a : addresses) {
                    PoiInfo p = new PoiInfo();
                    p.name = a.getFeatureName() != null ? a.getFeatureName() : name;
                    p.address = a.getAddressLine(0) != null ? a.getAddressLine(0) : p.name;
                    p.location = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                            .coord(new LatLng(a.getLatitude(), a.getLongitude())).convert();
                    found.add(p);
                }
                deliver(done, found);
            }

            @Override
            public void onError(String message) {
                deliver(done, null);
            }
        };
    }

    interface Lookup {
        void start(Geocoder geocoder) throws Exception;
    }

    private static <T> void lookup(Lookup lookup, Consumer<T> done) {
        try {
            lookup.start(geocoder());
        } catch (Exception e) {
            deliver(done, null);
        }
    }

    /** Results come back on the main thread, as the SDK's do. */
    private static <T> void deliver(Consumer<T> done, T result) {
        new Handler(Looper.getMainLooper()).post(() -> done.accept(result));
    }
}
