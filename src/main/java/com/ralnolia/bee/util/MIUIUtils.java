/*
 * Reads two system properties by reflection on the hidden SystemProperties class. Either one being
 * non-empty counts as MIUI, and any reflection failure counts as not MIUI.
 */
package com.ralnolia.bee.util;

import java.lang.reflect.Method;

/**
 * Whether this is Xiaomi's MIUI (it sets ro.miui.ui.version.*).
 */
public class MIUIUtils {

    public static boolean isMIUI() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            String code = (String) get.invoke(null, "ro.miui.ui.version.code", "");
            String name = (String) get.invoke(null, "ro.miui.ui.version.name", "");
            return !code.isEmpty() || !name.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
