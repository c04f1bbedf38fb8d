package com.beltador.gamelib.permission;

import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * The answer of a single permission check: response and isRequested are 1/0 flags, and ret -16
 * marks a permission that does not exist on this OS level.
 */
public class CheckPermissionResult extends BaseResult {

    /**
     * The int fields stay 0 when their key is absent from the JSON.
     */
    @JSONField(name = "response")
    private int response;

    @JSONField(name = "isRequested")
    private int isRequested;

    @JSONField(name = "androidTargetSdkVersion")
    private int androidTargetSdkVersion;

    @JSONField(name = "androidOsSdkInt")
    private int androidOsSdkInt;

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public int getIsRequested() {
        return isRequested;
    }

    public void setIsRequested(int isRequested) {
        this.isRequested = isRequested;
    }

    public int getAndroidTargetSdkVersion() {
        return androidTargetSdkVersion;
    }

    public void setAndroidTargetSdkVersion(int androidTargetSdkVersion) {
        this.androidTargetSdkVersion = androidTargetSdkVersion;
    }

    public int getAndroidOsSdkInt() {
        return androidOsSdkInt;
    }

    public void setAndroidOsSdkInt(int androidOsSdkInt) {
        this.androidOsSdkInt = androidOsSdkInt;
    }
}
