/*
 * Answers Geocoder lookups during Robolectric runs from a static list of places that tests add
 * with place(), shared by every Geocoder instance, and nothing in this class removes entries.
 * isPresent always reports a geocoder. A name lookup returns every place whose name and the query
 * contain one another, cut to max. A point lookup returns only the single nearest place, or an
 * empty list when none are known.
 */
package com.ralnolia.bee;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoding provider: it knows the places a test gives it and finds them by name or
 * by the nearest point.
 */
@Implements(Geocoder.class)
public class PhoneGeocoderShadow {

    static final List<Address> places = new ArrayList<>();

    /** A place the provider knows, at WGS84 coordinates. */
    public static void place(String name, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, "北京市" + name);
        a.setLatitude(lat);
        a.setLongitude(lon);
        places.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            // Matching works both ways, so the query "北京市" plus a place name finds that place, and
            // a bare place name finds it too.
            if (name.contains(a.getFeatureName()) || a.getFeatureName().contains(name)) {
                found.add(a);
            }
        }
        // Math.min keeps the cut inside the list: with three matches and max 1 the listener gets
        // only the first added match.
        listener.onGeocode(found.subList(0, Math.min(max, found.size())));
    }

    @Implementation
    protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
        Address nearest = null;
        for (Address a : places) {
            // Distance is planar in raw degrees, which is enough to rank nearby points; on a tie
            // the place added earlier stays nearest.
            if (nearest == null || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon)
                    < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lon)) {
                nearest = a;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null) {
            found.add(nearest);
        }
        listener.onGeocode(found);
    }
}
