/*
 * Keeps one instance with a list of observers and one connectivity broadcast receiver. initialized
 * registers the receiver on the application context. On each connectivity broadcast, the receiver
 * reads the active network and the intent's other-network extra, then calls every observer with
 * whether the active network is connected. Observers get no calls until initialized has run.
 */
package com.ralnolia.bee.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for connectivity changes and tells the registered observers.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private final List<NetworkObserver> observers = new ArrayList<NetworkObserver>();
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo current = cm.getActiveNetworkInfo();
            NetworkInfo other = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            boolean connected = current != null && current.isConnected();
            // Iterates over a copy, so an observer may register or unregister observers during the
            // callback without a ConcurrentModificationException.
            for (NetworkObserver observer : new ArrayList<NetworkObserver>(observers)) {
                observer.onNetworkStateChanged(connected, current, other);
            }
        }
    };

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void initialized(Context context) {
        Context app = context.getApplicationContext();
        // Registers once per application context; repeated calls with the same context add no
        // second receiver.
        if (this.context != app) {
            this.context = app;
            app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void registerNetworkObserver(NetworkObserver observer) {
        // Duplicates, judged by equals, are ignored, so no observer is called twice for one
        // change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterNetworkObserver(NetworkObserver observer) {
        observers.remove(observer);
    }
}
