package com.beltador.gamelib.Plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.base.IShare;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.ShareResult;
import com.beltador.gamelib.utils.Results;

public class PCShare implements PluginHolder{

    /**
     * Created lazily by getInstance() on its first call; every caller then shares the same pending
     * state.
     */
    private static PCShare mInstance;
    /**
     * Share plugin fetched in init(); while null, share() reports an error instead of sharing.
     */
    private IShare mShare;
    private ShareListener mShareListener;
    /**
     * Share in progress, kept until a resume or an intercepted callback reports it; null means
     * nothing is pending.
     */
    private ShareData mShareData;

    private final static String DY_PROFILE_URL = "snssdk1128://user/profile/";
    private final static String XHS_PROFILE_URL = "xhsdiscover://user/";
    private static final String ERROR_APP_NOT_INSTALLED = "app not installed";
    private static final String ERROR_UID_EMPTY = "uid is empty";
    private static final String ERROR_LAUNCH = "launch page error";

    /**
     * Set when a follow page was launched, so the next resume sends a single "follow back" reply
     * and clears it.
     */
    private boolean following = false;

    /**
     * Logs when the plugin is missing, so callers get both the check and a debug trace.
     */
    private boolean checkNotNull() {
        if (mShare == null) {
            PGLog.d("share plugin is null");
        }
        return mShare != null;
    }

    public static PCShare getInstance() {
        if (mInstance == null) {
            mInstance = new PCShare();
        }
        return mInstance;

    }

