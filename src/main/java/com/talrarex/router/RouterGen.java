package com.talrarex.router;

import com.beltador.gamelib.PCRouter;
import com.beltador.gamelib.permission.PermissionRouter;
import com.beltador.gamelib.proguard.EmulatorDetectUtils;
import com.beltador.gamelib.router.filters.NewThreadFilter;
import com.beltador.gamelib.router.filters.PayFilter;
import com.beltador.gamelib.ui.webview.WebManager;
import com.beltador.gamelib.utils.download.DownloadService;
import com.beltador.gamelib.utils.download.Downloader;
import com.beltador.gamelib.utils.tlog.log.qos.Qos;
import com.talrarex.router.filter.RouterFilter;
import com.talrarex.router.filter.RouterSource;

public class RouterGen {

    /**
     * A switch on a String compares with hashCode and then equals, so matching is exact and
     * case-sensitive: a trailing slash or different letter case falls to default, and a null path
     * throws NullPointerException before any case is tried. The json is not checked here and
     * reaches each handler as given, null included.
     */
    public static void router(String path, String json) {
        switch (path) {
            // Paths that share a prefix are separate keys with no prefix matching, so
            // "antiaddiction/test" reaches addictionTest and never antiAddiction.
            case "papersdk://api/account/antiaddiction":
                PCRouter.antiAddiction(json);
                // Every case ends in break; removing one would let control fall into the next case
                // and call a second handler for the same request.
                break;
            case "papersdk://api/account/antiaddiction/test":
                PCRouter.addictionTest(json);
                break;
            case "papersdk://api/account/bind/guest":
                PCRouter.bindPaper(json);
                break;
            case "papersdk://api/account/bind/guest/ui":
                PCRouter.guestBindUi(json);
                break;
            case "papersdk://api/account/bind/guesttoemail":
                PCRouter.bindEmailAccount(json);
                break;
            case "papersdk://api/account/bind/guesttophone":
                PCRouter.bindPhone(json);
                break;
            case "papersdk://api/account/bind/info":
                PCRouter.queryBindInfo(json);
                break;
            case "papersdk://api/account/bind/papertotp":
                PCRouter.bindThirdPartyAccount(json);
                break;
            case "papersdk://api/account/bind/realname":
                PCRouter.addRealInfo(json);
                break;
            case "papersdk://api/account/bind/realname/ui":
                PCRouter.realNameUi(json);
                break;
            case "papersdk://api/account/bind/tptoemail":
                PCRouter.thirdPartyBindEmail(json);
                break;
            case "papersdk://api/account/bind/unbindtp":
                PCRouter.guestBindTp(json);
                break;
            case "papersdk://api/account/code":
                PCRouter.senCode(json);
                break;
            case "papersdk://api/account/emailcode":
                PCRouter.sendEmailCode(json);
                break;
            case "papersdk://api/account/exists":
                PCRouter.accountExit(json);
                break;
            case "papersdk://api/account/haslocalguest":
                // hasLocalGuest, isGuest, logout and exit take no arguments, so any json sent with
                // these paths is dropped.
                PCRouter.hasLocalGuest();
                break;
            case "papersdk://api/account/isguest":
                PCRouter.isGuest();
                break;
            case "papersdk://api/account/login":
                PCRouter.login(json);
                break;
            case "papersdk://api/account/login/invalid":
                PCRouter.registerLoginInvalidListener(json);
                break;
            case "papersdk://api/account/login/ui/config":
                PCRouter.setUiConfig(json);
                break;
            case "papersdk://api/account/logout":
                PCRouter.logout();
                break;
            case "papersdk://api/account/migratedata":
                PCRouter.migrateData(json);
                break;
            case "papersdk://api/account/passwordlogin":
                PCRouter.accountLogin(json);
                break;
            case "papersdk://api/account/phonecode":
                PCRouter.getPhoneCode(json);
                break;
            case "papersdk://api/account/realnameinfo":
                PCRouter.getRNInfo(json);
                break;
            case "papersdk://api/account/refreshtoken":
                PCRouter.refreshToken(json);
                break;
            case "papersdk://api/account/regemail":
                PCRouter.regEmail(json);
                break;
            case "papersdk://api/account/register":
                PCRouter.registerAccount(json);
                break;
            case "papersdk://api/account/regloginphone":
                PCRouter.codeLogin(json);
                break;
            case "papersdk://api/account/regphone":
                PCRouter.registerPhone(json);
                break;
            case "papersdk://api/account/renewal":
                // Among the non-youth account paths only renewal also passes the path on; the
                // youth paths below pass path and json throughout.
                PCRouter.renewal(path, json);
                break;
            case "papersdk://api/account/resetpass":
                PCRouter.resetPassword(json);
                break;
            case "papersdk://api/account/resetpass/email":
                PCRouter.resetEmailPwd(json);
                break;
            case "papersdk://api/account/resetpass/phone":
                PCRouter.resetPhonePwd(json);
                break;
            case "papersdk://api/account/security/bind/account":
                PCRouter.bindSafeAccount(json);
                break;
            case "papersdk://api/account/security/bind/secuity":
                PCRouter.bindSafeAccountByCurrent(json);
                break;
            case "papersdk://api/account/security/code/send":
                PCRouter.sendSafeCode(json);
                break;
            case "papersdk://api/account/security/code/verify":
                PCRouter.verifySafeCode(json);
                break;
            case "papersdk://api/account/security/get":
                PCRouter.getSafeAccount(json);
                break;
            case "papersdk://api/account/security/resetpass":
                PCRouter.resetSafePass(json);
                break;
            case "papersdk://api/account/submitdata":
                PCRouter.submitExtraData(json);
                break;
            case "papersdk://api/account/useragreement":
                PCRouter.onUserAgreement(json);
                break;
            case "papersdk://api/account/verifycode":
                PCRouter.verifyCode(json);
                break;
            case "papersdk://api/account/verifytoken":
                PCRouter.verifyToken(json);
                break;
            case "papersdk://api/account/youth/checklogin":
                PCRouter.checkLogin(path, json);
                break;
            case "papersdk://api/account/youth/faceverify":
                PCRouter.faceVerify(json);
                break;
            case "papersdk://api/account/youth/fastlogin":
                // aaFastLogin is not called here: it is wrapped in an anonymous RouterSource,
                // handed to RouterFilter.create, given a NewThreadFilter through filterBy and
                // started with process(path, json). The inner process parameters shadow the
                // switch's path and json, so the handler receives what the filter chain passes on,
                // and it runs only if the chain calls the source.
                RouterFilter.create(new RouterSource() {
                    @Override
                    public void process(String path, String json) {
                        PCRouter.aaFastLogin(path, json);
                    }
                }).filterBy(new NewThreadFilter()).process(path, json);
                break;
            case "papersdk://api/account/youth/login":
                PCRouter.aaLogin(path, json);
                break;
            case "papersdk://api/account/youth/passwordlogin":
                PCRouter.aaPasswordLogin(path, json);
                break;
            case "papersdk://api/account/youth/phone/automatic/check":
                PCRouter.phoneAutoCheck(path, json);
                break;
            case "papersdk://api/account/youth/phone/automatic/login":
                PCRouter.aaPhoneAutoLogin(path, json);
                break;
            case "papersdk://api/account/youth/refreshtoken":
                // Same wrapping as fastlogin, with aaRefreshToken as the source.
                RouterFilter.create(new RouterSource() {
                    @Override
                    public void process(String path, String json) {
                        PCRouter.aaRefreshToken(path, json);
                    }
                }).filterBy(new NewThreadFilter()).process(path, json);
                break;
            case "papersdk://api/account/youth/regloginphone":
                // Same wrapping, with aaVerifyCodeLogin as the source.
                RouterFilter.create(new RouterSource() {
                    @Override
                    public void process(String path, String json) {
                        PCRouter.aaVerifyCodeLogin(path, json);
                    }
                }).filterBy(new NewThreadFilter()).process(path, json);
                break;
            case "papersdk://api/account/youth/verifytoken":
                // Same wrapping, with aaVerifyToken as the source.
                RouterFilter.create(new RouterSource() {
                    @Override
                    public void process(String path, String json) {
                        PCRouter.aaVerifyToken(path, json);
                    }
                }).filterBy(new NewThreadFilter()).process(path, json);
                break;
            // The aiHelp paths use mixed-case segments such as "initAndStartMsgCountListener" and
            // "openUI", and since matching is case-sensitive callers must send them exactly so;
            // all four handlers take only the json.
            case "papersdk://api/aiHelp/initAndStartMsgCountListener":
                PCRouter.aihelpInit(json);
                break;
            case "papersdk://api/aiHelp/openUI":
                PCRouter.aiHelpOpen(json);
                break;
            case "papersdk://api/aiHelp/setLanguage":
                PCRouter.aihelpLanguage(json);
                break;
            case "papersdk://api/aiHelp/updateUserInfo":
                PCRouter.aihelpUpdateInfo(json);
                break;
            case "papersdk://api/app/review":
                PCRouter.appReview(path, json);
                break;
            case "papersdk://api/cloudpush/tags":
                PCRouter.pushTag(json);
                break;
            case "papersdk://api/debug/openlog":
                // debug/openlog passes the path to logcat as well, while test/logswitch further
                // down passes only the json to logSwitch.
                PCRouter.logcat(path, json);
                break;
            case "papersdk://api/device/isEmulator":
                // The wrapped source ignores its own path and json and calls emulatorDetect with
                // no arguments; the routing arguments go into the filter chain but never into the
                // detection call.
                RouterFilter.create(new RouterSource() {
                    @Override
                    public void process(String path, String json) {
                        EmulatorDetectUtils.emulatorDetect();
                    }
                }).filterBy(new NewThreadFilter()).process(path, json);
                break;
            case "papersdk://api/download/clearNotification":
                // Download paths are split between two classes: clearNotification and both
                // keepAlive paths go to DownloadService, while single-file and list operations go
                // to Downloader; every one receives path and json.
                DownloadService.clearNotification(path, json);
                break;
            case "papersdk://api/download/download":
                Downloader.downloadFile(path, json);
                break;
            case "papersdk://api/download/keepAlive":
                DownloadService.notify(path, json);
                break;
            case "papersdk://api/download/keepAlive/test":
                DownloadService.notifyTest(path, json);
                break;
            case "papersdk://api/download/list/delete":
                Downloader.delete(path, json);
                break;
            case "papersdk://api/download/list/download":
                Downloader.downloadFiles(path, json);
                break;
            case "papersdk://api/download/list/query":
                Downloader.queryFiles(path, json);
                break;
            case "papersdk://api/download/list/suspend":
                // list/suspend maps to Downloader.pause.
                Downloader.pause(path, json);
                break;
            case "papersdk://api/download/query":
                Downloader.queryFile(path, json);
                break;
            case "papersdk://api/game/copystring":
                PCRouter.copyString(json);
                break;
            case "papersdk://api/game/exit":
                PCRouter.exit();
                break;
            case "papersdk://api/game/init":
                PCRouter.initConfig(json);
                break;
            case "papersdk://api/game/language":
                PCRouter.setLanguage(path, json);
                break;
            case "papersdk://api/game/update":
                // game/update maps to updateGameRegion.
                PCRouter.updateGameRegion(path, json);
                break;
            case "papersdk://api/monitor/network/checkUI":
                PCRouter.networkDiagnosisUi(path, json);
                break;
            case "papersdk://api/notification/isenabled":
                // isNotificationEnable gets only the path and no payload, as sdkInfo does further
                // down.
                PCRouter.isNotificationEnable(path);
                break;
            case "papersdk://api/notification/register":
                PCRouter.registerLocalPush(json);
                break;
            case "papersdk://api/notification/removeAll":
                PCRouter.cancelAllLocalPush(json);
                break;
            case "papersdk://api/notification/removeWithIds":
                PCRouter.cancelLocalPush(json);
                break;
            case "papersdk://api/notification/setting":
                // openNotificationSetting takes no arguments, so the payload for this path is
                // dropped.
                PCRouter.openNotificationSetting();
                break;
            case "papersdk://api/oss/upload":
                PCRouter.uploadOss(path, json);
                break;
            case "papersdk://api/pay/buy":
                // The only case filtered by PayFilter rather than NewThreadFilter; pay itself
                // receives only the json passed on by the chain, not the path.
                RouterFilter.create(new RouterSource() {
                    @Override
                    public void process(String path, String json) {
                        PCRouter.pay(json);
                    }
                }).filterBy(new PayFilter()).process(path, json);
                break;
            case "papersdk://api/pay/currency/detail":
                PCRouter.currencyDetail(path, json);
                break;
            case "papersdk://api/pay/ordercomplete":
                PCRouter.orderComplete(json);
                break;
            case "papersdk://api/pay/productinfo":
                PCRouter.queryProductInfo(json);
                break;
            case "papersdk://api/pay/tradeStatus":
                PCRouter.queryTrade(json);
                break;
            case "papersdk://api/permission/check":
                PCRouter.checkPermission(path, json);
                break;
            case "papersdk://api/permission/compliancerequest":
                PCRouter.permissionComplianceRequest(path, json);
                break;
            case "papersdk://api/permission/opensettings":
                PCRouter.openSettings(path, json);
                break;
            case "papersdk://api/permission/request":
                // permission/request goes to PCRouter.requestPermission, while request/test below
                // goes to PermissionRouter.requestPermission, another class with the same method
                // name and arguments.
                PCRouter.requestPermission(path, json);
                break;
            case "papersdk://api/permission/request/test":
                PermissionRouter.requestPermission(path, json);
                break;
            case "papersdk://api/permission/shouldshowrationale":
                PCRouter.shouldShowRationale(path, json);
                break;
            case "papersdk://api/push/nightarea":
                PCRouter.setPushNightArea(json);
                break;
            case "papersdk://api/push/switch":
                PCRouter.setPushSwitch(json);
                break;
            case "papersdk://api/reportUI":
                PCRouter.feedbackUpload(path, json);
                break;
            // reportUI and reportUI/v2 go to different methods, feedbackUpload and feedbackV2,
            // each given path and json.
            case "papersdk://api/reportUI/v2":
                PCRouter.feedbackV2(path, json);
                break;
            case "papersdk://api/sdkInfo":
                PCRouter.sdkInfo(path);
                break;
            case "papersdk://api/share":
                PCRouter.share(json);
                break;
            case "papersdk://api/share/follow":
                PCRouter.follow(json);
                break;
            case "papersdk://api/share/install":
                PCRouter.appInstall(path, json);
                break;
            case "papersdk://api/share/wakeup":
                PCRouter.openApp(json);
                break;
            // The takeovercode paths pass only the json to their PCRouter methods.
            case "papersdk://api/takeovercode/create":
                PCRouter.createTakeoverCode(json);
                break;
            case "papersdk://api/takeovercode/guestlogin":
                PCRouter.takeoverGuestLogin(json);
                break;
            case "papersdk://api/takeovercode/index":
                PCRouter.getTakeoverCode(json);
                break;
            case "papersdk://api/takeovercode/takeover":
                PCRouter.useTakeoverCode(json);
                break;
            case "papersdk://api/takeovercode/takeover3rd":
                PCRouter.takeoverTP(json);
                break;
            case "papersdk://api/test/logswitch":
                PCRouter.logSwitch(json);
                break;
            case "papersdk://api/tlog/getdeviceinfo":
                // getdeviceinfo calls Qos.deviceLog with no arguments; the other tlog paths pass
                // path and json, with join and join/v2 going to joinLog and joinJson respectively.
                Qos.deviceLog();
                break;
            case "papersdk://api/tlog/join":
                Qos.joinLog(path, json);
                break;
            case "papersdk://api/tlog/join/v2":
                Qos.joinJson(path, json);
                break;
            case "papersdk://api/tlog/send":
                Qos.sendLog(path, json);
                break;
            case "papersdk://api/track":
                PCRouter.trackEvent(json);
                break;
            case "papersdk://api/track/appsflyer/deeplink":
                PCRouter.deeplink(json);
                break;
            // checkcharge also gets the path, while reportcharge gets only the json.
            case "papersdk://api/youth/checkcharge":
                PCRouter.checkCharge(path, json);
                break;
            case "papersdk://api/youth/reportcharge":
                PCRouter.reportCharge(json);
                break;
            case "papersdk://internal/tlog":
                Qos.internal(path, json);
                break;
            // Opening "view/webview" goes through PCRouter.openWebUrl, while close, hide, js,
            // show, toJs and webview2 go straight to WebManager and jsNotification goes to
            // PCRouter.defaultCallback.
            case "papersdk://view/webview":
                PCRouter.openWebUrl(path, json);
                break;
            case "papersdk://view/webview/close":
                WebManager.closeWebView(path, json);
                break;
            case "papersdk://view/webview/hide":
                WebManager.hideWeb(path, json);
                break;
            case "papersdk://view/webview/js":
                WebManager.executeJs(path, json);
                break;
            case "papersdk://view/webview/jsNotification":
                PCRouter.defaultCallback(path, json);
                break;
            case "papersdk://view/webview/show":
                WebManager.showWeb(path, json);
                break;
            case "papersdk://view/webview/toJs":
                WebManager.toJs(path, json);
                break;
            case "papersdk://view/webview2":
                WebManager.openWebDialog(path, json);
                break;
            case "papersdk://web":
                PCRouter.openUrl(json);
                break;
            // Unlisted paths reach routerError with both arguments, and the switch itself throws
            // nothing for them.
            default:
                PCRouter.routerError(path, json);
                break;
        }
    }

    private static void defaultRouter(String path, String json) {
        System.out.println("processor to router: " + path + " not found!");
    }

}
