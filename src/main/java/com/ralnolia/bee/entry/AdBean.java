/*
 * Plain holder for one ad: a title, an image URL and two jump targets.
 */
package com.ralnolia.bee.entry;

public class AdBean {
    /**
     * title : 新春购鸡贺利是，1块鸡。
     * jumpActivity : com.ralnolia.bee.ui.activities.MainActivity
     */

    public String title;
    public String jumpActivity;
    public String imgUrl;
    public String jumpViewiOS;
}
