/*
 * Keeps the running Application in a static field set in onCreate, and logs Firebase Analytics
 * events: screen views under the event name screen_view, and other events named by their category
 * with action and label as parameters.
 */
package com.belnofen.matrimony;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MlApplication extends Application {

    private static MlApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MlApplication getInstance() {
        // Gives null before onCreate has run.
        return instance;
    }

    public void trackScreenView(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(this).logEvent("screen_view", params);
    }

    public void trackEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(this).logEvent(category, params);
    }
}
