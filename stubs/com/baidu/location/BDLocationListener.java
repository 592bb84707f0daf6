// Stand-in for the Baidu location SDK's listener (obfuscated, not served): a(...) receives a fix.
package com.baidu.location;

public interface BDLocationListener {
    void a(BDLocation location);
}
