package com.belnofen.matrimony;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start, not a test (it asserts nothing): runs the app under Robolectric, its host here, as the launcher
// would, or as a link would with -Dlink=URL, and prints the page that MlWebView loads.
// -Dregister_url=URL points the push registration at the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        if (System.getProperty("register_url") != null) {
            MlConstants._REGISTER_URL = System.getProperty("register_url");
        }
        String link = System.getProperty("link");
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
        MlWebView page = Robolectric.buildActivity(MlWebView.class, shadowOf(open).getNextStartedActivity()).setup().get();
        System.out.println("MlWebView loads " + shadowOf(page.webview).getLastLoadedUrl());
    }
}
