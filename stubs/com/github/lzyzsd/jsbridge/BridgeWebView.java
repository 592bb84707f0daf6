// Stand-in for lzyzsd JsBridge (not served by any registry). The page calls a native handler by
// loading yy://<name>?data=..&id=.. (answer: WebViewJavascriptBridge._handleResponse(id, data)); a
// native callHandler runs WebViewJavascriptBridge._callHandler(name, data, id) and the page answers
// by loading yy://return?id=..&data=..
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String SCHEME = "yy://";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private int lastCallId;

    /**
     * Unlike JsBridge's BridgeWebView, which enables JavaScript and installs its own
     * BridgeWebViewClient, this stub does neither, so the caller must.
     */
    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = String.valueOf(++lastCallId);
        callbacks.put(id, callback);
        runJs("_callHandler", name, data, id);
    }

    boolean handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String data = uri.getQueryParameter("data");
        final String id = uri.getQueryParameter("id");
        if ("return".equals(uri.getHost())) {
            CallBackFunction callback = callbacks.remove(id);
            if (callback != null) {
                callback.onCallBack(data);
            }
        } else {
            BridgeHandler handler = handlers.get(uri.getHost());
            (handler != null ? handler : defaultHandler).handler(data, new CallBackFunction() {
                @Override
                public void onCallBack(String answer) {
                    runJs("_handleResponse", id, answer);
                }
            });
        }
        return true;
    }

    private void runJs(String function, String... args) {
        StringBuilder js = new StringBuilder("javascript:WebViewJavascriptBridge.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
        }
        loadUrl(js.append(')').toString());
    }
}
