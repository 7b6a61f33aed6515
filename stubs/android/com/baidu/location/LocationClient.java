/*
 * Stand-in for the Baidu location SDK's LocationClient (a device; the SDK is not served): it hands
 * on the fixes of Android's LocationManager (GPS provider) as BDLocations, every scan span, in
 * BD09 when the option asks for "bd09ll". Robolectric's LocationManager is fed by the start or a
 * test, as a phone's GPS would be.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            // Asks for GPS fixes at the scan span, so the default span of 0 hands on every fix;
            // the real client locates only once when the span is under 1000 ms, and it also uses
            // network positioning.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            started = false;
        }
    }

    /** Hands on the last known fix at once, if there is one. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            deliver(last);
        }
    }

    public void stop() {
        manager.removeUpdates(gps);
        started = false;
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation();
        double lat = fix.getLatitude();
        double lon = fix.getLongitude();
        // Only bd09ll is converted, so under the default gcj02 the raw GPS coordinates pass
        // through unchanged; the real client would return GCJ-02 coordinates.
        if ("bd09ll".equals(option.coorType)) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(lat, lon)).convert();
            lat = bd.latitude;
            lon = bd.longitude;
        }
        location.setLatitude(lat);
        location.setLongitude(lon);
        if (fix.hasSpeed()) {
            location.setSpeed(fix.getSpeed() * 3.6f); // km/h
        }
        location.setRadius(fix.getAccuracy());
        location.setDirection(fix.getBearing());
        location.setAltitude(fix.getAltitude());
        location.setLocType(BDLocation.TypeGpsLocation);
        if (fix.getExtras() != null) {
            location.setSatelliteNumber(fix.getExtras().getInt("satellites"));
        }
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime())));
        if (option.needAddress) {
            address(fix, location);
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private void address(Location fix, BDLocation location) {
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                location.setCity(a.getLocality());
                location.setCityCode(a.getPostalCode());
                location.setAddrStr(a.getAddressLine(0));
                location.setLocationDescribe(a.getFeatureName());
            }
        } catch (Exception e) {
            // no address for this fix
        }
    }
}
