/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the request's options. Only whether
 * GPS may be used matters to the stand-in's client; the rest are taken and not used.
 */
package com.baidu.location;

public class LocationClientOption {

    public static final int NetWorkFirst = 2;

    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPoiNumber(int number) {
    }

    public void setPoiDistance(float distance) {
    }

    public void setScanSpan(int span) {
    }

    public void setPoiExtraInfo(boolean extraInfo) {
    }
}
