package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the requests made with the Apache http client (HttpRequestTask) and for urls.
 */
public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * @return the extension of the url's path, lower case ("" when it has none), or null without a url
     */
    public static String getFileExtension(URL url) {
        return url != null ? FileUtil.getFileExtension(url.getPath()) : null;
    }

    public static String getFileExtension(Uri uri) {
        return uri != null ? FileUtil.getFileExtension(uri.getPath()) : null;
    }

    /**
     * A form body with one field.
     */
    public static UrlEncodedFormEntity singlePairEntity(String name, String value) throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(name, value));
        return new UrlEncodedFormEntity(pairs, "UTF-8");
    }

    /**
     * @return the body of the response as text ("" when it has none or it cannot be read)
     */
    public static String getResponseBody(HttpResponse response) {
        HttpEntity entity = response != null ? response.getEntity() : null;
        if (entity == null) {
            return "";
        }
        try {
            return EntityUtils.toString(entity);
        } catch (IOException e) {
            Log.e(TAG, "Response body could not be read", e);
            return "";
        }
    }

    public static boolean responseHasStatus(HttpResponse response, int statusCode) {
        return response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == statusCode;
    }

    /**
     * @return the status line and headers of the response, for the log
     */
    public static String debugResponse(HttpResponse response) {
        if (response == null) {
            return "No response";
        }
        StringBuilder text = new StringBuilder(String.valueOf(response.getStatusLine()));
        for (Header header : response.getAllHeaders()) {
            text.append('\n').append(header.getName()).append(": ").append(header.getValue());
        }
        return text.toString();
    }
}
