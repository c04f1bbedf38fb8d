/*
 * Wraps a PoiSearchResultListener so that results pass straight through, while errors are
 * forwarded first and then recorded with TrackUtils.trackPoi. Tracking therefore runs only after
 * the caller's error handler returns. A null target drops the callbacks, but errors are still
 * tracked.
 */
package com.dalmeto.sdk.map.baidu;

import com.dalmeto.sdk.map.api.listener.PoiSearchResultListener;
import com.dalmeto.sdk.map.api.model.Poi;

import java.util.List;

public class TrackPoiSearchResultListener implements PoiSearchResultListener {
    private PoiSearchResultListener mTarget;

    public TrackPoiSearchResultListener(PoiSearchResultListener target) {
        mTarget = target;
    }

    @Override
    public void onGetPoiResult(List<Poi> poiList) {
        if (mTarget != null) {
            mTarget.onGetPoiResult(poiList);
        }
    }

    @Override
    public void onGetPoiError(int errorCode, String errorMsg) {
        if (mTarget != null) {
            mTarget.onGetPoiError(errorCode, errorMsg);
        }

        TrackUtils.trackPoi(errorCode, errorMsg);
    }
}
