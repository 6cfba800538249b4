// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from this app's
// callers: one position fix. Double.MIN_VALUE stands for a coordinate that could not be found.
package com.baidu.location;

public class BDLocation {
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String addrStr;
    String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address, when the option asked for it and one was found. */
    public String getAddrStr() {
        return addrStr;
    }

    /** Where the fix lies, e.g. "在某某附近", when the option asked for it and one was found. */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
