// Stand-in for the Baidu location SDK's BDLocation (obfuscated, not served): one location fix.
package com.baidu.location;

public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    /** The city name (getCity in the unobfuscated SDK); null when unknown. */
    public String j() {
        return city;
    }
}
