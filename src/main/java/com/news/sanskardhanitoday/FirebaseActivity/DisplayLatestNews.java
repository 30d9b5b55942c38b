/*
 * Shows one news item. onCreate loads a banner ad, binds the views, reads the "id" extra and calls
 * GetDescription, which sends a GET to shownotice.php with that id. The reply's "user" field holds
 * a JSON array as a string; each element's title, type, HTML detail and image name fill the views,
 * and Picasso loads the image from ServerIP_photo. A progress dialog opened in onStart is
 * dismissed on success or on failure. OpenWeb opens the site root in a browser.
 */
package com.news.sanskardhanitoday.FirebaseActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.news.sanskardhanitoday.BackgroundService.GlobalList;
import com.news.sanskardhanitoday.R;
import com.news.sanskardhanitoday.Util.CallService;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayLatestNews extends AppCompatActivity {
    ProgressDialog mProgressDialog;
    TextView P_title, P_Descrpition,category;
    ImageView P_Image;
    /**
     * Stays "" when no id extra arrives, so the request then goes out with an empty id.
     */
    String id = "";
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_latest_news);
        ShowAds();
        Initialize();
    }

    /**
     * Takes a View so it fits the signature of a click handler.
     */
    public void OpenWeb(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalList.Server)));
    }

    private void Initialize() {
        P_Image = (ImageView) findViewById(R.id.P_Image);
        P_title = (TextView) findViewById(R.id.P_title);
        category = (TextView) findViewById(R.id.category);
        P_Descrpition = (TextView) findViewById(R.id.P_Descrpition);
        Bundle bundle = getIntent().getExtras();
        // getExtras is null when started without extras, as SplashActivity.OpenWeb does; the
        // resulting exception is caught and id is reset to "".
        try {
            id = bundle.getString("id");
            Log.e("idvalue", "S:  " + id);
        } catch (Throwable e) {
            id = "";
        }

        GetDescription(this);
    }

    public void GetDescription(final Context context) {
        final RequestParams requestParams = new RequestParams();
        // The id goes straight into the query string and requestParams stays empty, e.g. id "42"
        // gives ServerIP + "shownotice.php?id=42".
        final String Url = GlobalList.ServerIP + "shownotice.php?" + "id=" + id;
        Log.e("URLDes ", Url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                try {
                    // ProgressDialog.show already displays the dialog. Making it cancelable lets
                    // the user dismiss it while loading, and a failure to show it is ignored.
                    mProgressDialog = ProgressDialog.show(DisplayLatestNews.this, "Loading", "Please wait", true);
                    mProgressDialog.show();
                    mProgressDialog.setCancelable(true);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = CallService.getResponse("TAG", "sendDataToWebsite - success", Url, requestParams, bytes, headers, statusCode, null);
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
                try {
                    // Dismissed before parsing, so the dialog closes even when the reply can't be
                    // read.
                    mProgressDialog.dismiss();
                    Log.e("cartadddelresponse", " " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // "user" holds the array as a string, hence getString followed by a new
                    // JSONArray.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("user"));
                    // Every element writes into the same views, so with several items the last one
                    // shows; an empty array leaves the views as the layout set them.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        P_title.setText(object.getString("title"));
                        category.setText(object.getString("type"));
                        // Html.fromHtml renders the markup in "detail" instead of showing the raw
                        // tags.
                        P_Descrpition.setText(Html.fromHtml(object.getString("detail")));
                        Log.e("title",""+GlobalList.ServerIP_photo+object.getString("img"));
                        Picasso.get().load(GlobalList.ServerIP_photo+object.getString("img")).into(P_Image);
                    }

                } catch (Throwable e) {
                    Log.e("cartadddelresponse", "unreadable news reply", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                mProgressDialog.dismiss();
            }
        });
    }


    /**
     * Initializes Mobile Ads with the app id, then loads a banner into adView; the listener
     * callbacks do nothing.
     */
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
}
