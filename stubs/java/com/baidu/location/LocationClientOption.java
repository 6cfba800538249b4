// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), written from
// this app's callers: how a LocationClient asks for fixes.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    int timeOut;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;

    /** Both the GPS and the network provider are asked, the one mode there is. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The fixes come as the device gives them (WGS84 latitude and longitude) in every type. */
    public void setCoorType(String coorType) {
    }

    /** ms between fixes; below 1000 a single fix is delivered and the client stops. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** ms to wait for the first fix before a fix without coordinates is delivered; 0 waits on. */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
