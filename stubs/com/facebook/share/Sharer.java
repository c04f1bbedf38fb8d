// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
