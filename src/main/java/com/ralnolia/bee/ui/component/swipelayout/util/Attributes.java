/*
 * Holds the swipe layout Mode enum, with Single and Multiple values.
 */
package com.ralnolia.bee.ui.component.swipelayout.util;

public class Attributes {
    public static enum Mode {
        Single, Multiple
    }
}
