/*
 * Callback that receives either a resolved LocationInfo or an error code with its message.
 */
package com.dalmeto.sdk.map.api.listener;

import com.dalmeto.sdk.map.api.model.LocationInfo;

public interface LocationListener {
    void onReceiveLocation(LocationInfo locationInfo);
    void onError(int errorCode, String errorMsg);
}
