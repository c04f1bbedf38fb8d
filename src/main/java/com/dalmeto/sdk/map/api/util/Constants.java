/*
 * Shared keys and route addresses for the map API. The keys name parameters and results, with the
 * value type noted beside each where known. RouterUrl holds three papersdk addresses for location,
 * distance and city POI search.
 */
package com.dalmeto.sdk.map.api.util;

public interface Constants {
    String KEY_LATITUDE = "latitude"; // double
    String KEY_LONGITUDE = "longitude"; // double
    String KEY_DISTANCE = "distance"; // double
    String KEY_POI_LIST = "poiList"; // java.util.List<com.dalmeto.sdk.map.api.model.Poi>
    String KEY_CITY = "city";
    String KEY_KEYWORD = "keyword";
    String KEY_CAPACITY = "capacity";
    String KEY_POINT1= "point1"; // com.dalmeto.sdk.map.api.model.LatLng
    String KEY_POINT2= "point2"; // com.dalmeto.sdk.map.api.model.LatLng



    interface RouterUrl {
        String LOCATION = "papersdk://api/map/location";
        String DISTANCE = "papersdk://api/map/distance";
        String POI_IN_CITY = "papersdk://api/map/poi/city";
    }
}
