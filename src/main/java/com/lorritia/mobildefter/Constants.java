/*
 * Holds the location update interval in minutes; 15 here is a quarter hour.
 */
package com.lorritia.mobildefter;

public class Constants {
    // 60 = 1 hour
    // 1440 = 24 hour
    public static final int LOCATION_UPDATE_MINS = 15;
}
