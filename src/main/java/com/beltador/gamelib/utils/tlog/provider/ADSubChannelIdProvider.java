/*
 * Reads the adsubchannelid entry from the advertising service's extra map; get delegates to the
 * static getId, so callers such as the tracker properties need no instance.
 */
package com.beltador.gamelib.utils.tlog.provider;

import com.beltador.gamelib.utils.tlog.FieldProvider;
import com.dalmeto.ad.analytics.common.spi.IAdvertisingService;
import com.dalmeto.sdk.core.XServiceManager;

import java.util.Map;

public class ADSubChannelIdProvider extends FieldProvider.Provider<String> {

    @Override
    public String get() {
        return getId();
    }

    /**
     * Returns an empty string when the service, the map or the key is missing; any other value is
     * turned into text, for example an Integer 12 becomes "12".
     */
    public static String getId() {
        IAdvertisingService service = XServiceManager.getServiceOrNull(IAdvertisingService.class);
        if (service != null) {
            Map<String, Object> map = service.getExtraMap();
            if (map != null && !map.isEmpty()){
                Object obj = map.get("adsubchannelid");
                if (obj != null)
                    return String.valueOf(obj);
            }
        }
        return "";
    }
}
