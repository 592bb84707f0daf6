// Stand-in for the Baidu location SDK's options (not served): holds what the app sets.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode;
    String coorType;
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** Coordinate type, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether fixes carry the address (city). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
