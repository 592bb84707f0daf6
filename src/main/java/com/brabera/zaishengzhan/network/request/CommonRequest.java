/*
 * Volley string request that sends a GET when built without parameters and a form-encoded POST
 * when given a parameter map.
 */
package com.brabera.zaishengzhan.network.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.brabera.zaishengzhan.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class CommonRequest extends StringRequest {
    private HashMap<String, String> params = new HashMap<String, String>();
    protected RetryPolicy retryPolicy;
    /**
     * Applied only by the POST constructor; GET requests keep Volley's default retry policy.
     */
    protected int timeoutMs = 10000;

    public CommonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DebugLog.logDebug("CommonRequest", "url = " + url);
    }

    public CommonRequest(String url, Response.Listener<String> listener, Map<String, String> aParams, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        DebugLog.logError("CommonRequest", "url = " + url);
        DebugLog.logError("CommonRequest", "aParams = " + aParams);

        // 10-second timeout, zero retries, backoff multiplier 1.0, so a POST is sent once and not
        // resent after a timeout.
        retryPolicy = new DefaultRetryPolicy(timeoutMs, 0, 1.0f);
        setRetryPolicy(retryPolicy);
        // putAll throws NullPointerException if aParams is null; entries are copied, so later
        // changes to the caller's map are not sent.
        params.putAll(aParams);
    }

    /**
     * Volley reads this map when it builds the POST body and encodes it as form data.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
