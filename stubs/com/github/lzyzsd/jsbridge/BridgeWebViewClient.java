// Stand-in for lzyzsd JsBridge (not served by any registry): takes the page's yy:// bridge URLs to
// the BridgeWebView and lets every other URL through.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * JsBridge's client also loads its bridge script when a page finishes loading; this one injects
 * nothing.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /** True only for a bridge URL, which has then been handled. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webView.handleBridgeUrl(url);
    }
}
