/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: a position.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** No address lookup here. */
    public String getAddrStr() {
        return null;
    }
}
