/*
 * Collects the SDK's router URIs as string constants, all on the papersdk scheme and mostly on the
 * api host, grouped by feature: game, account, login, payment, tracking, feedback, TLOG,
 * permissions, sharing, takeover codes, downloads and security.
 */
package com.beltador.gamelib.constant;

/**
 * Fields of an annotation type are implicitly public static final, so each value is a compile-time
 * constant usable in switch cases and in other annotations.
 */
public @interface RouterUrlType {

    /**
     * Deprecated routes keep their URIs, so existing callers still compile, only with a
     * deprecation warning.
     */
    @Deprecated
    String NETWORK_DIAGNOSIS = "papersdk://api/monitor/network/checkUI";
    @Deprecated
    String REGISTER_EMAIL = "papersdk://api/account/regemail";
    @Deprecated
    String REGISTER_PHONE = "papersdk://api/account/regphone";
    @Deprecated
    String VERIFY_CODE_LOGON = "papersdk://api/account/regloginphone";
    /**
     * 游戏相关
     */
    String INIT = "papersdk://api/game/init";
    String EXIT = "papersdk://api/game/exit";
    String UPDATE_GAME_REGION = "papersdk://api/game/update";
    /**
     * LANGUAGES and SYSTEM_LANGUAGE hold the identical URI, so a lookup by value cannot tell them
     * apart, and the two cannot both be case labels in one switch.
     */
    String LANGUAGES = "papersdk://api/game/language";
    String SYSTEM_LANGUAGE = "papersdk://api/game/language";
    /**
     * Notification routes split between the notification path, used for system state and local
     * notifications, and the push and cloudpush paths below.
     */
    String NOTIFICATION_ENABLE = "papersdk://api/notification/isenabled";
    String NOTIFICATION_SETTING = "papersdk://api/notification/setting";
    String PUSH_SWITCH = "papersdk://api/push/switch";
    String PUSH_SET_NIGHT = "papersdk://api/push/nightarea";
    String PUSH_TAG = "papersdk://api/cloudpush/tags";
    String LOCAL_PUSH_REGISTER = "papersdk://api/notification/register";
    String LOCAL_PUSH_CANCEL = "papersdk://api/notification/removeWithIds";
    String LOCAL_PUSH_CANCEL_ALL = "papersdk://api/notification/removeAll";
    /**
     * SDK_INFO sits directly under the api host with no feature segment.
     */
    String SDK_INFO = "papersdk://api/sdkInfo";
    String APPSFLYER_DEEPLINK = "papersdk://api/track/appsflyer/deeplink";
    String COPY_STRING = "papersdk://api/game/copystring";
    /**
     * 账户相关
     */
    String GET_REAL_NAME = "papersdk://api/account/realnameinfo";
    String DATA_MIGRATE = "papersdk://api/account/migratedata";
    /**
     * ACCOUNT_EXIT maps to the exists path; logging out is the separate LOGOUT route further down.
     */
    String ACCOUNT_EXIT = "papersdk://api/account/exists";
    String REGISTER_ACCOUNT = "papersdk://api/account/register";
    String SEND_CODE = "papersdk://api/account/code";
    String VERIFY_CODE = "papersdk://api/account/verifycode";
    String RESET_PASSWORD = "papersdk://api/account/resetpass";
    /**
     * The per-channel code and reset routes below are deprecated, while the generic SEND_CODE and
     * RESET_PASSWORD above are not.
     */
    @Deprecated
    String SEND_EMAIL_CODE = "papersdk://api/account/emailcode";
    @Deprecated
    String RESET_EMAIL_PWD = "papersdk://api/account/resetpass/email";
    @Deprecated
    String SEND_PHONE_CODE = "papersdk://api/account/phonecode";
    @Deprecated
    String RESET_PHONE_PWD = "papersdk://api/account/resetpass/phone";
    String QUERY_BIND = "papersdk://api/account/bind/info";
    /**
     * Guest and third-party binding routes share the bind path; the entries ending in ui are
     * distinct URIs from their non-UI counterparts.
     */
    String GUEST_BIND_PAPER = "papersdk://api/account/bind/guest";
    String GUEST_BIND_PAPER_UI = "papersdk://api/account/bind/guest/ui";
    String GUEST_BIND_EMAIL = "papersdk://api/account/bind/guesttoemail";
    String HAS_LOCAL_GUEST = "papersdk://api/account/haslocalguest";
    String GUEST_BIND_PHONE = "papersdk://api/account/bind/guesttophone";
    String REAL_NAME_UI = "papersdk://api/account/bind/realname/ui";
    String REAL_NAME_VERIFY = "papersdk://api/account/bind/realname";
    String TP_BIND_EMAIL = "papersdk://api/account/bind/tptoemail";
    String USER_AGREEMENT = "papersdk://api/account/useragreement";
    String PAPER_BIND_TP = "papersdk://api/account/bind/papertotp";
    String ANTI_ADDICTION = "papersdk://api/account/antiaddiction";
    /**
     * ANTI_ADDICTION_TEST is a separate route one segment below ANTI_ADDICTION.
     */
    String ANTI_ADDICTION_TEST = "papersdk://api/account/antiaddiction/test";
    /**
     * 登录相关
     */
    @Deprecated
    String REFRESH_TOKEN = "papersdk://api/account/refreshtoken";
    @Deprecated
    String VERIFY_TOKEN = "papersdk://api/account/verifytoken";
    /**
     * These login routes use the account youth path, whereas the deprecated token and login routes
     * around them keep the plain account path.
     */
    String AA_REFRESH_TOKEN = "papersdk://api/account/youth/refreshtoken";
    String AA_VERIFY_TOKEN = "papersdk://api/account/youth/verifytoken";
    String AA_CHECK_LOGIN = "papersdk://api/account/youth/checklogin";
    String AA_LOGIN_VERIFYCODE = "papersdk://api/account/youth/regloginphone";
    String AA_LOGIN = "papersdk://api/account/youth/login";
    String AA_FAST_LOGIN = "papersdk://api/account/youth/fastlogin";
    String AA_LOGIN_PASSWORD = "papersdk://api/account/youth/passwordlogin";
    String AA_PHONE_AUTO_CHECK = "papersdk://api/account/youth/phone/automatic/check";
    String AA_PHONE_AUTO_LOGIN = "papersdk://api/account/youth/phone/automatic/login";
    String FACE_VERIFY = "papersdk://api/account/youth/faceverify";
    String LOGIN_INVALID = "papersdk://api/account/login/invalid";
    @Deprecated
    String PASSWORD_LOGIN = "papersdk://api/account/passwordlogin";


