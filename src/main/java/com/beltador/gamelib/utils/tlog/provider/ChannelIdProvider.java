package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;

/**
 * Id of the ad platform channel (adPlatID), from the key "channel" of the APK channel block; "" when the package has none.
 */
public class ChannelIdProvider extends FieldProvider.Provider<String> {
    public static String getId() {
        String id = ChannelInfo.get("channel");
        return id == null ? "" : id;
    }

    @Override
    public String get() {
        return getId();
    }
}
