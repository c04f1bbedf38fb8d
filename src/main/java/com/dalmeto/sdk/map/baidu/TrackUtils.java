/*
 * Turns a map error into one EchoTracker "ClientUIEvent". The error code and message become a
 * small JSON object, which is serialized to a string and placed under "extra" beside fixed model,
 * page, action and result values. The elementname field tells location errors apart from POI
 * errors.
 */
package com.dalmeto.sdk.map.baidu;

import com.dalmeto.android.echotracker.api.EchoTracker;
import com.dalmeto.android.echotracker.api.params.TrackParams;

import org.json.JSONObject;

public class TrackUtils {

    public static void trackLocation(int errorCode, String errorMsg) {
        trackClientUIEvent("location", errorCode, errorMsg);
    }

    public static void trackPoi(int errorCode, String errorMsg) {
        trackClientUIEvent("poi", errorCode, errorMsg);
    }

    public static void trackClientUIEvent(String elementName, int errorCode, String errorMsg) {
        JSONObject extra = getExtraJsonObject(errorCode, errorMsg);
        JSONObject bizProperties = getRequestBizProperties(elementName, extra);

        TrackParams trackParams = new TrackParams.Builder().setProperties(bizProperties).build();
        EchoTracker.getInstance().track("ClientUIEvent", trackParams);
    }

    /**
     * The fixed values are the same for both element names, so POI errors are also sent with
     * modelname "location". For example, trackPoi(-202, "RESULT_NOT_FOUND") yields elementname
     * "poi" and an extra string holding errorCode -202 and errorMsg "RESULT_NOT_FOUND".
     */
    private static JSONObject getRequestBizProperties(String elementName, JSONObject extra) {
        JSONObject bizProperties = new JSONObject();
        try {
            bizProperties.putOpt("modelname", "location");
            bizProperties.putOpt("pagename", "report");
            bizProperties.putOpt("actiontype", "request");
            bizProperties.putOpt("eventresult", 1);
            bizProperties.putOpt("elementname", elementName);
            bizProperties.putOpt("extra", extra != null ? extra.toString() : "");
        } catch (Exception e) {
            MapLog.e("getRequestBizProperties", e);
        }
        return bizProperties;
    }

    /**
     * putOpt skips a null value, so a null errorMsg leaves only errorCode in the object; if a put
     * fails, the failure is logged and the partly filled object is still returned.
     */
    public static JSONObject getExtraJsonObject(int errorCode, String errorMsg) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("errorCode", errorCode);
            extra.putOpt("errorMsg", errorMsg);
        } catch (Exception e) {
            MapLog.e("getExtraJsonObject", e);
        }
        return extra;
    }
}
