// Local stand-in for Facebook's Messenger SDK (com.facebook.messenger), which no registry serves
// here. Only the members this app calls.
package com.facebook.messenger;

import android.net.Uri;

// What to send to Messenger: the content's URI and its mime type.
public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static class Builder {
        private final Uri uri;
        private final String mimeType;

        private Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this.uri, this.mimeType);
        }
    }
}
