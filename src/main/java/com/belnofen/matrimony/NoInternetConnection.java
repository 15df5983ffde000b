/*
 * Offline screen shown after a WebView load error. It keeps the failing URL from its intent. Each
 * retry reopens MlWebView at that URL if the network is back; otherwise it shows a snackbar with
 * its own retry action.
 */
package com.belnofen.matrimony;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.onematrimony.mala.R;

public class NoInternetConnection extends Activity {

    BottomSheetDialog mBottomSheetDialog = null;

    /**
     * Connectivity is checked again on every call. On success, a fresh main MlWebView replaces
     * this screen, and finish keeps back from returning here.
     */
    private void retry_url(){
        boolean isInternet = new MlUtils().haveNetworkConnection(getApplicationContext());
        if (isInternet) {
            String load_url = getIntent().getStringExtra("load_url");

            Intent newTab = new Intent(getApplicationContext(), MlWebView.class);
            newTab.putExtra("load_url", load_url);
            newTab.putExtra("is_newTab", "0");
            startActivity(newTab);
            finish();

        } else {
            // The snackbar's action calls retry_url again, so retries can chain any number of
            // times.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.nointernet), getString(R.string.no_internet_title), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.try_agn), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retry_url();
                        }
                    });

            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(0xfff1591e);
            snackbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nointernet);

        Button mTryagain = (Button) findViewById(R.id.tryagain);

        mTryagain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retry_url();
            }
        });
    }
}