    @Deprecated
    String LOGIN = "papersdk://api/account/login";
    String LOGOUT = "papersdk://api/account/logout";
    String RENEWAL = "papersdk://api/account/renewal";
    String IS_GUEST = "papersdk://api/account/isguest";
    String SUBMIT_GAME_DATA = "papersdk://api/account/submitdata";

    /**
     * 支付相关
     */
    String CHECK_CHARGE = "papersdk://api/youth/checkcharge";
    /**
     * CHECK_CHARGE, REPORT_CHARGE and CB_REPORT_DURATION live under youth with no account segment,
     * unlike the pay routes that follow.
     */
    String REPORT_CHARGE = "papersdk://api/youth/reportcharge";
    String CB_REPORT_DURATION = "papersdk://api/youth/reportonline";
    String QUERY_PRODUCT = "papersdk://api/pay/productinfo";
    String CURRENCY_DETAIL = "papersdk://api/pay/currency/detail";
    String QUERY_TRADE_STATUS = "papersdk://api/pay/tradeStatus";
    String PAY = "papersdk://api/pay/buy";
    String ORDER_COMPLETER = "papersdk://api/pay/ordercomplete";

    /**
     * 追踪事件
     */
    String TRACK_EVENT = "papersdk://api/track";
    /**
     * 用户反馈
     */
    String USER_REPORT = "papersdk://api/reportUI";
    /**
     * The v2 feedback route adds a segment to the USER_REPORT path instead of replacing it, so
     * both stay defined.
     */
    String USER_REPORT_V2 = "papersdk://api/reportUI/v2";
    String AIHELP_INIT = "papersdk://api/aiHelp/initAndStartMsgCountListener";
    String AIHELP_LANGUAGE = "papersdk://api/aiHelp/setLanguage";
    String AIHELP_OPEN = "papersdk://api/aiHelp/openUI";
    String AIHELP_UPDATE_USER = "papersdk://api/aiHelp/updateUserInfo";

