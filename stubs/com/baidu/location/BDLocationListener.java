// Stand-in for the Baidu location SDK's listener (not served): onReceiveLocation receives a fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
