/*
 * Works out the id once per process in init and stores it, so later launches read the stored value
 * first and the id stays the same even if its source would now give another. getInstance returns
 * null until init has run.
 */
package com.ralnolia.bee.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id of this install: from ANDROID_ID, else random; kept in preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static DeviceUuidFactory instance;
    private UUID uuid;

    private DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            uuid = UUID.fromString(id);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            // nameUUIDFromBytes makes a version-3 UUID, so the same ANDROID_ID always maps to the
            // same id.
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
        } else {
            uuid = UUID.randomUUID();
        }
        // commit writes synchronously, so the id is on disk before the constructor returns.
        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DeviceUuidFactory(context);
        }
    }

    public static DeviceUuidFactory getInstance() {
        return instance;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
