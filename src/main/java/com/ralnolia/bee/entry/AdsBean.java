/*
 * Ad list plus an autoShow flag; the list stays null until assigned.
 */
package com.ralnolia.bee.entry;

import java.util.List;

public class AdsBean {
    /**
     * autoShow : true
     */

    public boolean autoShow;
    public List<AdBean> ads;
}
