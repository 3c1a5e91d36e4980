// Local stand-in for the Crashlytics SDK, which no registry here serves: it writes what it is
// given to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}
