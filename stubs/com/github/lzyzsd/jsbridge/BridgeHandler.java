// Stand-in for lzyzsd JsBridge (not served by any registry): a native handler the page can call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
