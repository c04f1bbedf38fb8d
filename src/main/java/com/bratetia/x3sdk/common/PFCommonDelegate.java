package com.bratetia.x3sdk.common;

/**
 * Implemented by the game (a C# AndroidJavaProxy) and registered through
 * PFCommonBridge.registerCallback; buzyType is an SDKBuzyType value.
 */
public interface PFCommonDelegate {
    void OnAndroidCallback(int buzyType, int msgId, int errorState, String msg, boolean reportOnce);
}
