/*
 * Robolectric test of the no-connection screen: with no active network, Try again stays on the
 * screen and shows a snackbar with the no-internet title; once a network is back, the snackbar's
 * action reopens the failed page in MlWebView as a normal tab and finishes the screen.
 */
package com.belnofen.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.onematrimony.mala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoInternetConnectionTest {

    static final String PAGE = "http://www.wedding-portal.example/brides";

    @Test
    public void tryAgainReopensThePageOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is saved so it can be restored later, then cleared so the app sees
        // no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent error = new Intent(RuntimeEnvironment.getApplication(), NoInternetConnection.class).putExtra("load_url", PAGE);
        NoInternetConnection activity = Robolectric.buildActivity(NoInternetConnection.class, error).setup().get();

        activity.findViewById(R.id.tryagain).performClick();
        // Idling the main looper runs any posted work before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.no_internet_title), message.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The retry here is the snackbar's action button, not the Try again view.
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MlWebView.class.getName(), reopen.getComponent().getClassName());
        assertEquals(PAGE, reopen.getStringExtra("load_url"));
        assertEquals("0", reopen.getStringExtra("is_newTab"));
        assertTrue(activity.isFinishing());
    }
}
