/*
 * Holds one shared action string constant, ACTION_START_LOCSERVICE, for reuse.
 */
package com.ralnolia.bee.util;

public class Constant {
	public static final String ACTION_START_LOCSERVICE = "com.example.driver.START_LOCSERVICE";
}
