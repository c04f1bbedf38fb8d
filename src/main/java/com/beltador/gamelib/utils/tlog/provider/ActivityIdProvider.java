package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;

/**
 * Id of the marketing activity, from the key "activityid" of the APK channel block; "" when the package has none.
 */
public class ActivityIdProvider extends FieldProvider.Provider<String> {
    public static String getId() {
        String id = ChannelInfo.get("activityid");
        return id == null ? "" : id;
    }

    @Override
    public String get() {
        return getId();
    }
}
