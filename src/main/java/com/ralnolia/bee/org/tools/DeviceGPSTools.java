/*
 * A lazily created singleton that wraps the system LocationManager. start registers for GPS fixes
 * (every 2000 ms or 10 m) and for GPS status events, and passes fixes and provider on/off changes
 * to one OnLocationListener. stop removes the location updates and drops that listener. Satellite
 * status events refresh a count of satellites with a non-zero signal-to-noise ratio, which
 * getGPScount returns. initReceiver and removeReceiver separately manage a broadcast receiver that
 * reports the GPS enabled state to a GPSStatusListener.
 */
package com.ralnolia.bee.org.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.ralnolia.bee.org.listener.OnLocationListener;
import com.ralnolia.bee.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceGPSTools implements
        android.location.LocationListener {

    /**
     * The first caller's Context supplies the LocationManager; Contexts passed on later calls are
     * ignored.
     */
    private static DeviceGPSTools instance;
    private LocationManager locationManager;
    /**
     * Minimum metres between fixes given to requestLocationUpdates; being public static, a change
     * applies only from the next start.
     */
    public static float intervalDistance = 10;
    public static float minDistance = 20;
    private int intervalTime = 2000;
    private OnLocationListener listener;
    private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
    /**
     * Number of satellites with signal in the latest status event, 0 until one arrives.
     */
    private int count = 0;


    private DeviceGPSTools(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static DeviceGPSTools getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceGPSTools(context);
        }
        return instance;
    }

    public void start(OnLocationListener action) {
        // Replaces any previous listener, so only the latest caller receives fixes.
        listener = action;
        if (locationManager != null) {
            try {
            	// Missing location permission raises SecurityException, which is logged, so start
            	// returns normally without updates.
            	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalTime,
            			intervalDistance, this);
            } catch (SecurityException e) {
            	e.printStackTrace();
            }
        }
        if(locationManager != null){
        	try {
        		locationManager.addGpsStatusListener(statusListener);
        	} catch (SecurityException e) {
        		e.printStackTrace();
        	}
        }
    }



    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            try {
                // Passing null makes the framework allocate a fresh GpsStatus for each event.
                final GpsStatus status = locationManager.getGpsStatus(null);
                updateGpsStatus(event, status);

            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    };

    boolean inProgress = false;
    private synchronized void updateGpsStatus(int event, GpsStatus status) {
        // Only satellite-status events change the count; start, stop and first-fix events are
        // ignored.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (inProgress) {
                return;
            }

            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> it = status.getSatellites().iterator();
            // The list and count restart on each event, so they describe only the latest snapshot.
            numSatelliteList.clear();
            count = 0;

            // count only satellites with a signal
            while (it.hasNext() && count <= maxSatellites) {
                GpsSatellite s = it.next();

                // A satellite with zero SNR is visible but has no usable signal. Example: 8
                // satellites reported, 3 with SNR 0, gives count 5.
                if (s.getSnr() != 0) {

                    numSatelliteList.add(s);
                    count++;
                }
            }

            inProgress = false;
        }
    }

    public int getGPScount() {
        return count;
    }


    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // With the listener cleared, fixes and provider on/off events are no longer forwarded.
        listener = null;
    }


    public boolean isGPSEnabled() {

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    	// Enable and disable are mapped to LocationProvider.AVAILABLE and OUT_OF_SERVICE for
    	// onStatusChange.
    	if (listener != null) {
    		listener.onStatusChange(provider, LocationProvider.AVAILABLE);
		}
    	LogUtil.e("MX", "Ralnolia onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
    	if (listener != null) {
    		listener.onStatusChange(provider, LocationProvider.OUT_OF_SERVICE);
		}
    	LogUtil.e("MX", "Ralnolia onProviderDisabled");
    }
    
    private String GPS_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION;
    private Receiver receiver;
    private GPSStatusListener mGPSStatusListener;
    
    public void initReceiver(Context c, GPSStatusListener l) {
		// PROVIDERS_CHANGED_ACTION fires when any location provider is switched on or off; the
		// receiver then reports the GPS provider's state only.
		IntentFilter f = new IntentFilter();
		f.addAction(GPS_ACTION);
		receiver = new Receiver();
		c.registerReceiver(receiver, f);
		mGPSStatusListener = l;
	}

	public void removeReceiver(Context c) {
		if (receiver != null) {
			// IllegalArgumentException means the receiver was not registered with this Context; it
			// is swallowed and the field is kept.
			try {
				c.unregisterReceiver(receiver);
				receiver = null;
			} catch (IllegalArgumentException e) {

			}
		}
	}

	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().matches(GPS_ACTION)) {
				if (mGPSStatusListener != null) {
					// isGPSEnabled is queried at delivery time, so the listener gets the state
					// after the change.
					mGPSStatusListener.statusChange(isGPSEnabled());
				}
			}
		}
	}
	
	/**
	 * Given true when the GPS provider is enabled after a provider-change broadcast.
	 */
	public interface GPSStatusListener {

		public void statusChange(boolean isEnable);
	}

}
