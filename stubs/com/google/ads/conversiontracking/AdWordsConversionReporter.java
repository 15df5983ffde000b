// A plain stand-in for the ad conversion reporter, which no registry here serves: it only writes to the
// Android log the conversion that it was asked to report.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}
