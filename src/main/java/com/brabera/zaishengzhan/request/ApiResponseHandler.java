/*
 * Turns a Volley string response into either an onSuccess call with a typed payload or an
 * onFailure call. Response bodies arrive in onResponse and pass to handleResponse. Transport
 * errors arrive in onErrorResponse. Both paths end in onFailure, which by default switches the
 * owning BaseActivityNew's loading pager to its error state and dismisses its progress dialog. The
 * payload type is read at run time from the subclass's generic superclass and handed to Gson. A
 * subclass whose direct superclass carries no type argument gets the raw string instead.
 */
package com.brabera.zaishengzhan.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.BaseActivityNew;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络回调，基类
 * 请求错误：onFailure()
 * 请求成功： onSuccess()
 * 继承该类，并重写请求成功的方法，对返回数据进行解析
 * 请求失败，只要在该方法里显示错误即可，不用特别对待,
 * 如果想要对请求失败对应自己的操作则重写onFailure方法
 */
public abstract class ApiResponseHandler<T> implements Response.ErrorListener, Response.Listener {
    /**
     * Used for the toast, the relogin navigation and the activity UI reset; onFailure skips its
     * work entirely when this is null.
     */
    private Context context;

    public ApiResponseHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Reads the type argument of the direct superclass, e.g. an anonymous new
     * ApiResponseHandler<Order>(ctx){...} yields Order. A non-parameterized superclass falls back
     * to String, so the obj field is then passed through unparsed.
     */
    private Type getResponseType() {
        Type superclass = getClass().getGenericSuperclass();
        Type type = null;
        if (superclass instanceof ParameterizedType) {
            Type[] parameters = ((ParameterizedType) superclass).getActualTypeArguments();
            type = parameters[0];
        }
        if (type == null) {
            type = String.class;
        }
        return type;
    }

    /**
     * 网络或解析失败
     */
    public void onFailure(int statusCode, String headers, String responString, Throwable throwable) {
        if (null != context) {
            DebugLog.logDebug("MyHttpHandler", "error = " + responString);
            if (context instanceof BaseActivityNew) {
                BaseActivityNew activity = (BaseActivityNew) context;
                activity.loadingPager.setState(LoadingPager.LoadingState.ERROR);
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * 网络请求及解析成功
     */
    public abstract void onSuccess(T t);

    public void handleResponse(String data) {
        try {
            DebugLog.logError("MyHttpHandler", "responseString = " + data);
            // A body that is not JSON, or that lacks a boolean success field, throws JSONException
            // and ends in onFailure(0, null, "", e).
            JSONObject object = new JSONObject(data);
            boolean success = object.getBoolean("success");
            //请求成功且包含有对象
            if (success && object.has("obj")) {
                String responseStr = object.getString("obj");
                T response = (T) responseStr;

                Gson gson = new Gson();
                Type type = getResponseType();
                // String and Object targets skip Gson: the raw obj text is handed on, and an empty
                // string is turned into null.
                if (type == String.class || type == Object.class) {
                    response = TextUtils.isEmpty(responseStr) ? null : (T) responseStr;
                } else {
                    // Every other type goes through Gson; a Gson parse error is caught by the
                    // generic Exception handler below.
                    if (responseStr.equals("")) response = null;
                    else response = gson.fromJson(responseStr, type);
                }
                onSuccess(response);
            }
            //请求成功且包含消息
            else if (success && object.has("msg")) {
                // The msg text is passed to onSuccess as-is, without Gson, whatever T is.
                String responseStr = object.getString("msg");
                T response = (T) responseStr;
                onSuccess(response);
            }
            //否则，则失败
            else {
                // Reached when success is false, or when it is true with neither obj nor msg; a
                // missing errorCode or msg throws JSONException, skipping both the toast and the
                // relogin.
                int errorCode = object.getInt("errorCode");
                String msg = object.getString("msg");
                //token过期
                if (errorCode == 401) {
                    AppNavigator.relogin(context);
                } else {
                    ToastUtils.showToast(context, msg);
                }
                // Runs after the relogin or toast in both branches, with the server code (e.g.
                // 401) as statusCode.
                onFailure(errorCode, null, msg, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(0, null, "", e);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(0, null, "", e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // A timeout is recognised by comparing the error's string form with the class name.
            // Any other error passes its message, which may be null.
            if (error.toString().equals("com.android.volley.TimeoutError")) {
                onFailure(0, null, "请求超时", null);
            } else
                onFailure(0, null, error.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(0, null, e.getMessage(), e);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Volley hands the body over as Object; it is treated as a String here.
        handleResponse((String) response);
    }
}
