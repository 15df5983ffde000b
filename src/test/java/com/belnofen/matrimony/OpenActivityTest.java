/*
 * Robolectric tests of OpenActivity, which turns a launcher or link intent into a started
 * MlWebView and finishes in onCreate. The launcher and links off the portal open the landing URL;
 * portal links and android-app deep links open the page they name. Some portal paths also yield a
 * title, logged as a WebSearch event and, between start and stop, reported as an App Indexing
 * view, both checked through Robolectric's captured log.
 */
package com.belnofen.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    /**
     * Only create() runs: by then OpenActivity must have finished and started MlWebView as a
     * normal tab; the started intent is returned for further checks.
     */
    static Intent open(ActivityController<OpenActivity> controller) {
        OpenActivity activity = controller.create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MlWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("is_newTab"));
        return next;
    }

    static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * True when any message logged under the tag contains the text; MlWebViewTest uses it too.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void launcherOpensTheLandingPage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent next = open(Robolectric.buildActivity(OpenActivity.class, launcher));
        assertEquals(MlConstants._LANDING_URL, next.getStringExtra("load_url"));
        // The launcher path logs no analytics event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        // MlWebView loads the landing URL with an extra APP_OS header set to Android.
        ShadowWebView page = shadowOf(Robolectric.buildActivity(MlWebView.class, next).setup().get().webview);
        assertEquals(MlConstants._LANDING_URL, page.getLastLoadedUrl());
        assertEquals("Android", page.getLastAdditionalHttpHeaders().get("APP_OS"));
    }

    @Test
    public void siteLinkOpensItsPageWithATitleAndAnIndexedView() {
        String page = "http://www.wedding-portal.example/occupation/software_engineer";
        ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class, view(page));
        assertEquals(page, open(controller).getStringExtra("load_url"));
        // The title is the last path segment with underscores turned into spaces and each word
        // capitalized: software_engineer gives Software Engineer.
        assertTrue(logged("FirebaseAnalytics", "WebSearch action=Click label=Software Engineer"));
        // start() and stop() log one App Indexing entry each; the start entry holds a ViewAction
        // with the title, the web URL and an android-app URI that uses https although the page is
        // http.
        controller.start().stop();
        List<ShadowLog.LogItem> indexing = ShadowLog.getLogsForTag("AppIndex");
        assertEquals(2, indexing.size());
        assertEquals("start http://schema.org/ViewAction \"Software Engineer\" " + page
                + " android-app://com.onematrimony.mala/https/www.wedding-portal.example/occupation/software_engineer", indexing.get(0).msg);
        assertTrue(indexing.get(1).msg.startsWith("end "));
    }

    @Test
    public void titlesComeOnlyFromIndexablePages() {
        open(Robolectric.buildActivity(OpenActivity.class, view("http://www.wedding-portal.example/brides")));
        assertTrue(logged("FirebaseAnalytics", "label=Brides"));
        ShadowLog.clear();
        // A profile page and a search page give no title, so nothing is logged.
        open(Robolectric.buildActivity(OpenActivity.class, view("http://www.wedding-portal.example/profile/M123")));
        open(Robolectric.buildActivity(OpenActivity.class, view("http://www.wedding-portal.example/search?q=x")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void otherLinksOpenTheLandingPage() {
        Intent next = open(Robolectric.buildActivity(OpenActivity.class, view("http://elsewhere.example/brides")));
        assertEquals(MlConstants._LANDING_URL, next.getStringExtra("load_url"));
        // An android-app URI with no path names no page, so the landing page opens.
        next = open(Robolectric.buildActivity(OpenActivity.class, view("android-app://com.onematrimony.mala")));
        assertEquals(MlConstants._LANDING_URL, next.getStringExtra("load_url"));
    }

    @Test
    public void appIndexingLinkOpensThePageItNames() {
        Intent next = open(Robolectric.buildActivity(OpenActivity.class,
                view("android-app://com.onematrimony.mala/http/www.wedding-portal.example/occupation/software_engineer")));
        assertEquals("http://www.wedding-portal.example/occupation/software_engineer", next.getStringExtra("load_url"));
        // A deep link opens its page without the WebSearch event.
        assertFalse(logged("FirebaseAnalytics", "WebSearch"));
    }
}
