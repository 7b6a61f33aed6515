/*
 * Stores one boolean per message id in the "messages" preferences, under the read_ and delete_
 * prefixes. A flag is only ever set to true, and unknown ids read as false. Writes use commit, so
 * they finish before the method returns.
 */
package com.ralnolia.bee.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnolia.bee.ApplicationGate;

/**
 * Local read and deleted flags of the server's messages, by message id.
 */
public class MessageTools {

    private static SharedPreferences store() {
        return ApplicationGate.getApplication().getSharedPreferences("messages", Context.MODE_PRIVATE);
    }

    public static boolean isMessageRead(String id) {
        return store().getBoolean("read_" + id, false);
    }

    public static boolean isMessageDelete(String id) {
        return store().getBoolean("delete_" + id, false);
    }

    public static void setMessageRead(String id) {
        store().edit().putBoolean("read_" + id, true).commit();
    }

    public static void setMessageDelete(String id) {
        store().edit().putBoolean("delete_" + id, true).commit();
    }
}
