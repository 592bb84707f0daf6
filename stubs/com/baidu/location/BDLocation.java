// Stand-in for the Baidu location SDK's BDLocation (not served): one location fix.
package com.baidu.location;

public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    /** The city name; null when unknown. */
    public String getCity() {
        return city;
    }
}
