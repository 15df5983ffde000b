/*
 * Hosts the portal's pages in a WebView and routes every link a page follows. Portal links load in
 * place or in a fresh copy of this activity, while share links, store links and other schemes
 * become system intents. After each page load, the login cookie and a page-side user object are
 * copied into shared preferences. While a stored flag still reads "false", the profile id, device
 * id and FCM token are registered with the server in the background. The static fields carry these
 * identifiers across instances, and the inner clients share the cookie map, the current page URL
 * and the file-chooser callbacks with the activity.
 */
package com.belnofen.matrimony;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onematrimony.mala.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")

public class MlWebView extends Activity {

    /**
     * These statics are shared by every instance. profile_id is refreshed from the ml_ulac cookie
     * in onCreate and onPageFinished, and from shared preferences in registerFcmIDNotification.
     */
    static String profile_id = null;
    static String email_id = null;
    static String plan_id = null;
    static String is_trial = null;
    static String device_id = null;
    static String refreshToken = null;

    WebView webview = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    MlUtils mutls = new MlUtils();
    Intent newTab = null;
    /**
     * Set from the "is_newTab" extra: "1" for a copy opened by a newtab=1 link, "0" for the main
     * instance; onBackPressed reads it.
     */
    String isnewTab = "0";
    private SwipeRefreshLayout swipeRefreshLayout;
    String mCameraPhotoPath = null;
    /**
     * Each callback is held until onActivityResult answers it and is then cleared. mUploadMessage
     * serves the older single-file path and mFilePathCallback serves onShowFileChooser.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Counts finished registration tasks; registerFcmIDNotification only does work while this is 0
     * or 1.
     */
    int sent_gcmid = 0;
    HashMap<String, String> cookies = null;
    JSONObject currentUserDetails = null;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while the JavaScript bridge reads
     * it on the WebView's own background thread.
     */
    volatile String pageUrl = null;

    String regId = "";

    /**
     * Request codes that tell onActivityResult which pending callback the picker result belongs
     * to.
     */
    int SHOW_FILE_CHOOSER_REQ = 2;
    int OPEN_FILE_CHOOSER_REQ = 1;

