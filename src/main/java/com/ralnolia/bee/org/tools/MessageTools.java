/*
 * Singleton that fetches message-center data once when started and then about every 30 minutes on
 * its own thread, and caches the last message time and an unread count in user preferences. The
 * constructor loads both cached values; start fires an immediate GetMessageCenterAction and
 * launches the polling loop; stop ends the loop after its current sleep.
 */
package com.ralnolia.bee.org.tools;

import com.ralnolia.bee.action.GetMessageCenterAction;

/**
 * 定时器
 *
 */
public class MessageTools implements Runnable {

    private static MessageTools instance;

    public final String SP_MESSAGE_TIME = "SP_MessageTime";
    public final String SP_MESSAGE_UNREAD = "SP_MessageUnread";

    private int interval = 2 * 1000; // 2s
    private int trigger = 30 * 60 * 1000; // 30min

    /**
     * 1,800,000 ms divided by 2,000 ms gives 900 ticks.
     */
    private int max_count = trigger / interval;

    private int count;

    private String messageTime;
    private int messageUnread;

    private volatile boolean run;

    private MessageTools() {
        messageTime = Globals.getUserPreferencesStore()
                .getString(SP_MESSAGE_TIME, "");
        messageUnread = Globals.getUserPreferencesStore().getInt(
                SP_MESSAGE_UNREAD, 0);
    }

    public static MessageTools getInstance() {
        if (instance == null)
            instance = new MessageTools();
        return instance;
    }

    public void start() {
        // Guards against a second polling thread while one is running.
        if (!run) {
            new GetMessageCenterAction(null).start();// 每次启动的时候，立即获取一次
            run = true;
            new Thread(this).start();
        }
    }

    public void stop() {
        run = false;
    }

    @Override
    public void run() {
        while (run) {
            try {
                count++;
                // Fires on tick 901, about 30 minutes of 2 s sleeps; count is not reset by start,
                // so a restart continues the old countdown.
                if (count > max_count) {
                    count = 0;
                    new GetMessageCenterAction(null).start();
                }
                Thread.sleep(interval);
            } catch (Exception e) {
            }

        }
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String time) {
        messageTime = time;
        Globals.getUserPreferencesStore().edit()
                .putString(SP_MESSAGE_TIME, time).commit();
    }

    public int getUnreadMessage() {
        return messageUnread;
    }

    /**
     * Adds to the stored count instead of replacing it; 3 then 2 gives 5, saved at once.
     */
    public void setUnreadMessage(int unreadMessage) {
        messageUnread += unreadMessage;
        Globals.getUserPreferencesStore().edit()
                .putInt(SP_MESSAGE_UNREAD, messageUnread).commit();
    }
}
