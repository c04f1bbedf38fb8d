// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
package com.facebook.share.model;

import java.io.File;

public final class ShareVideoContent extends ShareContent {
    private ShareVideo video;

    @Override
    public String validate() {
        if (video == null || video.getLocalUrl() == null) {
            return "no video";
        }
        if ("file".equals(video.getLocalUrl().getScheme()) && !new File(video.getLocalUrl().getPath()).isFile()) {
            return "video file not found";
        }
        return null;
    }

    public static final class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.video = video;
            return this;
        }

        /**
         * Returns the builder's own object, so a later setVideo still changes it, unlike the
         * Facebook SDK, which builds a new one.
         */
        public ShareVideoContent build() {
            return content;
        }
    }
}
