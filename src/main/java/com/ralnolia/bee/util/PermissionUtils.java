/*
 * Holds one instance that asks for four permissions (fine and coarse location, camera, and
 * external storage) and keeps one pending callback per activity. requestToUserPermission answers
 * at once when nothing is missing or the platform is older than Android 6.0. Otherwise it requests
 * only the missing permissions and waits for onRequestPermissionsResult, which removes the
 * callback and reports a count.
 */
package com.ralnolia.bee.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the runtime permissions the app needs. BaseActivity hands the answers back through
 * onRequestPermissionsResult; the callback then gets the number of permissions granted.
 */
public class PermissionUtils {

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static PermissionUtils instance;
    /**
     * One entry per activity; a second request from the same activity before its result arrives
     * replaces the first callback.
     */
    private final Map<Activity, IPermissionsCallback> pending = new HashMap<Activity, IPermissionsCallback>();

    public static synchronized PermissionUtils getPermissionUtils() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /**
     * @param requestCode the request code of the permission request
     */
    public void requestToUserPermission(int requestCode, Activity activity, IPermissionsCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Reports all four permissions as granted.
            callback.onResult(PERMISSIONS.length);
            return;
        }
        pending.put(activity, callback);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        IPermissionsCallback callback = pending.remove(activity);
        if (callback == null) {
            return;
        }
        int granted = 0;
        // The count re-checks all four permissions rather than reading grantResults, so
        // permissions granted earlier count too. For example, if both location permissions were
        // already held and only the camera is granted now, the callback gets 3.
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted++;
            }
        }
        callback.onResult(granted);
    }

    public boolean checkLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Forgets a request still open for this activity.
     */
    public void dismissDialog(Activity activity) {
        // After this, a result arriving for the activity finds no callback and is ignored.
        pending.remove(activity);
    }
}
