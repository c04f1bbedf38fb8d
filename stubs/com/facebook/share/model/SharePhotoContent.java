// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which is not served.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    @Override
    public String validate() {
        if (photos.isEmpty()) {
            return "no photo";
        }
        for (SharePhoto photo : photos) {
            if (photo == null || photo.getBitmap() == null) {
                return "photo has no image";
            }
        }
        return null;
    }

    public static final class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        /**
         * Returns the builder's own object, so later addPhoto calls still change it, unlike the
         * Facebook SDK, which builds a new one.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
