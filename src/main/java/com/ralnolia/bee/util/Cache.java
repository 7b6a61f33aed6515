/*
 * Holds one shared instance, created when the class loads, with two fields that stay null until
 * set: a location and a Handler.Callback. The getters and setters do no locking.
 */
package com.ralnolia.bee.util;

import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Process-wide cache: the last valid fix and the current sink of notify messages.
 */
public class Cache {

    private static final Cache cache = new Cache();

    private BDLocation location;
    private Handler.Callback callBack;

    public static Cache getCache() {
        return cache;
    }

    public BDLocation getLocation() {
        return location;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    public Handler.Callback getCallBack() {
        return callBack;
    }

    public void setCallBack(Handler.Callback callBack) {
        this.callBack = callBack;
    }
}
