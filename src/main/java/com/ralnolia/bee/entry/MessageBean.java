/*
 * Serializable message record; time is a String and isRead is an int, not a boolean.
 */
package com.ralnolia.bee.entry;

import java.io.Serializable;

public class MessageBean implements Serializable {
    public String Id;
    public String category;
    public String time;
    public String title;
    public String content;
    public String type;
    public int isRead;
}
