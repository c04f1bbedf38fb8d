/*
 * Implements IShare by handing share requests to GFApi.share and reporting outcomes as ShareResult
 * on the share callback route. The pending request lives in mShareData: share stores it, error
 * callbacks clear it and send a failure. Because success and cancel only log, the onResume
 * listener registered in the constructor turns a still-pending request into a ret 0 "share back"
 * result. It also answers app-installed queries by mapping a share type to a package name and
 * checking PackageManager.
 */
package com.beltador.pcsdktp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.compat.RetCode;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCShare;
import com.beltador.gamelib.Plugin.base.IShare;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.ShareResult;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.oversea.GFApi;
import com.beltador.oversea.IShareListener;
import com.beltador.oversea.ShareParams;

public class OVERSEAShare implements IShare {
    private final static String DY_PROFILE_URL = "snssdk1128://user/profile/";
    private final static String XHS_PROFILE_URL = "xhsdiscover://user/";
    private final static String ERROR_UID_EMPTY = "uid is empty";
    private final static String ERROR_APP_NOT_INSTALLED = "app not installed";
    private final static String ERROR_LAUNCH = "launch page error";
    /**
     * Pending share, non-null from share until an error callback or the next onResume clears it.
     */
    private ShareData mShareData;

    public OVERSEAShare(){
        Log.e("DALREMEX","oversea share init");
        // Returning to any activity while a share is pending counts as the end of that share,
        // whatever the user did; the listener is registered once per instance.
        DALREMEX.getInstance().addActivityLifeCycleListener(new CommonActivityLifecycleListener(){
            @Override
            public void onResume(Activity activity) {
                handleShareBack();
            }
        });
    }

    private void handleShareBack(){
        // Null when no share is pending, so ordinary resumes send nothing; clearing it afterwards
        // keeps one share from being reported twice.
        if(mShareData!=null){
            ShareResult sr = new ShareResult();
            sr.setRet(0);
            sr.setMsg("share back");
            sr.setShareId(mShareData.getShareId());
            sr.setType(mShareData.getType());
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share", sr);
            mShareData = null;
        }
    }

    @Override
    public void share(ShareData params) {

        // Stored before any check so the resume listener can report it. Each failure path below
        // resets it before sending the error, so no second "share back" follows.
        mShareData = params;

        Activity activity = PcActivityManager.getTopActivity();

        // With no top activity nothing is shared and NORMAL_FAILED is reported at once.
        if(activity == null){
            String errorMsg = "activity is null";
            PGLog.d(errorMsg);
            mShareData = null;
            shareCallback(params,RetCode.NORMAL_FAILED.code,errorMsg);
            return;
        }

        ShareParams sp = new ShareParams();
        sp.setPicturePath(params.getPicturePath());
        sp.setWebUrl(params.getWebUrl());
        sp.setTitle(params.getTitle());
        sp.setType(params.getType());
        sp.setDescription(params.getDescription());
        sp.setShareID(params.getShareId());
        sp.setText(params.getText());
        sp.setThumbImageUrl(params.getThumbImageUrl());

        GFApi.share(activity, sp, new IShareListener() {
            @Override
            public void onSuccess() {
                // Success and cancel send nothing here; the result reaches the game through
                // handleShareBack when the activity resumes.
                PGLog.d("share success");
            }

            @Override
            public void onCancel() {
                PGLog.d("share cancel");
            }

            @Override
            public void onFailed(String errorMsg) {
                PGLog.d("share failed");
                mShareData = null;
                shareCallback(params,RetCode.NORMAL_FAILED.code,errorMsg);
            }

            @Override
            public void onUninstalled(int type) {
                PGLog.d("share app uninstalled");
                mShareData = null;
                shareCallback(params,RetCode.APP_NOT_INSTALLED.code,"app uninstalled");
            }
        });
    }

    public void share(ShareData shareData, PCShare.ShareListener listener) {
        // The listener is not passed on; results go through the same callback routes as
        // share(ShareData).
        share(shareData);
    }

    public void follow(int type, String wbPage, String biliId, String wbUid, String dyUid) {
        // no use
    }

    private boolean isAPPInstalled(String packageName) {
        // Empty names and packages PackageManager cannot find both count as not installed; the
        // NameNotFoundException is only logged.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = DALREMEX.getInstance().getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PGLog.w(e);
        }

        return packageInfo != null;
    }

    public void follow(int type, String wbPage, String biliId, String wbUid, String uid, String mediaCode, String sceneCode) {
    }

    public void openApp(int type, final String uid) {
        // not supported
    }

    public void appInstall(int type) {
        PGLog.d("appInstall  type= " + type);
        String packagename = "";
        // Share types 0 to 10 map to fixed package names, with 2 and 3 sharing one package; any
        // other type leaves the name empty.
        switch (type) {
            case 0:
                packagename = "com.tencent.mm";//微信
                break;
            case 1:
                packagename = "com.sina.weibo";//微博
                break;
            case 2:
                packagename = "com.tencent.mobileqq";//qq空间
                break;
            case 3:
                packagename = "com.tencent.mobileqq";//qq聊天
                break;
            case 4:
                packagename = "com.facebook.katana";//facebook
                break;
            case 5:
                packagename = "com.instagram.android";//instagram
                break;
            case 6:
                packagename = "jp.naver.line.android";//line
                break;
            case 7:
                packagename = "com.twitter.android";//twitter
                break;
            case 8:
                packagename = "com.xingin.xhs";//小红书
                break;
            case 9:
                packagename = "com.ss.android.ugc.aweme";//抖音
                break;
            case 10:
                packagename = "tv.danmaku.bili";//bilibili
                break;
            default:
                break;
        }

        // An unknown type answers ret -4. A known one answers JSON with ret 0 and response 1 when
        // installed, 0 when not; for example, type 4 with its package present gives ret 0,
        // response 1.
        if(TextUtils.isEmpty(packagename)){
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/install", new BaseResult(-4, "type error"));
        }else {
            JSONObject jo = new JSONObject();
            jo.put("ret",0);
            jo.put("response",isAPPInstalled(packagename) ? 1 : 0);
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/install",jo.toJSONString());
        }
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as supported.
        return true;
    }

    private static void shareCallback(ShareData shareData, int ret, String msg){
        // Built from the request passed in rather than from mShareData, which callers have already
        // cleared. It is sent as a JSON string, while handleShareBack passes the object itself.
        ShareResult sr = new ShareResult();
        sr.setRet(ret);
        sr.setMsg(msg);
        sr.setType(shareData.getType());
        sr.setShareId(shareData.getShareId());

        DALREMEX.getInstance().sendCB2Unity("papersdk://api/share", JSON.toJSONString(sr));
    }

}
