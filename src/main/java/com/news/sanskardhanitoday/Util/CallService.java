package com.news.sanskardhanitoday.Util;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

public class CallService {

    // Gives the reply's body as text, and logs the call under the tag
    public static String getResponse(String tag, String message, String url, RequestParams requestParams, byte[] bytes, Header[] headers, int statusCode, Throwable throwable) {
        String response = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        Log.e(tag, message + " " + statusCode + " " + url + " " + requestParams + " " + response, throwable);
        return response;
    }
}
