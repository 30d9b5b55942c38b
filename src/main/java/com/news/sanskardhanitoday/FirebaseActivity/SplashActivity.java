/*
 * Entry screen. onCreate reads the "title" and "message" extras; if the message is JSON carrying a
 * news_id, it opens DisplayLatestNews for that id. It then binds TextSet, sends the push token
 * through GlobalList.InsertUpdateToken and loads a banner. The token call inserts when no user_id
 * is stored and updates otherwise. A local broadcast receiver is registered in getNotification and
 * unregistered in onPause. OpenWeb resends the token and opens DisplayLatestNews with no id.
 */
package com.news.sanskardhanitoday.FirebaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;
import com.news.sanskardhanitoday.BackgroundService.GlobalList;
import com.news.sanskardhanitoday.BackgroundService.SaveSession;
import com.news.sanskardhanitoday.R;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    String notification_title = "";
    String notification_message = "";
    TextView TextSet;
    private BroadcastReceiver mHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("title");
            intent.getStringExtra("message");
        }
    };

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must run before the check below, since it fills notification_message from the launch
        // extras.
        getNotification();
        // A notification payload carries the news id to open directly
        if (!notification_message.equals("")) {
            try {
                // Expects a JSON object string, e.g. {"news_id":"42"} opens DisplayLatestNews with
                // id "42". A non-JSON message is ignored, and this screen stays underneath either
                // way.
                JSONObject object = new JSONObject(notification_message);
                String Id = object.getString("news_id");
                Intent intent = new Intent(SplashActivity.this, DisplayLatestNews.class);
                intent.putExtra("id", Id);
                startActivity(intent);
            } catch (Throwable ignored) {
            }
        }
        // Must precede SetFirebaseToken, because the TextSet it binds is handed to
        // InsertUpdateToken.
        Initialize();
        SetFirebaseToken();
        ShowAds();
    }

    private void getNotification() {
        // The action is the package name plus "_FCM-MESSAGE", so only local broadcasts sent with
        // that action reach mHandler.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandler, new IntentFilter(getApplicationContext().getPackageName() + "_FCM-MESSAGE"));
        if (getIntent().getExtras() != null) {
            // Only the "title" and "message" keys are picked up; other extras are ignored.
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("title")) {
                    notification_title = getIntent().getExtras().getString(key);
                } else if (key.equals("message")) {
                    notification_message = getIntent().getExtras().getString(key);
                }
            }
        }

    }

    private void ShowAds() {
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    private void Initialize() {
        TextSet = (TextView) findViewById(R.id.TextSet);
        // An empty user_id means the server has not yet returned an id; once InsertUpdateToken
        // saves one, it replaces this prompt with the app_click text.
        if (SaveSession.LoadPreferences(getApplicationContext(), "user_id").equals("")) {
            TextSet.setText("Please Click For Notification Setting");
        }
    }

    public void OpenWeb(View view) {
        SetFirebaseToken();
        startActivity(new Intent(getApplicationContext(), DisplayLatestNews.class));
    }


    @Override
    public void onPause() {
        // Guards the case where onPause comes before ShowAds has assigned the banner.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    // Registers a new token, or updates the one stored for the saved user id
    private void SetFirebaseToken() {
        // Any exception here, such as from the Firebase token lookup, is dropped and the screen
        // carries on.
        try {
            RequestParams requestParams = new RequestParams();
            Log.e("tokn", "" + FirebaseInstanceId.getInstance().getToken());
            String url = "";
            // Picks the endpoint, e.g. with no saved id it posts only the token to token_in.php;
            // with a saved id "7" it posts id=7 and the token to token_up.php.
            if (SaveSession.LoadPreferences(getApplicationContext(), "user_id").equals("")) {
                url = GlobalList.ServerIP + "token_in.php?";
            } else {
                url = GlobalList.ServerIP + "token_up.php?";
                requestParams.put("id", SaveSession.LoadPreferences(getApplicationContext(), "user_id"));
            }
            requestParams.put("token", FirebaseInstanceId.getInstance().getToken());
            // This activity serves as the context, so the saved id and the new label land in this
            // screen's preferences and TextSet.
            GlobalList.InsertUpdateToken(url, requestParams, SplashActivity.this, TextSet);
        } catch (Throwable e) {
        }
    }
}
