/*
 * Holds the server base addresses the activities build their URLs from, plus two static helpers.
 * One helper finds this app's launcher activity and broadcasts a badge-count intent that names it.
 * The other posts a push token to the server, then stores the "id" from the reply under the
 * "user_id" preference through SaveSession. SplashActivity reads that preference back to choose
 * between inserting and updating the token. Neither helper reports a failure back to its caller.
 */
package com.news.sanskardhanitoday.BackgroundService;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.news.sanskardhanitoday.R;
import com.news.sanskardhanitoday.Util.CallService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class GlobalList {
    public static final String ServerIP = "http://news-portal.example/android/";
    public static final String ServerIPDetail = "http://news-portal.example/news_detail.php?id=";
    /**
     * Prefixed to a news item's "img" file name to form the image URL.
     */
    public static final String ServerIP_photo = "http://news-portal.example/images/news/";
    public static final String Server = "http://news-portal.example/";

    // Broadcasts the launcher badge count for this app's launcher activity
    public static void setBadge(Context context, int count) {
        // Any exception from the package lookup or the broadcast is caught and dropped, so a badge
        // update never interrupts the caller.
        try {
            String launcherClassName = getLauncherClassName(context);
            // No launcher activity matched this package, so there is no class name to put in the
            // intent and nothing is sent.
            if (launcherClassName == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Queries every activity that answers MAIN with the LAUNCHER category and returns the class
     * name of the first one whose package equals this app's, compared ignoring case, or null when
     * none matches.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Returns at once; the reply arrives later on the handler callbacks. The context writes the
     * preference and reads the label text.
     */
    public static void InsertUpdateToken(final String url, final RequestParams requestParams, final Context context, final TextView textSet) {
        Log.e("url", "" + url + requestParams);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = CallService.getResponse("TAG", "sendDataToWebsite - success", url, requestParams, bytes, headers, statusCode, null);
                Log.e("error", "" + response);
                try {
                    // The reply must be a JSON object with an "id" field; non-JSON or a missing id
                    // throws before anything is saved and is only logged.
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("error", "" + jsonObject.getString("id"));
                    // The id is saved before the label changes, so a null textSet still leaves the
                    // id stored, its exception being caught below.
                    SaveSession.SavePreferences(context, "user_id", jsonObject.getString("id"));
                    textSet.setText(context.getResources().getString(R.string.app_click));
                } catch (Throwable e) {
                    Log.e("error", "" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
}
