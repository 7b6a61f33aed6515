/*
 * Message-handling contract with separate entry points for general, UI, notify and common
 * messages.
 */
package com.ralnolia.bee.util;

import android.os.Message;

public interface HandlerInterface {

    boolean handleMessage(Message msg);
    boolean handleUIMessage(Message msg);
    boolean handleNotifyMessage(Message msg);
    void handleCommonMsg(Message msg);
}
