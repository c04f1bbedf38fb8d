/*
 * Serves as both the request and the answer of the compliance permission call. Permission,
 * rationale and closeTransformPolicy arrive in the incoming JSON, and the same object is written
 * back with granted and the two SDK levels set. Because it extends BaseResult, its ret, msg and
 * any toJson extras are serialized beside these fields. Each @JSONField name equals its Java field
 * name, so the JSON keys stay fixed even if a field is renamed.
 */
package com.beltador.gamelib.model.bean.request;

import com.alibaba.fastjson.annotation.JSONField;
import com.beltador.gamelib.model.bean.result.BaseResult;

/**
 * Request and answer of papersdk://api/permission/compliancerequest: the permission, an optional
 * rationale text and the transform policy come in; granted and both SDK levels go back with
 * ret/msg.
 */
public class Compliance extends BaseResult {

    @JSONField(name = "permission")
    private String permission;

    @JSONField(name = "rationale")
    private String rationale;

    @JSONField(name = "closeTransformPolicy")
    private int closeTransformPolicy;

    /**
     * granted, androidTargetSdkVersion and androidOsSdkInt form the answer side; until set they
     * serialize as false and 0.
     */
    @JSONField(name = "granted")
    private boolean granted;

    @JSONField(name = "androidTargetSdkVersion")
    private int androidTargetSdkVersion;

    @JSONField(name = "androidOsSdkInt")
    private int androidOsSdkInt;

    public Compliance() {
    }

    /**
     * Sets only the permission; every other field keeps its default.
     */
    public Compliance(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getRationale() {
        return rationale;
    }

    public void setRationale(String rationale) {
        this.rationale = rationale;
    }

    public int getCloseTransformPolicy() {
        return closeTransformPolicy;
    }

    public void setCloseTransformPolicy(int closeTransformPolicy) {
        this.closeTransformPolicy = closeTransformPolicy;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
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
