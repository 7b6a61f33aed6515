/*
 * Receives the message id handed back from a handler; nothing in this interface uses the boolean
 * result.
 */
package com.ralnolia.bee.org.listener;

public interface OnUIChangeListener {

    boolean onUiChangeFromHandle(int msgid);
}