    AsyncTask<Void, Void, Boolean> mRegisterTask;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is answered even on cancel, with null, so the page's file input is released
        // and can be used again.
        if (requestCode == OPEN_FILE_CHOOSER_REQ) {
            if (null == mUploadMessage) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == SHOW_FILE_CHOOSER_REQ && mFilePathCallback != null) {
            Uri[] imagePath = null;
            // A cancelled pick yields null. A successful pick with no intent data falls back to
            // mCameraPhotoPath if one is set.
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    if (mCameraPhotoPath != null) {
                        imagePath = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        imagePath = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(imagePath);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Both known values end in the default back behaviour, which finishes this activity;
        // WebView history is stepped through earlier by the key listener.
        if (isnewTab.equals("1")) {
            newTab = null;
            super.onBackPressed();
        } else if (isnewTab.equals("0")) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Pull-to-refresh reloads the current page. The posted runnable shows the spinner once
        // layout is done, and MlWebChromeClient hides it when progress passes 50.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                webview.reload();
            }

        });

        swipeRefreshLayout.post(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });


        String load_url = getIntent().getStringExtra("load_url");
        String notify_from = getIntent().getStringExtra("notify_from");
        String notify_id = getIntent().getStringExtra("notify_id");

        // When the launch came from a notification action, that notification is dismissed. An id
        // that doesn't parse as an int is ignored by the empty catch.
        if (notify_from != null && notify_id != null && notify_from.equalsIgnoreCase("action") && !notify_id.equals("null") && notify_id.length() > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                notificationManager.cancel(Integer.parseInt(notify_id));
            } catch (Exception e) {
            }
        }

        isnewTab = getIntent().getStringExtra("is_newTab");
        webview = (WebView) findViewById(R.id.webViewMain);
        MlJavaScriptInterface mjsi = new MlJavaScriptInterface(this);
        // Registered as "JSInterface" to match the window.JSInterface object that the script
        // injected in onPageFinished calls.
        webview.addJavascriptInterface(mjsi, "JSInterface");

        // The ml_ulac cookie holds URL-encoded JSON with a "pid" field. Malformed JSON, or a
        // missing pid, leaves profile_id as it was.
        cookies = mutls.fetchCookieDetails(this, webview, "");
        try {
            String ulac = cookies.get("ml_ulac");
            if (ulac != null) {
                ulac = URLDecoder.decode(ulac, "UTF-8");
                JSONObject userData = new JSONObject(ulac);
                profile_id = userData.getString("pid");
            }
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webview.setWebViewClient(new MlWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webview.getSettings().setLoadWithOverviewMode(true);

        Map<String, String> webHeader = new HashMap<String, String>();
        // This header goes only with the first load; later navigation through
        // shouldOverrideUrlLoading calls loadUrl without headers.
        webHeader.put("APP_OS", "Android");

        webview.loadUrl(load_url, webHeader);
        webview.setWebChromeClient(new MlWebChromeClient());

        // Back goes through WebView history first. With no history the listener returns false, and
        // the key reaches onBackPressed.
        webview.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
                    webview.goBack();
                    handled = true;
                }
                return handled;
            }

        });

        registerFcmIDNotification();
        // Registered as not exported, so only broadcasts from inside this app reach the receiver;
        // onDestroy unregisters it.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(MlConstants.DISPLAY_MESSAGE_ACTION), RECEIVER_NOT_EXPORTED);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so neither the sent flag nor
        // sent_gcmid changes after destroy.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }

        try {
            // The catch absorbs the error thrown when the receiver was never registered, for
            // example if onCreate stopped early.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                // Home opens the landing URL in a new main instance and finishes this one. The
                // query string is added only when it is longer than one character.
                String query_string = MlConstants._QUERY_STRING;
                String redirectURL = "http://www.wedding-portal.example/";
                if (query_string.length() > 1) {
                    redirectURL += "?" + query_string;
                }

                Intent newTabHome = new Intent(getApplicationContext(), MlWebView.class);
                newTabHome.putExtra("load_url", redirectURL);
                newTabHome.putExtra("is_newTab", "0");
                startActivity(newTabHome);
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /////////////////////////////////////////////////////////////////
    //////////////////////// WEB VIEW //////////////////////////////
    /////////////////////////////////////////////////////////////////
    public class MlWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The URL is recorded at page start so that the bridge can check which page is calling
            // it.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cookies are read again after every page. Profile ids longer than one character are
            // saved to AppProfileIdSharedPref, which registerFcmIDNotification prefers over the
            // static value.
            cookies = mutls.fetchCookieDetails(MlWebView.this, webview, "");
            try {
                String ulac = cookies.get("ml_ulac");
                if (ulac != null) {
                    ulac = URLDecoder.decode(ulac, "UTF-8");
                    JSONObject userData = new JSONObject(ulac);
                    MlWebView.profile_id = userData.getString("pid");
                    if (MlWebView.profile_id != null && MlWebView.profile_id.length() > 1) {
                        HashMap<String, String> profileidValue = new HashMap<String, String>();
                        profileidValue.put("profile_id", MlWebView.profile_id);
                        mutls.writeTosharedPref(MlWebView.this, "AppProfileIdSharedPref", profileidValue);
                    }
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }

            // The script sends the page's global currentUserDetails through the bridge. If that
            // global is absent, the catch leaves an empty object, and showToast then stores a
            // logged-out state. The encode call sits outside the try, so it must exist on the page
            // for the bridge to be reached.
            view.loadUrl("javascript: " +
                    "(function() { " +
                    "var d = {}; " +
                    "if(window.JSInterface) { " +
                    "try{ " +
                    "if(currentUserDetails) d.currentUserDetails = currentUserDetails; " +
                    "} catch(err) {} " +
                    "window.JSInterface.showToast(JSON.encode(d)); " +
                    "} " +
                    "})()");

            // Called after every load; the sent_gcmid guard and the stored flag keep repeat calls
            // from registering again.
            registerFcmIDNotification();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any load error replaces this activity with the offline screen. The failing URL goes
            // with it so that a retry reopens the same page.
            Intent noInternet = new Intent(getApplicationContext(), NoInternetConnection.class);
            noInternet.putExtra("errorCode", "" + errorCode);
            noInternet.putExtra("load_url", failingUrl);
            startActivity(noInternet);
            finish();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String redirectURL) {
            String screen_name = null;

            // Strips the portal host, turns "?" into "/?" so the query becomes its own segment,
            // collapses "//" and splits on "/". For example, ".../profile/abc?x=1" gives
            // ["profile","abc","?x=1"], so the screen name is "abc". ".../search/results" gives
            // "search-results". The bare host gives [""], which becomes "home" below.
            String[] redirectURL_arr = redirectURL.replace("http://www.wedding-portal.example/", "").replace("https://www.wedding-portal.example/", "").replace("?", "/?").replace("//", "/").split("/");
            if (redirectURL_arr.length >= 2) {
                if (redirectURL_arr[0].equals("profile") || redirectURL_arr[0].equals("user") || redirectURL_arr[0].equals("register_profile")) {
                    screen_name = redirectURL_arr[1];
                } else {
                    screen_name = redirectURL_arr[0] + "-" + redirectURL_arr[1];
                }
            } else {
                if (redirectURL_arr[0].startsWith("http")) {
                    screen_name = redirectURL_arr[1];
                } else {
                    screen_name = redirectURL_arr[0];
                }
            }

            if (screen_name == null || screen_name.equals("") || redirectURL.contains("http://www.wedding-portal.example/home")) {
                screen_name = "home";
            }

            // market: links open the store app. If no app takes the intent, the store web page is
            // opened instead, using the link's id parameter or else the app's own id.
            if (redirectURL.startsWith("market")) {

                newTab = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL));
                try {
                    startActivity(newTab);
                } catch (Exception e) {

                    HashMap<String, String> querystring_str = mutls.QueryStringToHashMap(redirectURL);
                    String app_id = querystring_str.get("id");
                    if (app_id == null || app_id.equals("")) {
                        app_id = MlConstants.app_id;
                    }
                    newTab = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_id));
                    startActivity(newTab);
                }
            } else if (redirectURL.startsWith("actionsend")) {

                // actionsend links become a plain-text share. The subject is added only when it is
                // longer than one character, and extra_text is URL-decoded first.
                newTab = new Intent();

                HashMap<String, String> querystring_str = mutls.QueryStringToHashMap(redirectURL);
                String extra_text = querystring_str.get("extra_text");
                String extra_subject = querystring_str.get("extra_subject");

                newTab.setAction(Intent.ACTION_SEND);
                if (extra_subject != null && extra_subject.length() > 1) {
                    newTab.putExtra(Intent.EXTRA_SUBJECT, extra_subject);
                }
                try {
                    newTab.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(extra_text, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                newTab.setType("text/plain");

                startActivity(newTab);
            } else if (!redirectURL.startsWith("http")) {

                // Every other non-http scheme is handed to whichever app handles it.
                newTab = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL));
                startActivity(newTab);

            } else if (redirectURL.contains("newtab=1")) {

                // newtab=1 opens the URL in a new instance marked "1"; the current page stays
                // where it is.
                newTab = new Intent(MlWebView.this, MlWebView.class);
                newTab.putExtra("load_url", redirectURL);
                newTab.putExtra("is_newTab", "1");
                startActivity(newTab);

            } else {

                if (redirectURL.contains("http://www.wedding-portal.example/register_profile/save_info") ||
                        redirectURL.contains("http://www.wedding-portal.example/register_profile/life_style") ||
                        redirectURL.contains("http://www.wedding-portal.example/register_profile/minimal_info") ||
                        redirectURL.contains("http://www.wedding-portal.example/home")
                        ) {
                    // Registration and home URLs get the stored HTTP_REFERRER appended. It joins
                    // with "&" after an existing query, with "?" when there is none, and not at
                    // all when the URL has both "?" and "#". For example, "...minimal_info?step=2"
                    // becomes "...minimal_info?step=2&" plus the stored value.
                    SharedPreferences regData = getSharedPreferences("AppRegSharedPref", MODE_PRIVATE);
                    if (redirectURL.contains("?")) {
                        if (!redirectURL.contains("#")) {
                            redirectURL += "&" + regData.getString("HTTP_REFERRER", "");
                        }
                    } else {
                        redirectURL += "?" + regData.getString("HTTP_REFERRER", "");
                    }
                }

                // The stored login fields are blanked before the logout page loads.
                if (redirectURL.contains("http://www.wedding-portal.example/user/logout")) {
                    HashMap<String, String> pwdvalue = new HashMap<String, String>();
                    pwdvalue.put("login_id", "");
                    pwdvalue.put("password", "");
                    pwdvalue.put("is_login", "");
                    pwdvalue.put("profile_id", "");
                    pwdvalue.put("M_Loginpwd", "");
                    mutls.writeTosharedPref(MlWebView.this, "AppLoginref", pwdvalue);
                }

                // Because this method returns true, the WebView loads nothing by itself; this call
                // is what keeps ordinary portal navigation inside this WebView.
                view.loadUrl(redirectURL);

                // A conversion is reported each time the life_style_info page is requested.
                if (redirectURL.contains("http://www.wedding-portal.example/register_profile/life_style_info")) {
                    AdWordsConversionReporter.reportWithConversionId(MlWebView.this.getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
                }
            }

            // Only http and https links count as screen views, under the name worked out above.
            if(redirectURL.startsWith("http")) MlApplication.getInstance().trackScreenView(screen_name);

            return true;
        }
    }

    public class MlWebChromeClient extends WebChromeClient {

        /**
         * Looked up when the client is built, which happens after setContentView in onCreate.
         */
        ProgressBar prgbar = (ProgressBar) findViewById(R.id.webViewProgress);

        public void onProgressChanged(WebView view, int newProgress) {
            // The spinner is hidden once progress passes half. The bar is shown while progress is
            // below 100 and hidden at 100.
            if(newProgress > 50) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if(newProgress < 100 && prgbar.getVisibility() == ProgressBar.GONE){
                prgbar.setVisibility(ProgressBar.VISIBLE);
            }
            prgbar.setProgress(newProgress);
            if(newProgress == 100) {
                prgbar.setVisibility(ProgressBar.GONE);
            }
        }

        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier pending request is closed with null before it is replaced.
            // fileChooserParams is not consulted: the picker is always limited to images, and the
            // method always returns true.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    SHOW_FILE_CHOOSER_REQ);
            return true;
        }

        /**
         * These overloads match the signatures that older WebViews call by name. All of them lead
         * to the three-argument form, which ignores acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    OPEN_FILE_CHOOSER_REQ);
        }
    }


    /**
     * The object the page reaches as window.JSInterface. Its one method turns the page's user
     * object into stored login data.
     */
    public class MlJavaScriptInterface {

        Context mContext;

        MlJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String inputS) {
            // Only the portal's own pages may hand over the login.
            if (pageUrl == null || !OpenActivity.isSiteUri(Uri.parse(pageUrl))) return;

            try {
                // If parsing fails or the key is missing, currentUserDetails is cleared, so stale
                // details from an earlier page are not reused.
                JSONObject inputJ = new JSONObject(inputS);
                if (inputJ != null) {
                    currentUserDetails = inputJ.getJSONObject("currentUserDetails");
                }
            } catch (JSONException e) {
                currentUserDetails = null;
            }

            // is_login stays "false" unless the user object has more than one key. For example,
            // {"profile_id":"X"} alone is still treated as logged out.
            HashMap<String, String> pwdvalue = new HashMap<String, String>();
            pwdvalue.put("is_login", "false");

            if (currentUserDetails != null && currentUserDetails.length() > 1) {

                // The password is taken from the cookie map as it was last refreshed in
                // onPageFinished.
                String m_password = cookies.get("M_Loginpwd");
                if (m_password != null && m_password.length() > 0) {
                    pwdvalue.put("M_Loginpwd", m_password);
                }

                pwdvalue.put("is_login", "true");
                // The two arrays are parallel: the page's register_no is stored as login_id. A
                // field missing from the object is skipped on its own.
                String[] loginKeys = new String[]{"profile_id", "login_id", "name", "email_id", "mobile_number"};
                String[] userDetailKeys = new String[]{"profile_id", "register_no", "name", "email_id", "mobile_number"};
                for (int i = 0; i < loginKeys.length; i++) {
                    try {
                        pwdvalue.put(loginKeys[i], currentUserDetails.getString(userDetailKeys[i]));
                    } catch (JSONException e) {
                    }
                }

            }

            // The map is written even when logged out, so is_login "false" is stored as well.
            mutls.writeTosharedPref(MlWebView.this, "AppLoginref", pwdvalue);
        }
    }

    /**
     * Registers with the server when all of these hold: the network is up, a profile id and token
     * are known, and AppFcmSharedPref's isUpdateSent is exactly "false". If the flag was never
     * written, nothing is sent.
     */
    public void registerFcmIDNotification() {

        if (sent_gcmid <= 1) {

            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            HashMap<String, String> device_profile_id = mutls.readFromsharedPref(this, "AppProfileIdSharedPref");
            HashMap<String, String> device_email_id = mutls.readFromsharedPref(this, "AppEmailSharedPref");
            HashMap<String, String> fcmData = mutls.readFromsharedPref(this, "AppFcmSharedPref");

            // A stored profile id overrides the static one. When none is stored, a static id
            // longer than one character is saved for next time.
            if (!device_profile_id.isEmpty()) {
                MlWebView.profile_id = device_profile_id.get("profile_id");
            } else if (MlWebView.profile_id != null && MlWebView.profile_id.length() > 1) {
                device_profile_id.put("profile_id", MlWebView.profile_id);
                mutls.writeTosharedPref(this, "AppProfileIdSharedPref", device_profile_id);
            }

            // The email is taken from the "com.google" entry unless that entry is stored as "-".
            if (!device_email_id.isEmpty() && !device_email_id.get("com.google").equals("-")) {
                MlWebView.email_id = device_email_id.get("com.google");
            }

            if (!fcmData.isEmpty() && fcmData.get("refreshToken") != null) {
                MlWebView.refreshToken = fcmData.get("refreshToken");
            }

            String isUpdateSent = fcmData.get("isUpdateSent");

            if (mutls.haveNetworkConnection(MlWebView.this) && MlWebView.profile_id != null && MlWebView.refreshToken != null && isUpdateSent != null && isUpdateSent.equals("false")) {
                final Context context = MlWebView.this;
                mRegisterTask = new AsyncTask<Void, Void, Boolean>() {
                    // Runs on a worker thread and reads the static fields when it starts, not when
                    // the task is built.
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Register on our server
                        return ServerUtilities.register(context, MlWebView.profile_id, MlWebView.device_id, MlWebView.email_id, MlWebView.refreshToken);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Runs on the UI thread. The flag is set to "true" only on success, but
                        // the counter rises either way, so after two finished tasks this instance
                        // stops trying.
                        mRegisterTask = null;
                        if (result) {
                            HashMap<String, String> isUpdateSentValue = new HashMap<String, String>();
                            isUpdateSentValue.put("isUpdateSent", "true");
                            new MlUtils().writeTosharedPref(getApplicationContext(), "AppFcmSharedPref", isUpdateSentValue);
                        }
                        MlWebView.this.sent_gcmid++;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }
        }
    }

    /**
     * Listens for DISPLAY_MESSAGE_ACTION. It reads the "message" extra and briefly takes and
     * releases a wake lock through WakeLocker.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
            WakeLocker.acquire(getApplicationContext());
            WakeLocker.release();
        }
    };

}
