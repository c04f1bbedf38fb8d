/*
 * Contract a map backend implements as an XService: a privacy-agreement switch, the distance
 * between two LatLng points, a location request and a keyword POI search in a city, the last two
 * answering through listeners.
 */
package com.dalmeto.sdk.map.api;

import com.dalmeto.sdk.core.service.XService;
import com.dalmeto.sdk.map.api.listener.LocationListener;
import com.dalmeto.sdk.map.api.listener.PoiSearchResultListener;
import com.dalmeto.sdk.map.api.model.CitySearchOption;
import com.dalmeto.sdk.map.api.model.LatLng;

public interface IMapService extends XService {
    /* 设置是否隐私合规 */
    void setAgreePrivacy();

    /**
     * 计算两点间距离( m）
     */
    double getDistance(LatLng point1, LatLng point2);

    /**
     * 请求定位
     */
    void requestLocation(LocationListener listener);

    /**
     * poi搜索
     */
    void poiSearchInCity(CitySearchOption citySearchOption, PoiSearchResultListener listener);
}
