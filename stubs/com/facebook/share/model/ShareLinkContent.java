// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private Uri contentUrl;

    public Uri getContentUrl() {
        return contentUrl;
    }

    @Override
    public String validate() {
        return contentUrl == null || contentUrl.getScheme() == null ? "link has no valid content url" : null;
    }

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        /**
         * The quote is dropped here; the library keeps it on the content.
         */
        public Builder setQuote(String quote) {
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
