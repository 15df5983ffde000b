/*
 * Starts a local RegistrationServer and points MlConstants._REGISTER_URL at it, then stores a new
 * push token through the messaging service and starts MlWebView, which registers the token with
 * the login cookie's pid in the background. The isUpdateSent preference then tells whether the
 * server accepted it.
 */
package com.belnofen.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import server.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    RegistrationServer server;

    @Before
    public void startServer() throws Exception {
        server = new RegistrationServer(0);
        MlConstants._REGISTER_URL = server.url();
        // MlWebView keeps the profile id and token in static fields, which outlive a single test,
        // so they are cleared first.
        MlWebView.profile_id = null;
        MlWebView.refreshToken = null;
        CookieManager.getInstance().setCookie(MlWebViewTest.SITE, "ml_ulac=" + URLEncoder.encode("{\"pid\":\"M77\"}", "UTF-8"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    String register(String token) throws InterruptedException {
        Robolectric.buildService(MlFirebaseMessagingService.class).create().get().onNewToken(token);
        MlWebView activity = MlWebViewTest.start(MlWebViewTest.tab(MlWebViewTest.SITE, "0"));
        // Polls up to 200 times, 25 ms apart (about 5 s), until MlWebView clears mRegisterTask,
        // idling the main looper each time so work posted back to the main thread can run.
        for (int i = 0; i < 200 && activity.mRegisterTask != null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return MlWebViewTest.prefs("AppFcmSharedPref").getString("isUpdateSent", null);
    }

    @Test
    public void sendsTheNewPushTokenWithTheProfile() throws Exception {
        assertEquals("true", register("token-1"));
        assertEquals(1, server.registrations.size());
        assertEquals("M77", server.registrations.get(0).get("profile_id"));
        assertEquals("token-1", server.registrations.get(0).get("token"));
    }

    @Test
    public void refusedRegistrationIsTriedAgainLater() throws Exception {
        // An empty token is refused, so nothing is recorded and isUpdateSent stays false for a
        // later try.
        assertEquals("false", register(""));
        assertTrue(server.registrations.isEmpty());
    }
}
