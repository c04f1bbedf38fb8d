/*
 * Callback for a city POI search that receives the matching Poi list, or an error code and
 * message.
 */
package com.dalmeto.sdk.map.api.listener;

import com.dalmeto.sdk.map.api.model.Poi;

import java.util.List;

public interface PoiSearchResultListener {
    void onGetPoiResult(List<Poi> poiList);

    void onGetPoiError(int errorCode, String errorMsg);
}
