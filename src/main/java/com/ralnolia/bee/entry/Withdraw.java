/*
 * Holds type, date and money as private Strings; it declares no methods.
 */
package com.ralnolia.bee.entry;

public class Withdraw {
    private String type;
    private String date;
    private String money;
}
