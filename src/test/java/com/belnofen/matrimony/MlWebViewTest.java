/*
 * Robolectric tests of MlWebView that start it from intents carrying load_url and is_newTab, then
 * call its WebView client, chrome client, menu and receiver hooks directly and check what follows:
 * loaded URLs, started intents, SharedPreferences, a login stored from cookies and page data, and
 * log output. The helpers build and start activities and pop started intents one at a time, so a
 * test that starts several must drain the ones it does not check.
 */
package com.belnofen.matrimony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.onematrimony.mala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MlWebViewTest {

    /**
     * Portal root; other tests in the package reuse it.
     */
    static final String SITE = "http://www.wedding-portal.example/";

    /**
     * Builds the intent MlWebView reads: load_url is the page to load, and is_newTab "1" marks a
     * page opened as a new tab, which the first test shows finishes on Back.
     */
    static Intent tab(String url, String isNewTab) {
        return new Intent(RuntimeEnvironment.getApplication(), MlWebView.class)
                .putExtra("load_url", url).putExtra("is_newTab", isNewTab);
    }

    static MlWebView start(Intent intent) {
        // setup() runs create, start, resume and visible, so the first page load has happened when
        // this returns.
        return Robolectric.buildActivity(MlWebView.class, intent).setup().get();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Removes and returns the next started intent, so each call consumes one; null when none is
     * left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesWithRefreshProgressAndBack() throws Exception {
        MlWebView activity = start(tab(SITE + "brides", "0"));
        ShadowWebView web = shadowOf(activity.webview);
        assertTrue(activity.webview.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webview.getSettings().getDomStorageEnabled());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private mListener field to fire a pull-to-refresh as a user would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh listener reloads the page once.
        assertEquals(1, web.getReloadInvocations());

        ProgressBar bar = activity.findViewById(R.id.webViewProgress);
        // Progress 100 hides the bar and stops the refresh spinner; a lower value shows the bar
        // again with that value, 30 here.
        web.getWebChromeClient().onProgressChanged(activity.webview, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(swipe.isRefreshing());
        web.getWebChromeClient().onProgressChanged(activity.webview, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());

        web.setCanGoBack(true);
        // The key listener is read from View's private ListenerInfo, because View exposes no
        // getter for it.
        Object listeners = ReflectionHelpers.callInstanceMethod(View.class, activity.webview, "getListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        // With history to go back to, Back is consumed (true) and moves back one page instead of
        // leaving the activity.
        assertTrue(keys.onKey(activity.webview, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());

        MlWebView newTab = start(tab(SITE + "gallery?newtab=1", "1"));
        // A page opened as a new tab ("1") finishes on Back instead.
        newTab.onBackPressed();
        assertTrue(newTab.isFinishing());
    }

    @Test
    public void keepsTheLoginOfEachPage() throws Exception {
        // The login cookie holds URL-encoded JSON; when the page finishes, MlWebView stores its
        // pid as the profile id and loads a script URL that calls the page's
        // JSInterface.showToast.
        CookieManager.getInstance().setCookie(SITE, "ml_ulac=" + URLEncoder.encode("{\"pid\":\"M123\"}", "UTF-8"));
        CookieManager.getInstance().setCookie(SITE, "M_Loginpwd=c2VjcmV0==");
        MlWebView activity = start(tab(SITE, "0"));
        ShadowWebView web = shadowOf(activity.webview);
        web.getWebViewClient().onPageFinished(activity.webview, SITE);
        assertEquals("M123", prefs("AppProfileIdSharedPref").getString("profile_id", null));
        assertTrue(web.getLastLoadedUrl().contains("window.JSInterface.showToast("));

        MlWebView.MlJavaScriptInterface page = (MlWebView.MlJavaScriptInterface) web.getJavascriptInterface("JSInterface");
        String details = "{\"currentUserDetails\":{\"profile_id\":\"M123\",\"register_no\":\"R9\",\"name\":\"Asha\","
                + "\"email_id\":\"asha@mail.example\",\"mobile_number\":\"9800000000\"}}";
        // The page last started decides whether showToast may store the details, so each showToast
        // below follows an onPageStarted for the page in question.
        web.getWebViewClient().onPageStarted(activity.webview, SITE, null);
        page.showToast(details);
        // The details land in AppLoginref with register_no stored as login_id and the M_Loginpwd
        // cookie copied in beside them.
        Map<String, String> login = new MlUtils().readFromsharedPref(activity, "AppLoginref");
        assertEquals(Map.of("is_login", "true", "profile_id", "M123", "login_id", "R9", "name", "Asha", "email_id", "asha@mail.example",
                "mobile_number", "9800000000", "M_Loginpwd", "c2VjcmV0=="), login);

        // Another site's page may not write the login; a page with no user (logged out) clears the flag.
        web.getWebViewClient().onPageStarted(activity.webview, "http://other.example/", null);
        // Details from a foreign page must leave the stored login exactly as it was.
        page.showToast(details.replace("Asha", "Mallory").replace("M123", "X1"));
        assertEquals(login, new MlUtils().readFromsharedPref(activity, "AppLoginref"));
        web.getWebViewClient().onPageStarted(activity.webview, SITE + "user/login", null);
        page.showToast("{}");
        assertEquals("false", prefs("AppLoginref").getString("is_login", null));
    }

    @Test
    public void routesStoreShareAndAppLinks() {
        MlWebView activity = start(tab(SITE, "0"));
        WebViewClient client = shadowOf(activity.webview).getWebViewClient();
        // Drops any intent the start queued, so the next() calls below see only what the routing
        // starts.
        next(activity);

        // A market: link is handed to another activity and true tells the WebView not to load it;
        // exactly one intent is started.
        assertTrue(client.shouldOverrideUrlLoading(activity.webview, "market://details?id=com.other.app"));
        assertEquals("market://details?id=com.other.app", next(activity).getDataString());
        assertNull(next(activity));

        String storePage = "https://play.google.com/store/apps/details?id=com.other.app";
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // market: link fails and MlWebView falls back to the same details page on the web store,
        // which the registered browser resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(activity.webview, "market://details?id=com.other.app");
        assertEquals(storePage, next(activity).getDataString());
        // Checking is turned off again so the starts below need no resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // An actionsend link becomes an ACTION_SEND intent whose text and subject come from its
        // query, URL-decoded: Our%20wedding%20album becomes "Our wedding album".
        client.shouldOverrideUrlLoading(activity.webview, "actionsend?extra_text=Our%20wedding%20album&extra_subject=Album");
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Our wedding album", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Album", share.getStringExtra(Intent.EXTRA_SUBJECT));

        client.shouldOverrideUrlLoading(activity.webview, "tel:9800000000");
        assertEquals("tel:9800000000", next(activity).getDataString());

        // A portal link with newtab=1 opens in a new MlWebView with is_newTab "1" and logs a
        // screen view named gallery-album.
        client.shouldOverrideUrlLoading(activity.webview, SITE + "gallery/album?newtab=1");
        Intent newTab = next(activity);
        assertEquals(SITE + "gallery/album?newtab=1", newTab.getStringExtra("load_url"));
        assertEquals("1", newTab.getStringExtra("is_newTab"));
        assertTrue(OpenActivityTest.logged("FirebaseAnalytics", "screen_view screen_name=gallery-album"));
    }

    @Test
    public void routesSitePages() {
        MlWebView activity = start(tab(SITE, "0"));
        ShadowWebView web = shadowOf(activity.webview);
        WebViewClient client = web.getWebViewClient();
        // A stored referrer query is appended to portal links, after '?' when the link has no
        // query and after '&' when it has one, as the two loads below show.
        prefs("AppRegSharedPref").edit().putString("HTTP_REFERRER", "utm_campaign=spring").commit();

        client.shouldOverrideUrlLoading(activity.webview, SITE + "home");
        assertEquals(SITE + "home?utm_campaign=spring", web.getLastLoadedUrl());
        assertTrue(OpenActivityTest.logged("FirebaseAnalytics", "screen_view screen_name=home"));
        client.shouldOverrideUrlLoading(activity.webview, SITE + "register_profile/save_info?step=2");
        assertEquals(SITE + "register_profile/save_info?step=2&utm_campaign=spring", web.getLastLoadedUrl());
        assertTrue(OpenActivityTest.logged("FirebaseAnalytics", "screen_view screen_name=save_info"));

        // Reaching the life-style step reports an ad conversion, which shows up in the
        // AdWordsConversion log.
        client.shouldOverrideUrlLoading(activity.webview, SITE + "register_profile/life_style_info");
        assertTrue(OpenActivityTest.logged("AdWordsConversion", "YOUR_CONVERSION_ID"));

        prefs("AppLoginref").edit().putString("is_login", "true").putString("M_Loginpwd", "c2VjcmV0").commit();
        // Logout still loads its page, but sets is_login and the stored M_Loginpwd to empty
        // strings rather than removing them.
        client.shouldOverrideUrlLoading(activity.webview, SITE + "user/logout");
        assertEquals(SITE + "user/logout", web.getLastLoadedUrl());
        assertEquals("", prefs("AppLoginref").getString("is_login", null));
        assertEquals("", prefs("AppLoginref").getString("M_Loginpwd", null));
    }

    @Test
    public void loadErrorOpensTheNoConnectionScreen() {
        MlWebView activity = start(tab(SITE, "0"));
        next(activity);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the failing URL, not the page first
        // opened, is passed to the error screen, and this activity finishes.
        shadowOf(activity.webview).getWebViewClient().onReceivedError(activity.webview, -2, "offline", SITE + "brides");
        Intent error = next(activity);
        assertEquals(NoInternetConnection.class.getName(), error.getComponent().getClassName());
        assertEquals(SITE + "brides", error.getStringExtra("load_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeMenuOpensTheHomePageInAFreshTab() {
        MlWebView activity = start(tab(SITE + "brides", "0"));
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu lets the test inflate and select menu items without a real action bar.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Home", menu.findItem(R.id.menu_home).getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_home));
        Intent home = next(activity);
        // Home opens the portal root with the tracking query in a new MlWebView, and this one
        // finishes.
        assertEquals(SITE + "?" + MlConstants._QUERY_STRING, home.getStringExtra("load_url"));
        assertEquals(MlWebView.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() {
        MlWebView activity = start(tab(SITE, "0"));
        MlWebView.MlWebChromeClient chrome = (MlWebView.MlWebChromeClient) shadowOf(activity.webview).getWebChromeClient();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The page's file input is simulated by calling onShowFileChooser with a callback that
        // stores what it receives.
        chrome.onShowFileChooser(activity.webview, picked::set, null);
        // The chooser carries an ACTION_PICK intent for images in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK with a content URI hands exactly that URI, as a one-element array, back to the
        // page's callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked.get());

        AtomicReference<Uri> older = new AtomicReference<>(photo);
        // The older single-URI callback; it starts non-null so the test can see the canceled pick
        // set it to null.
        chrome.openFileChooser((ValueCallback<Uri>) older::set, "image/*");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A canceled pick still calls back, with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(older.get());
    }

    @Test
    public void notificationOpenCancelsIt() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 7; opening the activity with notify_from and notify_id "7", the id
        // passed as a string, must cancel it.
        notifications.notify(7, new Notification());
        start(tab(SITE, "0").putExtra("notify_from", "action").putExtra("notify_id", "7"));
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void messageBroadcastWakesTheScreen() {
        start(tab(SITE, "0"));
        // The broadcast is delivered on the main looper, so it is idled before the lock is
        // inspected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MlConstants.DISPLAY_MESSAGE_ACTION).putExtra("message", "New interest"));
        ShadowLooper.idleMainLooper();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Taken once and no longer held, so the receiver both acquires and releases the lock.
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }
}
