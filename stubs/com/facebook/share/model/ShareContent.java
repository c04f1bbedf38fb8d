// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
package com.facebook.share.model;

/**
 * Base of everything a ShareDialog shows.
 */
public abstract class ShareContent {
    /**
     * null when the content can be shared, else why not.
     */
    public abstract String validate();
}
