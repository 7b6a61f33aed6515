/*
 * Start and end coordinates as boxed Doubles, so each may be null.
 */
package com.ralnolia.bee.entry;

import java.io.Serializable;

public class RoutePlanBean implements Serializable {

    public Double start_longitude;
    public Double start_latitude;
    public Double end_longitude;
    public Double end_latitude;
}
