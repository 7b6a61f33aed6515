/*
 * Lazily created singleton wrapping one Handler that calls back into itself. Messages carry an
 * OnUIChangeListener as obj and the id as what, and handleMessage hands the id back to that
 * listener on the handler's thread. The Handler binds to the looper of the thread that first calls
 * getInstance.
 */
package com.ralnolia.bee.org.tools;

import android.os.Handler;
import android.os.Message;

import com.ralnolia.bee.org.listener.OnUIChangeListener;

public class HandlerHelper implements Handler.Callback {

    private static HandlerHelper instance;

    private Handler handler;

    private HandlerHelper() {
        handler = new Handler(this);
    }

    public static HandlerHelper getInstance() {
        if (instance == null)
            instance = new HandlerHelper();
        return instance;
    }

    public void sendOnUiChangeEvent(final int time, final int msgid, final OnUIChangeListener onUIChangeListener) {
        Message msg = new Message();
        msg.what = msgid;
        msg.obj = onUIChangeListener;
        // A time of zero or less becomes a 1000 ms delay.
        handler.sendMessageDelayed(msg, time <= 0 ? 1000 : time);
    }

    public void actionPostDelayed(int time, Runnable r){
        handler.postDelayed(r,time);
    }

    public void sendOnUiChangeEvent(final int msgid, final OnUIChangeListener onUIChangeListener) {
        Message msg = new Message();
        msg.what = msgid;
        msg.obj = onUIChangeListener;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null && msg.obj != null) {
            OnUIChangeListener onUIChangeListener = (OnUIChangeListener) msg.obj;
            onUIChangeListener.onUiChangeFromHandle(msg.what);
        }
        // Returns true even without a listener, so every message counts as handled.
        return true;
    }
}
