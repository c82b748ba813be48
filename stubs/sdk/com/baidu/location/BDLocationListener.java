/*
 * Stand-in for the Baidu location SDK (com.baidu.location): who hears of a position.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
