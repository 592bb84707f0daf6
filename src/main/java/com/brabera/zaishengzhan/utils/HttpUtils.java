package com.brabera.zaishengzhan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Plain HTTP work outside Volley: file downloads and the profile picture upload.
 */
public class HttpUtils {
    /**
     * Covers both connecting and each read, so a stalled server ends the call with an IOException
     * after 15 s instead of holding the background thread.
     */
    private static final int TIMEOUT_MS = 15000;

    /** GET url; the caller reads and closes the stream. */
    public static InputStream openUrlStream(String url) throws IOException {
        // openConnection does not connect yet; getInputStream sends the GET and throws IOException
        // when the request fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection.getInputStream();
    }

    /** The image at url, or null when it cannot be fetched or decoded. */
    public static Bitmap downloadBitmap(String url) {
        try {
            InputStream in = openUrlStream(url);
            // decodeStream gives null for data that is not an image, so the caller sees the same
            // null as for a failed fetch.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            DebugLog.logError("HttpUtils", "downloadBitmap " + url + ": " + e);
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False both with no active network (info null) and with one that is not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * POSTs params as UTF-8 text parts and data as a JPEG part named and filed as key, on the
     * shared background thread. The handler then gets a message whose obj is the response body,
     * or null when the upload failed.
     */
    public static void postMultipart(final String url, final ArrayList<NameValuePair> params, final String key,
            final byte[] data, final Handler handler) {
        // Shared with ImageUtils.loadImage, so an upload waits behind queued image loads, and they
        // wait behind it.
        ThreadPools.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on any IOException; that null is how the handler tells a failed
                // upload from a reply.
                String body = null;
                try {
                    MultipartEntity entity = new MultipartEntity();
                    for (NameValuePair pair : params) {
                        entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
                    }
                    entity.addPart(key, new ByteArrayBody(data, "image/jpeg", key));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // Output enabled makes HttpURLConnection send a POST instead of a GET.
                    connection.setDoOutput(true);
                    // Must be set before getOutputStream; the header carries the boundary that
                    // entity.writeTo uses to separate the parts.
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    OutputStream out = connection.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                    // The whole response body is buffered in memory before it is decoded as UTF-8.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    body = bytes.toString("UTF-8");
                } catch (IOException e) {
                    DebugLog.logError("HttpUtils", "postMultipart " + url + ": " + e);
                }
                // Reached on success and on failure alike, with what 0.
                handler.obtainMessage(0, body).sendToTarget();
            }
        });
    }
}
