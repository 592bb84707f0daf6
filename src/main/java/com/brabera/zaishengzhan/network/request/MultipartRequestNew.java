/*
 * Volley request that posts a multipart body built with Apache's MultipartEntity: form fields as
 * UTF-8 string parts, then each image byte array as a JPEG part. The entity is filled inside the
 * constructor, so entries put into the caller's map or list afterwards are not sent. getBody
 * serializes that entity into bytes and getBodyContentType supplies its content type with
 * boundary. The response is decoded as a string using the charset from its headers and handed to
 * the listener.
 */
package com.brabera.zaishengzhan.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brabera.zaishengzhan.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequestNew extends Request<String> {
    private List<File> files;
    private Response.Listener<String> listener;
    private String partName;
    /**
     * One entity shared by both build paths and by getBody and getBodyContentType; every part
     * added here ends up in the posted body.
     */
    private MultipartEntity multipartEntity = new MultipartEntity();
    private Map<String, String> formParams;
    private List<byte[]> imageBytes;
    protected int timeoutMs = 6000;

    /**
     * Image parts are named by index prefixed to aPartName: with aPartName "img" and three images,
     * the parts are 0img, 1img and 2img. aParams may be null.
     */
    public MultipartRequestNew(String url, Response.Listener<String> aListener, Response.ErrorListener errorListener,String aPartName, ArrayList<byte[]> aImageBytes, Map<String, String> aParams) {
        super(Method.POST, url, errorListener);
        this.partName = aPartName;
        this.listener = aListener;
        this.imageBytes = aImageBytes;
        this.formParams = aParams;
        DebugLog.logDebug("MultipartRequestNew", "url = " + url);
        DebugLog.logDebug("MultipartRequestNew", "aParams = " + aParams);
        // Must run after the fields are assigned, because buildEntity reads formParams and
        // imageBytes.
        buildEntity();
    }

    /**
     * The flag samePartName is passed to buildEntity(boolean) and picks how the image parts are
     * named.
     */
    public MultipartRequestNew(String url, Response.Listener<String> aListener, Response.ErrorListener errorListener,String aPartName, ArrayList<byte[]> aImageBytes, Map<String, String> aParams,boolean samePartName) {
        super(Method.POST, url, errorListener);
        this.partName = aPartName;
        this.listener = aListener;
        this.imageBytes = aImageBytes;
        this.formParams = aParams;
        DebugLog.logDebug("MultipartRequestNew", "url = " + url);
        DebugLog.logDebug("MultipartRequestNew", "aParams = " + aParams);
        // With samePartName true every image is sent under aPartName itself; false gives the
        // indexed names used by the other constructor.
        buildEntity(samePartName);
    }

    private void buildEntity() {
        try {
            // A null or empty map adds no form parts.
            if(formParams != null && formParams.size() > 0){
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    // Each value becomes a UTF-8 StringBody; parts follow the map's iteration
                    // order, which for a HashMap is not insertion order.
                    multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(),Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The exception ends the loop, so fields after the failing one are skipped, while
            // image parts are still added below.
            DebugLog.logError("MultipartRequestNew", "UnsupportedEncodingException");
        }

        if(files != null && files.size() > 0){
            for (File file : files) {
                multipartEntity.addPart(partName, new FileBody(file));
            }
            long l = multipartEntity.getContentLength();
            DebugLog.logInfo("MultipartRequestNew", files.size() + "个，长度：" + l);
        }

        if(imageBytes != null && imageBytes.size() > 0){
            for (int i = 0; i < imageBytes.size(); i++) {
                // File name is the index plus a fixed suffix, so index 1 gives 1defut_name.jpg;
                // the MIME type is image/jpeg whatever the bytes hold.
                ByteArrayBody fileBody = new ByteArrayBody(imageBytes.get(i), "image/jpeg", i + "defut_name" + ".jpg");
                // The index prefix keeps part names distinct when several images are sent.
                multipartEntity.addPart(i + partName, fileBody);
            }
            // Length is read only for the log line.
            long l = multipartEntity.getContentLength();
            DebugLog.logInfo("MultipartRequestNew", imageBytes.size() + "个，长度：" + l);
        }
    }

    //有些图片可能不需要分割
    private void buildEntity(boolean samePartName) {
        try {
            if(formParams != null && formParams.size() > 0){
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(),Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.logError("MultipartRequestNew", "UnsupportedEncodingException");
        }

        if(files != null && files.size() > 0){
            for (File file : files) {
                multipartEntity.addPart(partName, new FileBody(file));
            }
            long l = multipartEntity.getContentLength();
            DebugLog.logInfo("MultipartRequestNew", files.size() + "个，长度：" + l);
        }

        if(imageBytes != null && imageBytes.size() > 0){
            for (int j = 0; j < imageBytes.size(); j++) {
                ByteArrayBody fileBody = new ByteArrayBody(imageBytes.get(j), "image/jpeg", j + "defut_name" + ".jpg");
                // true repeats partName for every image, so the server receives several parts with
                // one name; false prefixes the index as in buildEntity().
                if(samePartName){
                    multipartEntity.addPart(partName, fileBody);
                }else{
                    multipartEntity.addPart(j + partName, fileBody);
                }

            }
            long l = multipartEntity.getContentLength();
            DebugLog.logInfo("MultipartRequestNew", imageBytes.size() + "个，长度：" + l);
        }
    }

    /**
     * Sits between Volley's delivery and the listener; being protected, a subclass can override it
     * to change what the listener receives.
     */
    protected void deliverResult(String response) {
        // A null listener given to the constructor makes this throw NullPointerException at
        // delivery.
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        deliverResult(response);
    }

    /**
     * Serializes the whole entity into memory on each call; if writing fails, whatever bytes were
     * written so far are returned, possibly an empty array.
     */
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            DebugLog.logError("MultipartRequestNew", "IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    /**
     * Boundary in this content type matches the body because both come from the same entity.
     */
    @Override
    public String getBodyContentType() {
        return multipartEntity.getContentType().getValue();
    }

    /**
     * Returns Request's headers, swapping a null or empty map for a new mutable HashMap so callers
     * can add entries.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> originalHeaders = super.getHeaders();
        if(originalHeaders == null || originalHeaders.equals(Collections.emptyMap())){
            originalHeaders = new HashMap<String, String>();
        }
        return originalHeaders;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers; Volley's parseCharset falls
            // back to ISO-8859-1 when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not support falls back to the default charset.
            parsed = new String(response.data);
        }
        // parseCacheHeaders builds the cache entry from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
