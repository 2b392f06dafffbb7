/*
 * Sends a GET, or a POST with form-encoded pairs, over HttpURLConnection and reads the whole
 * response into one UTF-8 string. Both public methods go through request, where a null form means
 * GET. Any IO failure is logged and turned into an empty string, so callers test for "" instead of
 * catching.
 */
package com.ellaza.mastercast.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the media web service. A failed request gives an empty string, never null.
 */
public class WebServiceHandler {

    public String getWebServiceDataByGET(String url) {
        return request(url, null);
    }

    /**
     * Posts the pairs form-encoded and returns the response body.
     */
    public String getWebServiceData(String url, List<NameValuePair> parameters) {
        // Builds name=value pairs joined by '&'. For example, the pairs (q, "a b") and (id, "7")
        // give "q=a+b&id=7".
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair pair : parameters) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this branch exists only to satisfy the checked
            // exception.
            return "";
        }
        return request(url, form.toString());
    }

    private String request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput switches the request to POST; without a form the default GET is used.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // For an error status, getInputStream throws, so the error body is not read and the
            // caller gets "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4 KB chunks until end of stream, keeping only the bytes each read returned.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("WebServiceHandler", url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                // The connection is disconnected on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
