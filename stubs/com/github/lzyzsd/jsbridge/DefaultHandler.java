// Stand-in for lzyzsd JsBridge (not served by any registry): answers calls to unregistered names
// with an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // JsBridge's DefaultHandler answers a fixed text; this stub answers an empty one.
            function.onCallBack("");
        }
    }
}
