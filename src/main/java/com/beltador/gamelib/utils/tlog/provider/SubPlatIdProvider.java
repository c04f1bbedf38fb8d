package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;

/**
 * The sub platform (sub channel) id, from the key "subplatid" of the APK channel block; 0 when the
 * package has none or it is not a number.
 */
public class SubPlatIdProvider extends FieldProvider.Provider<Integer> {
    public static int getId() {
        String id = ChannelInfo.get("subplatid");
        if (id == null) return 0;
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Integer get() {
        return getId();
    }
}