    @Override
    public void init(){
        // Plugin id 4 is cast to IShare, so whatever the factory registers under that id must
        // implement it.
        mShare = (IShare) PluginFactory.getInstance().getPlugin(4);
        // 监听分享完成，用于unity分享
        DALREMEX.getInstance().addActivityLifeCycleListener(new CommonActivityLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                PCShare.this.handleShareBack();
            }
        });
    }

    /**
     * Runs on each resume; each report clears its own state, so later resumes send nothing until a
     * new share or follow starts.
     */
    public void handleShareBack(){
        // 分享
        if (mShareData != null){
            ShareResult result = new ShareResult();
            // Ret 0 is sent on return, whatever the external app did; the reply only says control
            // came back.
            result.setRet(0);
            result.setMsg("share back");
            result.setShareId(mShareData.getShareId());
            result.setType(mShareData.getType());
            // Web shares with a live listener get the result directly; any other share, including
            // a web share whose listener was already used, goes to Unity.
            if(mShareData.isWebShare() && mShareListener != null){   //H5 share js just recover the shareId & handleId
                handleWebShare(mShareData.getHandleId(), result);
            }else{
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/share", result);
            }
            // Cleared after reporting so a second resume does not repeat the reply.
            mShareData = null;
        }
        // 关注回调
        if (following) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(0, "follow back"));
            following = false;
        }
    }

    public void share(ShareData shareData){
        mShareData = shareData;
        // mShareData is set before the check, so even the unsupported path leaves a pending share
        // for the next resume.
        if (checkNotNull())
            mShare.share(shareData);
        else
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share", Results.defaultError(-9, "not support"));
    }

    /**
     * Returns true when a Unity share callback was taken over for a pending web share and must not
     * be sent on. Only the share route counts, and only while a share is pending. With no listener
     * the pending share is dropped and false lets the normal path handle it.
     */
    public boolean intercepted(String type, String json) {
        if (!"papersdk://api/share".equals(type)) return false;
        if (mShareData == null) return false;
        if (mShareListener == null) {
            mShareData = null;
            return false;
        }
        // The raw JSON is parsed into a ShareResult so the listener gets the same type as on the
        // resume path.
        handleWebShare(mShareData.getHandleId(), JSON.parseObject(json, ShareResult.class));
        mShareData = null;
        return true;
    }

    /**
     * Web-page variant: marks the share as a web share and keeps the listener, so the result goes
     * back with the share's handleId.
     */
    public void share(ShareData shareData, ShareListener listener) {
        mShareData = shareData;
        mShareData.setWebShare(true);
        mShareListener = listener;
        if (checkNotNull())
            mShare.share(shareData);
        else {
            mShareData = null;
            handleWebShare(shareData.getHandleId(), null);
        }
    }

    /**
     * type 1:goto weibo&&follow someone; 2:goto bili&&follow someone 3: goto dy && follow some one , 4:goto xhs and follow some one
     */
    public void follow(int type, String wbPage, String biliPage, String wbId, String dyOrXhsId) {
        // Each launching branch sets following so the later resume reports "follow back". Early
        // exits send -4 for empty input or a failed launch and -3 for a missing app, and leave
        // following unset.
        switch (type) {
            case 1:
                // Without the app installed, wbPage is opened as a generic view URL; with it, the
                // app's profile activity is started by explicit component, with wbId passed as
                // "uid".
                if (!isAPPInstalled("com.sina.weibo")) {
                    if (TextUtils.isEmpty(wbPage)) {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, "wbPage is empty"));
                        return;
                    }
                    following = true;
                    Uri wbUri = Uri.parse(wbPage);
                    Intent wbIntent = new Intent(Intent.ACTION_VIEW, wbUri);
                    DALREMEX.getInstance().getActivity().startActivity(wbIntent);
                } else {
                    following = true;
                    Intent wbIntent = new Intent();
                    ComponentName cop=new ComponentName("com.sina.weibo","com.sina.weibo.page.ProfileInfoActivity");
                    wbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    wbIntent.setComponent(cop);
                    wbIntent.putExtra("uid",wbId);
                    DALREMEX.getInstance().getActivity().startActivity(wbIntent);
                }
                break;
            case 2:
                if (TextUtils.isEmpty(biliPage)) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, "BiliId is empty"));
                    return;
                }
                try {
                    // The flag is set before the launch and reset in the catch, so a failed start
                    // reports -1 and no later "follow back".
                    following = true;
                    String page = "";
                    // The same biliPage id builds either an app-scheme URL or a web URL, depending
                    // on whether the app is installed.
                    if (isAPPInstalled("tv.danmaku.bili")) {
                        page = "bilibili://space/" + biliPage;
                    } else {
                        page = "https://space.bilibili.com/" + biliPage;
                    }
                    Uri bUri = Uri.parse(page);
                    Intent bIntent = new Intent(Intent.ACTION_VIEW, bUri);
                    DALREMEX.getInstance().getActivity().startActivity(bIntent);
                }catch (Exception e){
                    following = false;
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-1, e.getMessage()));
                }
                break;
            case 3:
                if (TextUtils.isEmpty(dyOrXhsId)) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, ERROR_UID_EMPTY));
                    return;
                }
                if (!isAPPInstalled("com.ss.android.ugc.aweme")) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-3, ERROR_APP_NOT_INSTALLED));
                    return;
                }
                // following is set only after launchPageByUrl confirms something can handle the
                // URL.
                if (launchPageByUrl(DY_PROFILE_URL + dyOrXhsId)) {
                    following = true;
                } else {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, ERROR_LAUNCH));
                }
                break;
            case 4:
                if (TextUtils.isEmpty(dyOrXhsId)) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, ERROR_UID_EMPTY));
                    return;
                }
                if (!isAPPInstalled("com.xingin.xhs")) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-3, ERROR_APP_NOT_INSTALLED));
                    return;
                }
                if (launchPageByUrl(XHS_PROFILE_URL + dyOrXhsId)) {
                    following = true;
                } else {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, ERROR_LAUNCH));
                }
                break;
            default:
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/follow", new BaseResult(-4, "type error"));
                break;
        }
    }

    /**
     * Replies on the wakeup route, with 0 after a successful start, -3 when the app is missing and
     * -4 for bad input.
     */
    public void openApp(int type, String qqKey) {
        PGLog.d("type = " + type + "  key = " + qqKey);
        switch (type) {
            case 1:
                if (!isAPPInstalled("com.tencent.mm")) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(-3, "未安装微信"));
                    return;
                }
                PackageManager pm = DALREMEX.getInstance().getActivity().getPackageManager();
                Intent wxIntent = pm.getLaunchIntentForPackage("com.tencent.mm");
                // Types 1 and 2 start the installed app's launch intent and report 0 at once.
                DALREMEX.getInstance().getActivity().startActivity(wxIntent);
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(0, ""));
                break;
            case 2:
                if (!isAPPInstalled("com.tencent.mobileqq")) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(-3, "未安装QQ"));
                    return;
                }
                PackageManager packageManager = DALREMEX.getInstance().getActivity().getPackageManager();
                Intent qqIntent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                DALREMEX.getInstance().getActivity().startActivity(qqIntent);
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(0, ""));
                break;
            case 3:
                if (!isAPPInstalled("com.tencent.mobileqq")) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(-3, "未安装QQ"));
                    return;
                }
                if (TextUtils.isEmpty(qqKey)) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(-4, "qqKey is null"));
                    return;
                }
                Intent intent = new Intent();
                // qqKey is appended as-is to an already URL-encoded query, so the key must not
                // need further escaping.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqKey));
                // Only this branch guards startActivity, so a start failure is reported as -1 with
                // the exception message.
                try {
                    DALREMEX.getInstance().getActivity().startActivity(intent);
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(0, ""));
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(-1, e.getMessage()));
                }
                break;
            default:
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/wakeup", new BaseResult(-4, "type error"));
                break;
        }
    }

    /**
     * Maps a type code to a package name and replies with JSON on the install route, such as
     * {"ret":0,"response":1} when that package is installed. Types 2 and 3 check the same package.
     * Any type outside 0 to 10 leaves packName empty and sends -4 "type error".
     */
    public void appInstall(int type){
        String packName = "";
        switch (type){
            case 0:
                packName = "com.tencent.mm";
                break;
            case 1:
                packName = "com.sina.weibo";
                break;
            case 2:
            case 3:
                packName = "com.tencent.mobileqq";
                break;
            case 4:
                packName = "com.facebook.katana";
                break;
            case 5:
                packName = "com.instagram.android";
                break;
            case 6:
                packName = "jp.naver.line.android";
                break;
            case 7:
                packName = "com.twitter.android";
                break;
            case 8:
                packName = "com.xingin.xhs";
                break;
            case 9:
                packName = "com.ss.android.ugc.aweme";
                break;
            case 10:
                packName = "tv.danmaku.bili";
                break;
            default:
                packName = "";
                break;
        }
        if (TextUtils.isEmpty(packName)){
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/install", new BaseResult(-4, "type error"));
        }else {
            JSONObject object = new JSONObject();
            object.put("ret", 0);
            object.put("response", isAPPInstalled(packName) ? 1 : 0);
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share/install", object.toJSONString());
        }
    }

    /**
     * The listener is one-shot: it is cleared after its first call, so later results for the same
     * share are dropped.
     */
    public void handleWebShare(String handleId, ShareResult result) {
        if (mShareListener != null) {
            mShareListener.result(handleId, result);
            mShareListener = null;
        }
    }

    /**
     * Installed means getPackageInfo succeeds; NameNotFoundException is logged and counted as not
     * installed.
     */
    private boolean isAPPInstalled(String pack) {
        if (TextUtils.isEmpty(pack)) return false;
        PackageInfo packageInfo;
        try{
            packageInfo = DALREMEX.getInstance().getActivity().getPackageManager().getPackageInfo(pack, 0);
        }
        catch (PackageManager.NameNotFoundException e){
            packageInfo = null;
            PGLog.w(e);
        }

        return  (packageInfo != null);
    }

    /**
     * Checks that an activity can handle the URL before starting it, so a missing handler returns
     * false and the caller reports a launch error. FLAG_ACTIVITY_NEW_TASK is set because the
     * lookup goes through the Application's package manager.
     */
    private boolean launchPageByUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        if (DALREMEX.getInstance().getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }

        DALREMEX.getInstance().getActivity().startActivity(intent);
        return true;
    }

    public interface ShareListener{
        void result(String handleId, ShareResult result);
    }
}
