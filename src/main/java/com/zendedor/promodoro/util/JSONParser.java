/*
 * Makes one blocking HTTP exchange per call. Constant.HTTP_POST sends params as a UTF-8 JSON body,
 * and any other method value sends a GET that ignores params. The whole reply body is read and
 * parsed as one JSON object.
 */
package com.zendedor.promodoro.util;

import android.util.Log;

import com.zendedor.promodoro.Common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a JSON object to the server and reads its JSON reply. Runs on the caller's (background)
 * thread; returns null when the request or the reply fails.
 */
public class JSONParser {

    private static String TAG = JSONParser.class.getSimpleName();
    /**
     * The 30 s limit applies to connecting and to each read. Running past it ends in the null
     * result.
     */
    private static final int TIMEOUT = 30 * 1000;

    public JSONObject makeHttpRequest(String url, int method, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (method == Constant.HTTP_POST) {
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream, and the body is written before
                // getInputStream completes the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("UTF-8"));
                out.close();
            }
            // An error status such as 404 makes getInputStream throw, so error bodies are never
            // parsed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // A reply that isn't a JSON object, such as an array or HTML, throws here and gives
            // null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "request failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
