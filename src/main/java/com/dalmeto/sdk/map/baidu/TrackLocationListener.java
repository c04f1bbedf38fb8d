/*
 * Wraps a LocationListener so that each error is first recorded with TrackUtils.trackLocation and
 * then forwarded, while successful locations pass straight through untracked. A null target is
 * tolerated: callbacks are then dropped, but errors are still tracked.
 */
package com.dalmeto.sdk.map.baidu;

import com.dalmeto.sdk.map.api.listener.LocationListener;
import com.dalmeto.sdk.map.api.model.LocationInfo;

public class TrackLocationListener implements LocationListener {
    private LocationListener target;

    public TrackLocationListener(LocationListener target) {
        this.target = target;
    }

    @Override
    public void onReceiveLocation(LocationInfo locationInfo) {
        if (target != null) {
            target.onReceiveLocation(locationInfo);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        TrackUtils.trackLocation(errorCode, errorMsg);

        if (target != null) {
            target.onError(errorCode, errorMsg);
        }
    }
}
