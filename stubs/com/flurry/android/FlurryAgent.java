// Local stand-in for the Flurry analytics SDK, which no registry here serves with these calls:
// it writes what it is given to the log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }
}
