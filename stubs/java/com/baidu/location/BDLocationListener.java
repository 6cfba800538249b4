// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written from this
// app's callers: receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