    /**
     * TLOG
     */
    String TLOG_DEVICE = "papersdk://api/tlog/getdeviceinfo";
    String TLOG_JOIN = "papersdk://api/tlog/join";
    String TLOG_JOIN_V2 = "papersdk://api/tlog/join/v2";
    String TLOG_SEND = "papersdk://api/tlog/send";
    /**
     * TLOG_INTERNAL is the only route on the internal host.
     */
    String TLOG_INTERNAL = "papersdk://internal/tlog";

    /**
     * 其他
     */
    String PERMISSION_CHECK = "papersdk://api/permission/check";
    String PERMISSION_REQUEST = "papersdk://api/permission/request";
    String PERMISSION_SETTING = "papersdk://api/permission/opensettings";
    String PERMISSION_SHOULD_SHOW = "papersdk://api/permission/shouldshowrationale";
    String PERMISSION_COMPLIANCE_REQUEST = "papersdk://api/permission/compliancerequest";

    String OSS_UPLOAD = "papersdk://api/oss/upload";
    String LOGCAT_VIEWER = "papersdk://api/debug/openlog";
    String LOG_SWITCH = "papersdk://api/test/logswitch";
    /**
     * WEB uses the web host alone, while the webview routes below use the view host.
     */
    String WEB = "papersdk://web";
    String OPEN_WEB = "papersdk://view/webview";
    String CLOSE_WEB = "papersdk://view/webview/closed";
    String JS_NOTIFICATION = "papersdk://view/webview/jsNotification";
    /**
     * Wake-up, sharing, follow and install routes all sit under the share path.
     */
    String OPEN_APP = "papersdk://api/share/wakeup";
    String SHARE = "papersdk://api/share";
    String FOLLOW = "papersdk://api/share/follow";
    String APP_INSTALL = "papersdk://api/share/install";
    /**
     * Takeover-code routes share the takeovercode path and differ only in their final segment.
     */
    String TAKEOVER_LOGIN = "papersdk://api/takeovercode/guestlogin";
    String TAKE_OVER_CODE_USE = "papersdk://api/takeovercode/takeover";
    String TAKE_OVER_CODE_TP = "papersdk://api/takeovercode/takeover3rd";
    String TAKE_OVER_CODE_CREATE = "papersdk://api/takeovercode/create";
    String TAKE_OVER_CODE_SHOW = "papersdk://api/takeovercode/index";

    String IS_EMULATOR = "papersdk://api/device/isEmulator";
    String APP_REVIEW = "papersdk://api/app/review";
    /**
     * 下载
     */
    String DOWNLOAD_LIST = "papersdk://api/download/list/download";
    /**
     * List routes carry an extra list segment, so DOWNLOAD_FILE and DOWNLOAD_LIST, and their two
     * query routes, are distinct URIs.
     */
    String DOWNLOAD_FILE = "papersdk://api/download/download";
    String DOWNLOAD_LIST_QUERY = "papersdk://api/download/list/query";
    String DOWNLOAD_FILE_QUERY = "papersdk://api/download/query";
    String DOWNLOAD_PAUSE = "papersdk://api/download/list/suspend";
    String DOWNLOAD_DELETE = "papersdk://api/download/list/delete";
    /**
     * Security routes sit under account security, listed after the download block but not part of
     * it.
     */
    String SECURITY_SEND_CODE = "papersdk://api/account/security/code/send";
    String SECURITY_VERIFY_CODE = "papersdk://api/account/security/code/verify";
    String SECURITY_GET = "papersdk://api/account/security/get";
    String SECURITY_BIND_SECURITY = "papersdk://api/account/security/bind/secuity";
    String SECURITY_BIND = "papersdk://api/account/security/bind/account";
    String SECURITY_RESET_PASSWORD = "papersdk://api/account/security/resetpass";

    /**
     * UI_CONFIG extends the account login path that LOGIN_INVALID also uses.
     */
    String UI_CONFIG = "papersdk://api/account/login/ui/config";
    String ACCOUNT_UNBINDTP = "papersdk://api/account/bind/unbindtp";
}
