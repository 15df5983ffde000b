/*
 * Entry point for launches and deep links. It picks the URL to open, derives a readable title for
 * public portal pages, reports that view to app indexing between onStart and onStop, then hands
 * the URL to MlWebView and finishes. MlWebView also uses isSiteUri to decide whether a page may
 * use its JavaScript bridge.
 */
package com.belnofen.matrimony;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onematrimony.mala.R;

public class OpenActivity extends Activity {

    private GoogleApiClient mClient;
    String app_title = null;
    String load_url;

    static Uri APP_URI;
    static Uri WEB_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Intent intent = getIntent();
        Uri data = intent.getData();

        // android-app URIs are unwrapped to the web link inside them; links that are not portal
        // links fall back to the landing URL.
        if(data!=null && isSiteUri(data)){
            load_url = "android-app".equals(data.getScheme()) ? AndroidAppUri.newAndroidAppUri(data).getDeepLinkUri().toString() : data.toString();
        } else {
            load_url = MlConstants._LANDING_URL;
        }

        // Host stripped and "//" collapsed before splitting. For example,
        // ".../occupation/software_engineer" gives ["occupation","software_engineer"].
        String schema_title = load_url.replaceFirst("https?://www.wedding-portal.example/", "").replaceAll("//", "/");
        String[] schema_title_arr = schema_title.split("/");

        // Private, ajax and admin sections get no title. Only two-segment occupation or education
        // paths, or one-segment paths without a query, get one. A null app_title turns off
        // indexing and tracking below.
        if (MlConstants._ENABLE_DEEP_LINKING && !(schema_title_arr[0].equals("profile") || schema_title_arr[0].equals("communication") || schema_title_arr[0].equals("user_log") || schema_title_arr[0].equals("error") || schema_title_arr[0].equals("member_home") || schema_title_arr[0].equals("ajax_call") || schema_title_arr[0].equals("filter_ajax_call") || schema_title_arr[0].contains("admin") || schema_title_arr[0].equals("mobile_matrimony"))) {
            if (schema_title_arr.length == 2 && (schema_title_arr[0].equals("occupation") || schema_title_arr[0].equals("education"))) {
                app_title = schema_title_arr[1];
            } else if (schema_title_arr.length == 1 && !(schema_title_arr[0].contains("?"))) {
                app_title = schema_title_arr[0];
            }
        }

        if(app_title!=null){
            APP_URI = Uri.parse("android-app://"+MlConstants.app_id+"/https/www.wedding-portal.example/" + schema_title);
            WEB_URL = Uri.parse(load_url);

            // Underscores and dashes become spaces, and each word is capitalised, so
            // "software_engineer" becomes "Software Engineer". One-letter words are dropped
            // because of the length check.
            app_title = app_title.replaceAll("_", " ").replaceAll("-", " ");
            String[] app_keywords = app_title.split(" ");
            StringBuffer title_buffer = new StringBuffer();
            for (int ki = 0; ki < app_keywords.length; ki++) {
                if (app_keywords[ki] != null && app_keywords[ki].length() > 1) {
                    title_buffer.append(Character.toUpperCase(app_keywords[ki].charAt(0)));
                    title_buffer.append(app_keywords[ki].substring(1)).append(" ");
                }
            }
            app_title = title_buffer.toString().trim();

            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

            if(intent!=null) {
                // Web-search clicks and Google app clicks are tracked as separate events; other
                // android-app sources are not tracked.
                if(intent.getScheme().equals("http") || intent.getScheme().equals("https")) {
                    MlApplication.getInstance().trackEvent("WebSearch", "Click", app_title);
                } else if(intent.getScheme().equals("android-app")) {
                    AndroidAppUri appLinkUri = AndroidAppUri.newAndroidAppUri(data);
                    String appPackageName = appLinkUri.getPackageName();
                    if ("com.google.android.googlequicksearchbox".equals(appPackageName)){
                        MlApplication.getInstance().trackEvent("GoogleApp", "Click", app_title);
                    } else if("com.google.appcrawler".equals(appPackageName)) {
                    }
                }
            }
        }

        Intent newTab = new Intent(getApplicationContext(), MlWebView.class);
        newTab.putExtra("load_url", load_url);
        newTab.putExtra("is_newTab", "0");
        startActivity(newTab);
        this.finish();
    }

    /**
     * android-app URIs are first unwrapped, and malformed ones or those without a web link are
     * rejected. The result must use http or https and have exactly the portal host, compared
     * without case, so subdomains do not match.
     */
    static boolean isSiteUri(Uri uri) {
        if ("android-app".equals(uri.getScheme())) {
            try {
                uri = AndroidAppUri.newAndroidAppUri(uri).getDeepLinkUri();
            } catch (IllegalArgumentException e) {
                return false;
            }
            if (uri == null) {
                return false;
            }
        }
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.wedding-portal.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop build the same action under the same app_title check, so mClient is
        // always built whenever it is used here.
        if(app_title!=null) {
            mClient.connect();
            Action viewAction = Action.newAction("http://schema.org/ViewAction", app_title, WEB_URL, APP_URI);
            AppIndex.AppIndexApi.start(mClient, viewAction);
        }

    }

    @Override
    public void onStop() {
        if(app_title!=null) {
            Action viewAction = Action.newAction("http://schema.org/ViewAction", app_title, WEB_URL, APP_URI);
            AppIndex.AppIndexApi.end(mClient, viewAction);
            mClient.disconnect();
        }
        super.onStop();
    }


}
