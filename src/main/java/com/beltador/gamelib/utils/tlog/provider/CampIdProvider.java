package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;

/**
 * Id of the campaign, from the key "campid" of the APK channel block; "" when the package has none.
 */
public class CampIdProvider extends FieldProvider.Provider<String> {
    public static String getId() {
        String id = ChannelInfo.get("campid");
        return id == null ? "" : id;
    }

    @Override
    public String get() {
        return getId();
    }
}
