// Local stand-in for Facebook's Messenger SDK (com.facebook.messenger), which no registry serves
// here. Only the members this app calls.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

// Sends content to the Messenger app.
public class MessengerUtils {

    private static final String PACKAGE_MESSENGER = "com.facebook.orca";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_MESSENGER);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
