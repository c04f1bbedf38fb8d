/*
 * Implements the map service on Baidu's location and search SDKs, converting between this API's
 * LatLng, Poi and LocationInfo models and Baidu's types, and mapping Baidu status codes onto
 * ErrorCode values. setAgreePrivacy records consent and initializes the map SDK, and getDistance
 * also initializes on demand. poiSearchInCity does not initialize, so a search made before either
 * of those calls reports PERMISSION_UNFINISHED unless the SDK is already initialized. Location
 * requests share one lazily created LocationClient and one registered callback; each new request
 * replaces the previous callback, and the client stops after the first result. Every caller's
 * listener is wrapped in a tracking listener, so errors are also sent as tracking events.
 */
package com.dalmeto.sdk.map.baidu;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalmeto.sdk.map.api.IMapService;
import com.dalmeto.sdk.map.api.listener.LocationListener;
import com.dalmeto.sdk.map.api.listener.PoiSearchResultListener;
import com.dalmeto.sdk.map.api.model.CitySearchOption;
import com.dalmeto.sdk.map.api.model.LatLng;
import com.dalmeto.sdk.map.api.model.LocationInfo;
import com.dalmeto.sdk.map.api.model.Poi;
import com.dalmeto.sdk.map.api.util.ErrorCode;
import com.dalmeto.sdk.util.Apps;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapService implements IMapService {
    /**
     * Created on the first requestLocation call and reused afterwards; it stays null until then,
     * or if construction threw.
     */
    private LocationClient mLocationClient;
    /**
     * Callback currently registered on mLocationClient, kept so the next request can unregister it
     * before registering its own.
     */
    private BDAbstractLocationListener mLocationListener;

    @Override
    public void setAgreePrivacy() {
        // Consent is set on both the location client and the map SDK before initialize() runs
        // below.
        LocationClient.setAgreePrivacy(true);
        com.baidu.mapapi.SDKInitializer.setAgreePrivacy(Apps.getApplication(), true);
        initialize();
    }

    @Override
    public double getDistance(LatLng point1, LatLng point2) {
        // Initializes the SDK if needed before DistanceUtil is used; both points must be non-null
        // because their coordinates are read directly.
        initialize();
        com.baidu.mapapi.model.LatLng baiduPoint1 = new com.baidu.mapapi.model.LatLng(
                point1.getLatitude(), point1.getLongitude());
        com.baidu.mapapi.model.LatLng baiduPoint2 = new com.baidu.mapapi.model.LatLng(
                point2.getLatitude(), point2.getLongitude());
        double distance = DistanceUtil.getDistance(baiduPoint1, baiduPoint2);
        return distance;
    }

    @Override
    public void requestLocation(LocationListener listener) {
        // 使用追踪的locationListener，后面打印定位相关日志
        LocationListener wrapperListener = new TrackLocationListener(listener);

        // The client is built once; if construction throws, the caller gets LOCATION_OTHER with
        // the exception message, and mLocationClient stays null so the next call tries again.
        if (mLocationClient == null) {
            try {
                mLocationClient = new LocationClient(Apps.getApplication());
            } catch (Exception e) {
                MapLog.printStackTrace(e);
                wrapperListener.onError(ErrorCode.Location.LOCATION_OTHER, "LocationClient:" + e.getMessage());
                return;
            }
        }

        // Unregistering the earlier callback means only the newest request's listener receives
        // results; a listener from an earlier request that is still waiting is no longer called.
        if (mLocationListener != null) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
        }
        mLocationClient.registerLocationListener(mLocationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                MapLog.d("baidu onReceiveLocation: " + JSON.toJSONString(location));
                int locType = location.getLocType();

                // Success covers the four named BDLocation types plus the raw value 160. Any other
                // locType is mapped through covertLocationErrorCode, and the message is the SDK
                // description joined with the code; for example, locType 62 gives LOCATION_ERROR
                // (-211) and a message ending in ":62".
                if (isLocationSuccessType(locType)) {
                    LocationInfo locationInfo = buildLocationInfo(location);
                    wrapperListener.onReceiveLocation(locationInfo);
                } else {
                    int errorCode = covertLocationErrorCode(locType);
                    String errorMsg = location.getLocTypeDescription() + ":" + locType;

                    wrapperListener.onError(errorCode, errorMsg);
                }

                // 定位到之后，立即停止定位
                mLocationClient.stop();
            }
        });

        // A client that is still running is stopped first, so the new option and callback apply
        // when start() restarts it below.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

        LocationClientOption option = new LocationClientOption();
        // Only the SignIn location purpose is set; every other option keeps its
        // LocationClientOption default.
        option.setLocationPurpose(LocationClientOption.BDLocationPurpose.SignIn);
        mLocationClient.setLocOption(option);

        mLocationClient.start();
    }

    @Override
    public void poiSearchInCity(CitySearchOption citySearchOption, PoiSearchResultListener originListener) {
        PoiSearchResultListener listener = new TrackPoiSearchResultListener(originListener);

        // Unlike getDistance, this method does not call initialize(), so setAgreePrivacy or
        // getDistance must already have initialized the SDK; otherwise the wrapped listener gets
        // PERMISSION_UNFINISHED and no PoiSearch is created.
        if (!com.baidu.mapapi.SDKInitializer.isInitialized()) {
            listener.onGetPoiError(ErrorCode.PERMISSION_UNFINISHED, "PERMISSION_UNFINISHED");
            return;
        }

        // A new PoiSearch is created for each call and destroyed in onGetPoiResult once its result
        // has been delivered.
        PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                MapLog.d("baidu onGetPoiResult: " + JSON.toJSONString(poiResult));
                // On NO_ERROR, a null or empty getAllPoi() still reaches onGetPoiResult as an
                // empty list rather than an error; other statuses go to onGetPoiError with the
                // mapped code and the enum name as the message.
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> baiduPoiList = poiResult.getAllPoi();

                    List<Poi> poiList = new ArrayList<>();
                    if (baiduPoiList != null && !baiduPoiList.isEmpty()) {
                        for (PoiInfo baiduPoi : baiduPoiList) {
                            Poi poi = buildPoi(baiduPoi);
                            poiList.add(poi);
                        }
                    }

                    listener.onGetPoiResult(poiList);
                } else {
                    listener.onGetPoiError(convertErrorCode(poiResult.error), poiResult.error.name());
                }

                // Runs after both the success and the error path, since this search object is
                // never reused.
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            // Detail results are only logged and are never passed to the caller's listener.
            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
                MapLog.i("baidu onGetPoiDetailResult: " + JSON.toJSONString(poiDetailSearchResult));
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

        PoiCitySearchOption baiduOption = new PoiCitySearchOption().city(citySearchOption.getCity())
                .keyword(citySearchOption.getKeyword());
        // A capacity of zero or less keeps the SDK's default page size; for example, capacity 20
        // requests 20 results per page.
        if (citySearchOption.getCapacity() > 0) {
            baiduOption.pageCapacity(citySearchOption.getCapacity());
        }
        poiSearch.searchInCity(baiduOption);
    }

    /**
     * Initializes only when the SDK is not yet initialized. A BaiduMapSDKException is logged and
     * swallowed, which leaves isInitialized() false, so later POI searches report
     * PERMISSION_UNFINISHED.
     */
    private void initialize() {
        if (!com.baidu.mapapi.SDKInitializer.isInitialized()) {
            try {
                com.baidu.mapapi.SDKInitializer.initialize(Apps.getApplication());
            } catch (BaiduMapSDKException e) {
                MapLog.printStackTrace(e);
            }
        }
    }

    /**
     * 构建POI对象
     */
    private Poi buildPoi(PoiInfo baiduPoi) {
        // Latitude and longitude keep Poi's defaults when Baidu gives no location; the text fields
        // are copied as given and may be null.
        Poi poi = new Poi();
        com.baidu.mapapi.model.LatLng baiduLatLng = baiduPoi.getLocation();
        if (baiduLatLng != null) {
            poi.setLatitude(baiduLatLng.latitude);
            poi.setLongitude(baiduLatLng.longitude);
        }
        poi.setName(baiduPoi.getName());
        poi.setAddress(baiduPoi.getAddress());
        poi.setProvince(baiduPoi.getProvince());
        poi.setCity(baiduPoi.getCity());
        poi.setArea(baiduPoi.getArea());
        poi.setStreetId(baiduPoi.getStreetId());
        poi.setPhoneNum(baiduPoi.getPhoneNum());
        poi.setPostCode(baiduPoi.getPostCode());
        return poi;
    }

    private boolean isLocationSuccessType(int locType) {
        return locType == BDLocation.TypeGpsLocation ||
                locType == BDLocation.TypeNetWorkLocation ||
                locType == BDLocation.TypeOffLineLocation ||
                locType == BDLocation.TypeCacheLocation ||
                locType == 160;
    }

    private LocationInfo buildLocationInfo(BDLocation location) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLatitude(location.getLatitude());
        locationInfo.setLongitude(location.getLongitude());
        locationInfo.setRadius(location.getRadius());
        locationInfo.setAddress(location.getAddrStr());
        locationInfo.setCountry(location.getCountry());
        locationInfo.setProvince(location.getProvince());
        locationInfo.setCity(location.getCity());
        locationInfo.setDistrict(location.getDistrict());
        locationInfo.setStreet(location.getStreet());
        locationInfo.setTown(location.getTown());
        locationInfo.setAdcode(location.getAdCode());
        locationInfo.setLocationDescribe(location.getLocationDescribe());
        return locationInfo;
    }

    /**
     * PARAMER_ERROR and SEARCH_OPTION_ERROR both map to ErrorCode.PARAMER_ERROR (-206).
     * NETWORK_ERROR and NETWORK_TIME_OUT return the literals -12 and -13, which have no ErrorCode
     * constant, and any other status falls to COMMON_ERROR (-200).
     */
    private int convertErrorCode(SearchResult.ERRORNO error) {
        switch (error) {
            case PERMISSION_UNFINISHED:
                return ErrorCode.PERMISSION_UNFINISHED;
            case RESULT_NOT_FOUND:
                return ErrorCode.RESULT_NOT_FOUND;
            case AMBIGUOUS_KEYWORD:
                return ErrorCode.AMBIGUOUS_KEYWORD;
            case AMBIGUOUS_ROURE_ADDR:
                return ErrorCode.AMBIGUOUS_ROURE_ADDR;
            case REQUEST_ERROR:
                return ErrorCode.REQUEST_ERROR;
            case PARAMER_ERROR:
            case SEARCH_OPTION_ERROR:
                return ErrorCode.PARAMER_ERROR;
            case NETWORK_ERROR:
                return -12;
            case NETWORK_TIME_OUT:
                return -13;
            default:
                return ErrorCode.COMMON_ERROR;
        }
    }

    /**
     * 62, 167, 67 and 68 give LOCATION_ERROR (-211). 63 gives -12, the same value used for POI
     * network errors. 69 to 71 give LOCATION_NO_PERMISSION (-212), and anything else gives
     * LOCATION_OTHER (-210).
     */
    private int covertLocationErrorCode(int locType) {
        switch (locType) {
            case 62: // 定位失败
            case 167:
            case 67:
            case 68:
                return ErrorCode.Location.LOCATION_ERROR;
            case 63:// 网络访问异常，无法获取有效定位结果
                return -12;
            case 69:
            case 70:
            case 71:
                return ErrorCode.Location.LOCATION_NO_PERMISSION;
            default:
                return ErrorCode.Location.LOCATION_OTHER;
        }
    }
}
