/*
 * Robolectric tests that drive the splash and news screens against the local portal, which is
 * started before each test and answers the app's real HTTP calls on another thread. A test builds
 * an activity, lets the main looper run through idleUntil until a reply has been handled, then
 * checks views, the intents the activity started, the saved "user_id" preference and the portal's
 * tokens map. The id preference and the tokens map are read by several tests, so a token test
 * first waits for an id to be saved and then works only with that id.
 */
package com.news.sanskardhanitoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;
import com.news.sanskardhanitoday.BackgroundService.GlobalList;
import com.news.sanskardhanitoday.BackgroundService.SaveSession;
import com.news.sanskardhanitoday.FirebaseActivity.DisplayLatestNews;
import com.news.sanskardhanitoday.FirebaseActivity.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import portal.NewsPortal;

@RunWith(RobolectricTestRunner.class)
public class NewsAppTest {
    /**
     * The splash's TextSet text before any token reply is handled; the tests use it to show that a
     * reply changed nothing.
     */
    private static final String NO_SETTING = "Please Click For Notification Setting";
    /**
     * The Robolectric application, through which the saved preferences are read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        // NewsPortal.start returns at once while its server is up, so calling it before every test
        // keeps a single server on port 80.
        NewsPortal.start();
    }

    // Runs the main looper on a moving clock until the condition holds, or about five seconds have passed
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true costs no
        // wait, while one that never holds uses all 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // The real sleep gives the HTTP replies time to arrive on their own threads.
            Thread.sleep(50);
            // Advancing the paused looper clock runs the callbacks those replies posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void clickButton(Activity activity) {
        // Only direct children of the content view's first child are searched, so a Button nested
        // deeper is never clicked, and every direct Button is clicked in turn.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                layout.getChildAt(i).performClick();
            }
        }
    }

    private String userId() {
        // The tests treat an empty result as "no id saved".
        return SaveSession.LoadPreferences(context, "user_id");
    }

    @Test
    public void startShowsSplashAskingForNotificationSettingWithAnAd() {
        // create() alone runs no looper task, so the token's reply can't change TextSet yet
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(NO_SETTING, ((TextView) activity.findViewById(R.id.TextSet)).getText().toString());
        // The AdView here only records what loadAd is given, so a non-null request shows the
        // activity asked for an ad.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getAdRequest());
    }

    @Test
    public void startRegistersTheTokenAndSavesTheGivenId() throws Exception {
        // setup() runs the activity up to resumed, which starts the token request; the wait below
        // lasts until the reply's id is saved.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> !userId().isEmpty());
        // The portal stores the posted token under the id it answers with, so a match shows the
        // app sent the Firebase token and saved the returned id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), NewsPortal.tokens.get(userId()));
        assertEquals(context.getString(R.string.app_click), ((TextView) activity.findViewById(R.id.TextSet)).getText().toString());
    }

    @Test
    public void failedOrNonJsonTokenReplyChangesNothing() throws Exception {
        TextView textSet = new TextView(context);
        textSet.setText(NO_SETTING);
        RequestParams unknownId = new RequestParams();
        // The portal hands out ids from 1 up (map size plus one), so "0" is never known and
        // token_up answers 404.
        unknownId.put("id", "0");
        unknownId.put("token", "t");
        GlobalList.InsertUpdateToken(GlobalList.ServerIP + "token_up.php?", unknownId, context, textSet);
        // The image route answers with image bytes or an empty 404, never an id object.
        GlobalList.InsertUpdateToken(GlobalList.ServerIP_photo + "red.png", new RequestParams(), context, textSet);
        // The condition is never true, so this waits the full five seconds for both replies to be
        // handled.
        idleUntil(() -> false);
        assertEquals("", userId());
        assertEquals(NO_SETTING, textSet.getText().toString());
    }

    @Test
    public void pushedNewsIdOpensThatItemAndAnyOtherMessageNothing() {
        // A JSON message with news_id "2" should open the news screen for item 2.
        Intent push = new Intent().putExtra("message", "{\"news_id\":\"2\"}");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayLatestNews.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));

        // A message that is not JSON must start no activity.
        activity = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("message", "news 2")).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashButtonUpdatesTheSavedIdsTokenAndOpensLatestNews() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> !userId().isEmpty());
        String id = userId();
        // Overwriting the stored token lets the wait below see when token_up has replaced it.
        NewsPortal.tokens.put(id, "old");
        clickButton(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayLatestNews.class.getName(), started.getComponent().getClassName());
        // The button opens the latest news without an item id.
        assertFalse(started.hasExtra("id"));
        idleUntil(() -> !"old".equals(NewsPortal.tokens.get(id)));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), NewsPortal.tokens.get(id));
        // Updating the token must keep the id that was saved before.
        assertEquals(id, userId());
    }

    @Test
    public void newsScreenShowsTheItemThenClosesItsLoadingDialog() throws Exception {
        // Registering Picasso's provider gives Picasso the context it needs to load the item's
        // image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The portal answers id "2" with the second item of its news.json, and the asserted texts
        // are those of that item.
        DisplayLatestNews activity = Robolectric.buildActivity(DisplayLatestNews.class, new Intent().putExtra("id", "2")).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.P_Image);
        // The image is the last part to arrive, since it is fetched only after the item's reply,
        // so waiting for it covers the text fields too.
        idleUntil(() -> image.getDrawable() != null);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Rain expected this week", ((TextView) activity.findViewById(R.id.P_title)).getText().toString());
        assertEquals("Weather", ((TextView) activity.findViewById(R.id.category)).getText().toString());
        assertEquals("Showers from Tuesday on, the office says.", ((TextView) activity.findViewById(R.id.P_Descrpition)).getText().toString().trim());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void failedNewsReplyOnlyClosesTheDialog() throws Exception {
        // An id past the end of news.json gets a 404 with an empty list from the portal.
        DisplayLatestNews activity = Robolectric.buildActivity(DisplayLatestNews.class, new Intent().putExtra("id", "99")).setup().get();
        // The dialog may not exist yet when the wait starts, hence the null check before
        // isShowing.
        idleUntil(() -> ShadowProgressDialog.getLatestDialog() != null && !ShadowProgressDialog.getLatestDialog().isShowing());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // The failed reply must leave the title empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.P_title)).getText().toString());
    }

    @Test
    public void newsButtonOpensThePortalInABrowser() {
        // Built without an id extra, since only the button's intent is checked here.
        DisplayLatestNews activity = Robolectric.buildActivity(DisplayLatestNews.class).setup().get();
        clickButton(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(GlobalList.Server, started.getDataString());
    }

    @Test
    public void badgeCountGoesToTheLauncherActivity() {
        // A count of 5 should go out as a broadcast naming this package and its launcher activity.
        GlobalList.setBadge(context, 5);
        // The first broadcast the application sent is taken as the badge update.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals(context.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }
}
