/*
 * Sends account actions to the server or to a user plugin, and reports each outcome by handing a
 * route string and a payload to DALREMEX.sendCB2Unity. Account actions either go to the IUser
 * plugin loaded by init, when it is present, or become UserApi, YouthApi or SafeAccountApi
 * requests committed through SimpleRequestPoster. A request's parsed result is sent as JSON, and a
 * thrown error is sent as BaseResult(-1, message). The shared state is mAuthLoginData, the current
 * session: login paths fill it, logout clears it, and getNid/getToken read it to build later
 * requests. Guest credentials live in PCPrefer between runs, and input checks that fail answer on
 * the same route with negative codes before any request is made.
 */
package com.beltador.gamelib.Plugin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.eki_library.model.networkTool.RetrofitClient;
import com.beltador.eki_library.model.networkTool.SimpleRequestPoster;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.base.IUser;
import com.beltador.gamelib.model.api.SafeAccountApi;
import com.beltador.gamelib.model.api.UserApi;
import com.beltador.gamelib.model.api.YouthApi;
import com.beltador.gamelib.model.bean.AccountDetectResult;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.model.bean.BaseSvrResult;
import com.beltador.gamelib.model.bean.BindInfoResult;
import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.model.bean.GuestBindEntity;
import com.beltador.gamelib.model.bean.GuestBindResult;
import com.beltador.gamelib.model.bean.GuestResult;
import com.beltador.gamelib.model.bean.LoginEntity;
import com.beltador.gamelib.model.bean.RegisterResult;
import com.beltador.gamelib.model.bean.SafeAccountInfoResult;
import com.beltador.gamelib.model.bean.TakeOverCodeResult;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.gamelib.model.bean.result.BindResult;
import com.beltador.gamelib.model.bean.result.QueryRNResult;
import com.beltador.gamelib.model.bean.result.RefreshTokenResult;
import com.beltador.gamelib.model.bean.result.TakeOverCodeUseResult;
import com.beltador.gamelib.model.bean.result.YouthResult;
import com.beltador.gamelib.model.helper.UserHelper;
import com.beltador.gamelib.utils.DeviceInfoUtils;
import com.beltador.gamelib.utils.GameUtil;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.StringUtils;
import com.beltador.gamelib.utils.youth.online.OnlineTiming;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Methods that go through checkNotNull only log a line, and send nothing, when init has not run or
 * the factory returned no plugin. Results are delivered through sendCB2Unity on the route named in
 * each method, not as return values. The exceptions are the accessors, isSupport, hasLocalGuest
 * and createDurationReport.
 */
public class PCUser implements PluginHolder {
    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    private static PCUser mInstance;
    /**
     * Current session. Successful login paths fill it, and so does setAuthLoginData.
     * bindThirdPartyAccount and verifyToken fill it with only nid and token, and logout sets it to
     * null. Null means not logged in: getNid and getToken then return empty strings, and getRNInfo
     * and the takeover-code methods answer "not login" without a request.
     */
    private volatile AuthLoginResult mAuthLoginData;
    /**
     * User plugin fetched in init. It is null until then, or when the factory returns nothing for
     * key 1, and checkNotNull then turns plugin-backed calls into a log line.
     */
    private IUser mUser;

    public static PCUser getInstance() {
        if (mInstance == null) {
            mInstance = new PCUser();
        }
        return mInstance;
    }

    @Override
    public void init() {
        // The factory's plugin for key 1 is cast to IUser. Calling init again replaces mUser with
        // whatever the factory returns at that time.
        mUser = (IUser) PluginFactory.getInstance().getPlugin(1);
    }

    /**
     * Reports whether the plugin is present and logs when it is not, so callers can skip the
     * plugin call without a null dereference. No route is answered on that path.
     */
    private boolean checkNotNull() {
        if (mUser == null) {
            PGLog.d("user plugin is null");
        }
        return mUser != null;
    }

    public void login() {
        if (checkNotNull()) {
            mUser.login();
        }
    }

    /**
     * loginType is not checked here; the plugin's loginCustom decides what each value means.
     */
    public void login(int loginType) {
        if (checkNotNull()) {
            mUser.loginCustom(loginType);
        }
    }

    /**
     * Steps run in a fixed order. The logout flag is raised and OnlineTiming is told first, while
     * mAuthLoginData still holds the session. Then the plugin logs out, and only then are the
     * session and the local-account flag cleared. Clearing the session first would make getNid()
     * and getToken() return empty strings for anything that OnlineTiming.onLogout or the plugin
     * runs.
     */
    public void logout() {
        GameUtil.setOnThePointOfLogout(true);
        OnlineTiming.onLogout();
        if (checkNotNull()) {
            mUser.logout();
        }
        // The session and the LOCAL_ACCOUNT_INFO flag are cleared even when there is no plugin.
        // Guest credentials in PCPrefer are not touched, so a later guestLogin takes the
        // stored-credentials path again.
        mAuthLoginData = null;
        PCPrefer.setBoolean(PCPrefer.LOCAL_ACCOUNT_INFO, false);
    }

    /**
     * The game data is handed to GameUtil before the plugin check, so it is recorded even without
     * a plugin. createDurationReport later reads role and zone ids from the same GameUtil
     * instance.
     */
    public void submitExtraData(GameData data) {
        GameUtil.getInstance().setGameData(data);
        if (checkNotNull()) {
            mUser.submitExtraData(data);
        }
    }

    public void exit() {
        if (checkNotNull()) {
            mUser.exit();
        }
    }

    /**
     * bind, takeover, unbind and phoneAuth pass their int straight to the plugin, and nothing in
     * this class checks the value. guestBindThirdParty and bindThirdPartyAccount reach the same
     * plugin bind.
     */
    public void bind(int bindtype) {
        if (checkNotNull()) {
            mUser.bind(bindtype);
        }
    }

    public void prepared() {
        if (checkNotNull()) {
            mUser.prepared();
        }
    }

    public void takeover(int takeoverType) {
        if (checkNotNull()) {
            mUser.takeover(takeoverType);
        }
    }

    public void unbind(int unbindType) {
        if (checkNotNull()) {
            mUser.unbind(unbindType);
        }
    }

    public void phoneAuth(int phoneType){
        if (checkNotNull()) {
            mUser.phoneAuth(phoneType);
        }
    }

    /**
     * nid and token are passed on as given; the stored session is neither read nor changed here.
     */
    public void migrate(String nid,String token,int target){
        if (checkNotNull()) {
            mUser.migrate(nid, token, target);
        }
    }

    public void guestBindUi(String ui){
        if (checkNotNull()) {
            mUser.guestBindUi(ui);
        }
    }

    public void realNameUi(String appId){
        if (checkNotNull()) {
            mUser.realNameUi(appId);
        }
    }

    /**
     * The agreement choice goes to the plugin only, and no route is answered from this class.
     */
    public void onUserAgreement(boolean enter){
        if (checkNotNull()) {
            mUser.onUserAgreementAgreed(enter);
        }
    }

    /**
     * Returns the live session object, or null before any login and after logout. Setting fields
     * on the returned object changes the session for every later call.
     */
    public AuthLoginResult getAuth() {
        return mAuthLoginData;
    }

    /**
     * The nid comes from the caller, not from the session, so bind info can be asked for any
     * account id. Success sends the parsed BindInfoResult as JSON; a failure sends -1 with the
     * error message.
     */
    public void queryBindInfo(String nid) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).getBindInfo(nid), new Consumer<BindInfoResult>() {
            @Override
            public void accept(BindInfoResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/info", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/info", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Sends email, password, code and appId as separate arguments to guestBindEmail.
     * guestBindPaper instead reaches the one-argument guestBindEmail, with parameters that
     * UserHelper builds from the session.
     */
    @Deprecated
    public void bindEmailAccount(String email, String password, String code, String appId) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).guestBindEmail(email, password, code, appId), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guesttoemail", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guesttoemail", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Same request shape as bindEmailAccount but answered on the tptoemail route. A success does
     * not change the session.
     */
    public void thirdPartyBindEmail(String email, String password, String code, String appId) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).thirdPartyBindEmail(email, password, code, appId), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/tptoemail", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/tptoemail", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Replaces the session with one holding only nid and token before asking the plugin to bind.
     * Later calls such as bindthirdParty then build their requests from these credentials. The
     * earlier session's other fields, such as its refresh token, are dropped, and the replacement
     * happens even when the plugin is absent.
     */
    public void bindThirdPartyAccount(String nid, String token, int accountType) {
        mAuthLoginData = new AuthLoginResult();
        mAuthLoginData.setNid(nid);
        mAuthLoginData.setToken(token);

        if (checkNotNull()) {
            mUser.bind(accountType);
        }
    }

    /**
     * Sends a phone code without checking the number. getCode checks account and type before it
     * chooses sendPhoneCode.
     */
    public void getPhoneCode(String phone) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).sendPhoneCode(phone), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/phonecode", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/phonecode", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Logs in as a guest. With an account stored in PCPrefer it logs in with the stored
     * credentials. Otherwise it asks the server for a guest account keyed by this device, stores
     * the returned account and password, and logs in with them. Outcomes are answered on the login
     * route, and mAuthLoginData changes only when the login answer reports success.
     */
    public void guestLogin() {
        // A non-empty stored account selects this path. The password key is read as it stands and
        // sent with it.
        if (!TextUtils.isEmpty(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""))) {
            guestAccountLogin(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""), PCPrefer.getString(PCPrefer.GUEST_PWD, ""), new AccountLoginListener() {
                @Override
                public void onSuccess(AuthLoginResult result) {
                    if (result.isSuccess()) {
                        mAuthLoginData = result;
                    }
                    // The analytics event is sent before the ret check below. An attempt that ends
                    // in a retry is therefore still reported, as a failed Login carrying its ret
                    // code.
                    PCAnalyse.getInstance().routerReport("Login", result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 3, 2);
                    // For ret 1009 or 1020 the stored account is blanked and guestLogin is called
                    // again, and nothing is sent on the route for this attempt. With the account
                    // now empty, the second call takes the device path below. That path has no
                    // retry of its own, so the recursion stops there.
                    if (result.getRet() != 1009 && result.getRet() != 1020) {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", JSON.toJSONString(result));
                    } else {
                        PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, "");
                        guestLogin();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-1, msg));
                    PCAnalyse.getInstance().routerReport("Login", "fail", msg, 3, 2);
                }
            });
            return;
        }
        // The device key is the Android id and the serial joined by an underscore, both read
        // through the current activity. The answer carries the guest account, its password and an
        // isnew value.
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).getGuestAccount(DeviceInfoUtils.getAndroidId(DALREMEX.getInstance().getActivity()) + "_" + DeviceInfoUtils.getSerial(DALREMEX.getInstance().getActivity())), new Consumer<GuestResult>() {
            @Override
            public void accept(final GuestResult guestResult) throws Exception {
                PGLog.d("generate guest ret" + guestResult.getRet() + guestResult.getMsg());
                if (guestResult.isSuccess()) {
                    // Credentials are saved before the login request, so they stay stored even if
                    // that login fails. The next guestLogin then takes the stored-credentials
                    // path.
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, guestResult.getAccount());
                    PCPrefer.setString(PCPrefer.GUEST_PWD, guestResult.getPassword());
                    guestAccountLogin(guestResult.getAccount(), guestResult.getPassword(), new AccountLoginListener() {
                        @Override
                        public void onSuccess(AuthLoginResult result) {
                            if (result.isSuccess()) {
                                // The isnew value is taken from the guest-account answer, not from
                                // the login answer, and is copied onto the session. The login
                                // route then shows whether the guest was just created.
                                result.setIsnew(guestResult.getIsnew());
                                mAuthLoginData = result;
                            }
                            // An isnew of 1 reports the event under the register name, any other
                            // value as Login.
                            PCAnalyse.getInstance().routerReport(guestResult.getIsnew() == 1 ? "Regitser" : "Login", result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 3, 2);

                            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", JSON.toJSONString(result));
                        }

                        @Override
                        public void onFailed(String msg) {
                            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-1, msg));
                            PCAnalyse.getInstance().routerReport("Login", "fail", msg, 3, 2);
                        }
                    });
                } else {
                    // A failed guest-account answer is reported as a register failure and sent as
                    // it is. The route therefore carries the server's ret and msg rather than -1,
                    // and no login is tried.
                    PCAnalyse.getInstance().routerReport("Regitser", "fail", String.valueOf(guestResult.getRet()), 3, 2);
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", JSON.toJSONString(guestResult));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-1, throwable.getMessage()));
                PCAnalyse.getInstance().routerReport("Login", "fail", throwable.getMessage(), 3, 2);
            }
        });
    }

    /**
     * Commits a guest login with the given credentials and passes the outcome to the listener. It
     * neither stores credentials nor touches the session; both are left to the caller's listener.
     */
    private void guestAccountLogin(String account, String pwd, AccountLoginListener listener) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).guestLogin(account, pwd), new Consumer<AuthLoginResult>() {
            @Override
            public void accept(AuthLoginResult result) throws Exception {
                PGLog.d("account login ret" + result.getRet() + result.getMsg());
                listener.onSuccess(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                listener.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Binds the local guest to a phone. Without a stored guest account it answers -1 at once. The
     * request carries the session's nid and token, so a guest login has to have filled
     * mAuthLoginData first.
     */
    public void guestBindPhone(final String phone, String code) {
        String guestAccount = PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, "");
        if (TextUtils.isEmpty(guestAccount)) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guesttophone", new BaseResult(-1, "no local guest account"));
            return;
        }
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).guestBindPhone(UserHelper.getGuestBindParams(getNid(), getToken(), phone, code)), new Consumer<BindResult>() {
            @Override
            public void accept(BindResult result) throws Exception {
                if (result.isSuccess()) {
                    // On success the session stops being a guest session: its refresh token
                    // becomes the one the bind returned, and isguest becomes 0.
                    mAuthLoginData.setRefresh_token(result.getRefreshToken());
                    mAuthLoginData.setIsguest(0);
                    GuestBindEntity guestBindEntity = new GuestBindEntity();
                    guestBindEntity.setAccount(phone);
                    guestBindEntity.setAccountType(1);
                    // The guest account is read here, before the lines below blank it, so the
                    // saved GuestBindEntity still names the guest the phone was bound to. Reading
                    // it after the clearing would store an empty guest account.
                    guestBindEntity.setGuestAccount(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""));
                    guestBindEntity.setAuthLoginResult(getAuth());
                    // The entity holds the bound phone with account type 1, the guest account and
                    // the current session object. It is stored as JSON under GUEST_BIND_INFO.
                    PCPrefer.setString(PCPrefer.GUEST_BIND_INFO, JSON.toJSONString(guestBindEntity));
                    // Blanking both guest keys makes hasLocalGuest return false and sends the next
                    // guestLogin down the device path.
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, "");
                    PCPrefer.setString(PCPrefer.GUEST_PWD, "");
                }

                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guesttophone", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guesttophone", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Binds the guest to a phone or an email. A missing stored guest answers -5, and an account
     * that does not fit the type answers -4; only then is a request built. Type 0 accepts either
     * kind, 1 only a phone and 2 only an email. For example, an email address with type 1 fails
     * the email branch's type test and answers -4, unless it also passes the phone check.
     */
    public void guestBindPaper(final String account, String code, final int type) {
        String guestAccount = PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, "");
        if (TextUtils.isEmpty(guestAccount)) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guest", new BaseResult(-5, "no local guest account"));
            return;
        }

        Flowable<BindResult> request;

        // The phone test runs first, so with type 0 an account that passed both tests would be
        // bound as a phone.
        if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)) {
            request = RetrofitClient.create(UserApi.class).guestBindPhone(UserHelper.getGuestBindParams(getNid(), getToken(), account, code));
        } else if (StringUtils.isEmail(account) && (type == 0 || type == 2)) {
            request = RetrofitClient.create(UserApi.class).guestBindEmail(UserHelper.getGuestBindParams(getNid(), getToken(), account, code));
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guest", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(request, new Consumer<BindResult>() {
            @Override
            public void accept(BindResult result) throws Exception {
                if (result.isSuccess()) {
                    mAuthLoginData.setRefresh_token(result.getRefreshToken());
                    mAuthLoginData.setIsguest(0);
                    GuestBindEntity guestBindEntity = new GuestBindEntity();
                    guestBindEntity.setAccount(account);
                    // The stored account type is worked out again from the account, 1 for a phone
                    // and 2 otherwise. It agrees with the branch taken above, since that branch
                    // also tested the phone first.
                    guestBindEntity.setAccountType(StringUtils.isChinaPhoneLegal(account) ? 1 : 2);
                    guestBindEntity.setGuestAccount(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""));
                    guestBindEntity.setAuthLoginResult(getAuth());
                    PCPrefer.setString(PCPrefer.GUEST_BIND_INFO, JSON.toJSONString(guestBindEntity));
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, "");
                    PCPrefer.setString(PCPrefer.GUEST_PWD, "");
                }

                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guest", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/guest", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Registers by phone without checking the number and without changing the session. The result,
     * including the new nid, goes to the regphone route and to registerReport with type 1.
     */
    public void registerPhone(String phone, String pwd, String code, String appId, String ruleId) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).registerPhoneAccount(UserHelper.getRegisterPhoneParams(phone, pwd, code, appId, ruleId)), new Consumer<RegisterResult>() {
            @Override
            public void accept(RegisterResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/regphone", JSON.toJSONString(result));

                PCAnalyse.getInstance().registerReport(null, result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 1, 2, result.getNid());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/regphone", new BaseResult(-1, throwable.getMessage()));
                // A thrown error is reported through routerReport instead of registerReport, since
                // there is no result to take a nid from.
                PCAnalyse.getInstance().routerReport("Regitser", "fail", throwable.getMessage(), 1, 2);

            }
        });
    }

    /**
     * Chooses phone or email registration with the same account and type rules as guestBindPaper,
     * answering -4 on a mismatch. The type is passed to both analytics calls unchanged, so a
     * type-0 registration is reported with 0, not 1 or 2.
     */
    public void registerAccount(String account, String pwd, String code, String appId, String ruleId, final int type) {

        Flowable<RegisterResult> request;

        if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)) {
            request = RetrofitClient.create(UserApi.class).registerPhoneAccount(UserHelper.getRegisterPhoneParams(account, pwd, code, appId, ruleId));
        } else if (StringUtils.isEmail(account) && (type == 0 || type == 2)) {
            request = RetrofitClient.create(UserApi.class).registerEmailAccount(UserHelper.getRegisterEmailParams(account, pwd, code, appId, ruleId));
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/register", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(request, new Consumer<RegisterResult>() {
            @Override
            public void accept(RegisterResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/register", JSON.toJSONString(result));

                PCAnalyse.getInstance().registerReport(null, result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), type, 2, result.getNid());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/register", new BaseResult(-1, throwable.getMessage()));
                PCAnalyse.getInstance().routerReport("Regitser", "fail", throwable.getMessage(), type, 2);
            }
        });
    }

    /**
     * True when a guest account is stored; it does not show whether a session exists.
     */
    public boolean hasLocalGuest() {
        return !TextUtils.isEmpty(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT,""));
    }

    public void guestBindThirdParty(int target) {
        if (checkNotNull()) {
            mUser.bind(target);
        }
    }

    /**
     * Sends the stored session as JSON on the login route; with no session that is the JSON form
     * of null. tpAddRN calls it after its request, whatever that request returns.
     */
    public void loginSuccessCB() {
        DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", JSON.toJSONString(mAuthLoginData));
    }

    /**
     * Turns a third-party login result into a session. A non-zero ret in the entity is sent
     * straight back on the login route without a request.
     */
    public void thirdPartyLoginAuth(final LoginEntity bean) {
        if (bean.getRet() != 0) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", JSON.toJSONString(bean));
        } else {
            SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).authLogin(UserHelper.getAuthParams(bean)), new Consumer<AuthLoginResult>() {
                @Override
                public void accept(AuthLoginResult result) throws Exception {
                    // With a successful answer and a plugin present, the session is kept and the
                    // plugin's reportAge is called. The method then returns without answering the
                    // login route. In this class, loginSuccessCB and tpAddRN are the methods that
                    // later send the stored session on that route.
                    if (result.isSuccess()) {
                        mAuthLoginData = result;
                        PCAnalyse.getInstance().routerReport(result.getIsnew() == 1 ? "Regitser" : "Login", "success", "", bean.getAccountType(), 4);
                        if (checkNotNull()) {
                            mUser.reportAge();
                            return;
                        }
                    }
                    if(!result.isSuccess()){
                        PCAnalyse.getInstance().routerReport("Login", "fail", String.valueOf(result.getRet()), bean.getAccountType(), 4);
                    }

                    // Reached on a failed answer, or on a successful one when there is no plugin.
                    // The result is sent and logout() then runs, which clears mAuthLoginData. In
                    // the second case the session stored just above is therefore dropped again.
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", JSON.toJSONString(result));
                    logout();

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-1, throwable.getMessage()));
                    PCAnalyse.getInstance().routerReport("Login", "fail", throwable.getMessage(), bean.getAccountType(), 4);
                }
            });
        }
    }

    /**
     * Binds a third-party identity to the current account using the session's nid and token. A
     * non-zero ret in the entity is echoed back without a request.
     */
    public void bindthirdParty(final LoginEntity bean) {
        if (bean.getRet() != 0) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", JSON.toJSONString(bean));
        } else {
            SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).bindThirdParty(UserHelper.getBindParams(bean, getNid(), getToken())), new Consumer<BaseSvrResult>() {
                @Override
                public void accept(BaseSvrResult result) throws Exception {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", JSON.toJSONString(result));

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", new BaseResult(-1, throwable.getMessage()));
                }
            });
        }
    }

    /**
     * Sends third-party real-name data for the session, then answers the login route through
     * loginSuccessCB on both success and failure. The login callback therefore follows whatever
     * this request returns, and the request's own result is only logged.
     */
    public void tpAddRN(int accountType) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).addRealInfo3rd(UserHelper.getTPAddInfoParams(accountType, getNid(), getToken())), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                PGLog.d("add 3rd info ret = " + result.getRet());
                loginSuccessCB();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                PGLog.d("add 3rd info ret = ");
                loginSuccessCB();
            }
        });
    }

    /**
     * Returns an empty string when there is no session, so a missing session never yields null
     * here. Methods that need a login check mAuthLoginData themselves.
     */
    public String getNid() {
        return mAuthLoginData != null ? mAuthLoginData.getNid() : "";
    }

    public String getToken() {
        return mAuthLoginData != null ? mAuthLoginData.getToken() : "";
    }

    /**
     * Installs a session built elsewhere, binds the push device id with its nid and token, and
     * sets LOCAL_ACCOUNT_INFO to true; logout sets that flag back to false. A null argument still
     * runs both steps, with empty nid and token.
     */
    public void setAuthLoginData(AuthLoginResult authLoginData){
        mAuthLoginData=authLoginData;

        PCPush.getInstance().bindDeviceId(getNid(),getToken());
        PCPrefer.setBoolean(PCPrefer.LOCAL_ACCOUNT_INFO,true);
    }

    /**
     * Returns false when there is no plugin, so callers cannot tell that case from an unsupported
     * method.
     */
    public boolean isSupport(String methodName){
        if(checkNotNull()){
            return  mUser.isSupportMethod(methodName);
        }
        return false;
    }

    /**
     * Email registration answered on regemail, with analytics type 2. Like registerPhone, it
     * neither checks the address nor touches the session.
     */
    public void registerEmail(String email, String pwd, String code, String appId, String ruleId) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).registerEmailAccount(UserHelper.getRegisterEmailParams(email, code, pwd, appId, ruleId)), new Consumer<RegisterResult>() {
            @Override
            public void accept(RegisterResult result) throws Exception {
                PGLog.d("register email ret" + result.getRet() + result.getMsg());

                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/regemail", JSON.toJSONString(result));


                PCAnalyse.getInstance().registerReport(null, result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 2, 2, result.getNid());

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/regemail", new BaseResult(-1, throwable.getMessage()));
                PCAnalyse.getInstance().routerReport("Regitser", "fail", throwable.getMessage(), 2, 2);
            }
        });
    }

    /**
     * Logs in with account and password without checking the account's form. Only a successful
     * answer replaces the session; a failed one leaves any earlier session in place. The analytics
     * type is 1 when the account passes the phone check and 2 otherwise.
     */
    public void passwordLogin(String account, String password) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).accountLogin(account, password), new Consumer<AuthLoginResult>() {
            @Override
            public void accept(AuthLoginResult result) throws Exception {
                PGLog.d("account login ret" + result.getRet() + result.getMsg());

                if (result.isSuccess()) {
                    mAuthLoginData = result;
                }
                PCAnalyse.getInstance().routerReport("Login", result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), StringUtils.isChinaPhoneLegal(account) ? 1 : 2, 2);

                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/passwordlogin", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/passwordlogin", new BaseResult(-1, throwable.getMessage()));
                PCAnalyse.getInstance().routerReport("Login", "fail", throwable.getMessage(), StringUtils.isChinaPhoneLegal(account) ? 1 : 2, 2);
            }
        });
    }

    /**
     * Logs in with a phone and a code. The session is replaced only on success, and analytics use
     * the register event name when the answer's isnew is 1.
     */
    public void phoneRegLogin(String phone, String code) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).phoneRegLogin(phone, code), new Consumer<AuthLoginResult>() {
            @Override
            public void accept(AuthLoginResult result) throws Exception {
                PGLog.d("account login ret" + result.getRet() + result.getMsg());

                if (result.isSuccess()) {
                    mAuthLoginData = result;
                }

                PCAnalyse.getInstance().routerReport(result.getIsnew() == 1 ? "Regitser" : "Login", result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 1, 1);

                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/regloginphone", JSON.toJSONString(result));

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/regloginphone", new BaseResult(-1, throwable.getMessage()));
                PCAnalyse.getInstance().routerReport("Login", "fail", throwable.getMessage(), 1, 1);
            }
        });

    }

    /**
     * Asks the server whether an account exists and answers on the exists route. Nothing here
     * checks the account or changes state.
     */
    public void accountExit(String account) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).detectAccount(account), new Consumer<AccountDetectResult>() {
            @Override
            public void accept(AccountDetectResult result) throws Exception {
                PGLog.d("account detect" + result.getRet() + result.getMsg());

                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/exists", JSON.toJSONString(result));

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/exists", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * The phone code is sent as typed, while resetEmailPwd upper-cases its email code. Arguments
     * go to resetPhonePassword in the order phone, password, code.
     */
    public void resetPhonePwd(String phone, String code, String pwd) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).resetPhonePassword(phone, pwd, code), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                PGLog.d("reset phone" + result.getRet() + result.getMsg());
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass/phone", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass/phone", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * code.toUpperCase() runs before the request is built, so a null code throws here instead of
     * being answered on the route.
     */
    public void resetEmailPwd(String email, String code, String pwd) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).resetEmailPassword(email,pwd,code.toUpperCase()), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                PGLog.d("reset email" + result.getRet() + result.getMsg());
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass/email", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass/email", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Sends an email code without checking the address; getCode is the form that checks account
     * and type.
     */
    public void getEmailCode(String email) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).sendEmailCode(email), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/emailcode", JSON.toJSONString(result));

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/emailcode", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Sends a verification code. The type must be 0, 1 or 2, otherwise the answer is -4 "type
     * error". Branches are tried in order. An empty account with type 1 or 2 and a session uses
     * the session's id. Next comes an email with type 0 or 2, then a phone with type 0 or 1. An
     * empty account with type 1 or 2 and no session answers -1 "not login", and anything else
     * answers -4. Type 0 never reaches the session branch.
     */
    public void getCode(String account, final int type) {
        if (type != 0 && type != 2 && type != 1) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/code", new BaseResult(-4, "type error"));
            return;
        }

        Flowable<BaseSvrResult> request;

        // The session branch sends nid, token and type, and no address.
        if (TextUtils.isEmpty(account) && type != 0 && !TextUtils.isEmpty(getNid())) {
            request = RetrofitClient.create(UserApi.class).sendCodeById(getNid(), getToken(), type);
        } else if (StringUtils.isEmail(account) && (type == 0 || type == 2)) {
            request = RetrofitClient.create(UserApi.class).sendEmailCode(account);
        } else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)) {
            request = RetrofitClient.create(UserApi.class).sendPhoneCode(account);
        } else if (TextUtils.isEmpty(account) && type != 0) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/code", new BaseResult(-1, "not login"));
            return;
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/code", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(request, new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/code", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/code", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Resets a password with the same branch order and error codes as getCode. The code is
     * upper-cased on the session and email branches but sent as typed on the phone branch. On the
     * upper-casing branches a null code throws before any request.
     */
    public void resetPassword(String account, String pwd, String code, final int type) {
        if (type != 0 && type != 2 && type != 1) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass", new BaseResult(-4, "type error"));
            return;
        }

        Flowable<BaseSvrResult> request;

        if (TextUtils.isEmpty(account) && type != 0 && !TextUtils.isEmpty(getNid())) {
            request = RetrofitClient.create(UserApi.class).resetPassById(getNid(), getToken(), type, pwd, code.toUpperCase());
        } else if (StringUtils.isEmail(account) && (type == 0 || type == 2)) {
            request = RetrofitClient.create(UserApi.class).resetEmailPassword(account, pwd, code.toUpperCase());
        } else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)) {
            request = RetrofitClient.create(UserApi.class).resetPhonePassword(account, pwd, code);
        } else if (TextUtils.isEmpty(account) && type != 0) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass", new BaseResult(-1, "not login"));
            return;
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(request, new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/resetpass", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * UserHelper builds the parameters from the name and id number alone; the session is not
     * passed from here.
     */
    public void addRealInfo(String name, String id_number) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).addRealInfo(UserHelper.getAddRealInfoParams(name, id_number)), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/realname", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/realname", new BaseResult(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * Checks a code with the same branch order and errors as getCode. Only the email branch
     * upper-cases the code; the session and phone branches send it as typed.
     */
    public void checkCode(String account, String code, final int type) {
        if (type != 0 && type != 2 && type != 1) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifycode", new BaseResult(-4, "type error"));
            return;
        }
        Flowable<BaseSvrResult> request;

        if (TextUtils.isEmpty(account) && type != 0 && !TextUtils.isEmpty(getNid())) {
            request = RetrofitClient.create(UserApi.class).verifyCodeById(getNid(), getToken(), type, code);
        } else if (StringUtils.isEmail(account) && (type == 0 || type == 2)) {
            request = RetrofitClient.create(UserApi.class).checkEmailCode(account, code.toUpperCase());
        } else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)) {
            request = RetrofitClient.create(UserApi.class).checkPhoneCode(account, code);
        } else if (TextUtils.isEmpty(account) && type != 0) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifycode", new BaseResult(-1, "not login"));
            return;
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifycode", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(request, new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifycode", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifycode", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Replaces the session with one holding only nid and token before verifying them, and keeps it
     * whatever the server answers. Later calls use these credentials even after a failed check.
     */
    public void verifyToken(String nid, String token) {
        mAuthLoginData = new AuthLoginResult();
        mAuthLoginData.setNid(nid);
        mAuthLoginData.setToken(token);

        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).verifyToken(nid, token), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifytoken", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/verifytoken", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * On success only the access token of an existing session is updated, and the stored refresh
     * token stays as it was. With no session the result is still sent, but nothing is stored.
     */
    public void refreshToken(String refresh_token) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).refreshToken(refresh_token), new Consumer<RefreshTokenResult>() {
            @Override
            public void accept(RefreshTokenResult result) throws Exception {
                if (result.isSuccess() && mAuthLoginData != null) {
                    mAuthLoginData.setToken(result.getAccess_token());
                }
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/refreshtoken", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/refreshtoken", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Needs a session; without one it answers -1 "not login" and sends no request.
     * createTakeoverCode and getTakeoverCode follow the same rule on their own routes.
     */
    public void getRNInfo() {
        if (mAuthLoginData == null) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/realnameinfo", new BaseResult(-1, "not login"));
            return;
        }
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).getRealInfo(getNid(), getToken()), new Consumer<QueryRNResult>() {
            @Override
            public void accept(QueryRNResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/realnameinfo", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/realnameinfo", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * The password is sent with the session's nid and token. The returned code is only forwarded,
     * not stored.
     */
    public void createTakeoverCode(String pwd) {
        if (mAuthLoginData == null) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/create", new BaseResult(-1, "not login"));
            return;
        }
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).createTakeoverCode(getNid(), getToken(), pwd), new Consumer<TakeOverCodeResult>() {
            @Override
            public void accept(TakeOverCodeResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/create", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/create", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    public void getTakeoverCode() {
        if (mAuthLoginData == null) {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/index", new BaseResult(-1, "not login"));
            return;
        }
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).getTakeOverCode(getNid(), getToken()), new Consumer<TakeOverCodeResult>() {
            @Override
            public void accept(TakeOverCodeResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/index", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/index", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Redeems a takeover code. With no session it goes straight to step 2. With a session it first
     * fetches the session's own code. If that fetch succeeds and the code equals the one given,
     * the answer is -6 and nothing is redeemed. A failed fetch answers -1 and does not redeem
     * either.
     */
    public void useTakeoverCode(final String code, final String pwd) {
        if (mAuthLoginData == null) {
            useTakeoverCodeStep2(code,pwd);
            return;
        }
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).getTakeOverCode(getNid(), getToken()), new Consumer<TakeOverCodeResult>() {
            @Override
            public void accept(TakeOverCodeResult result) throws Exception {
                if (result.isSuccess() && result.getCode().equals(code)) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/takeover", new BaseResult(-6,"has loged in"));
                    return;
                }
                useTakeoverCodeStep2(code, pwd);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/takeover", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * On success the returned account and password become the stored guest credentials, replacing
     * any earlier guest. The session is not changed; a later guestLogin or TakeoverGuestLogin logs
     * into that account from the stored keys.
     */
    private void useTakeoverCodeStep2(String code, String pwd){
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).useTakeoverCode(code, pwd), new Consumer<TakeOverCodeUseResult>() {
            @Override
            public void accept(TakeOverCodeUseResult result) throws Exception {
                if (result.isSuccess()) {
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, result.getAccount());
                    PCPrefer.setString(PCPrefer.GUEST_PWD, result.getPassword());
                }
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/takeover", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/takeover", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Guest login answered on the takeovercode guestlogin route. Stored credentials are used
     * unless serverTS is true. Otherwise a guest account is fetched for this device, through
     * getGuestAccount when limitTS is true or getUnbindGuestAccount when it is false, then stored
     * and logged in.
     */
    public void TakeoverGuestLogin(boolean limitTS,boolean serverTS) {
        if (!TextUtils.isEmpty(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, "")) && !serverTS) {
            guestAccountLogin(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""), PCPrefer.getString(PCPrefer.GUEST_PWD, ""), new AccountLoginListener() {
                @Override
                public void onSuccess(AuthLoginResult result) {
                    // 1009 and 1020 are the same ret codes that make guestLogin retry. Here they
                    // are not retried: they are answered with -8, and the session is left
                    // unchanged, as it is for any other failed login.
                    if (result.getRet() != 1009 && result.getRet() != 1020) {
                        if (result.isSuccess()) {
                            mAuthLoginData = result;
                        }
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", JSON.toJSONString(result));
                    } else {
                        DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", new BaseResult(-8, "account has been token over"));
                    }
                    // Analytics run after either branch. A 1009 or 1020 answer is therefore
                    // reported as a failed Login with that ret, while the route gets -8.
                    PCAnalyse.getInstance().routerReport("Login", result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 3, 2);
                }

                @Override
                public void onFailed(String msg) {
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", new BaseResult(-1, msg));
                    PCAnalyse.getInstance().routerReport("Login", "fail", msg, 3, 2);
                }
            });
            return;
        }
        // Same device key as guestLogin: Android id, an underscore, then the serial.
        String guestAccount = DeviceInfoUtils.getAndroidId(DALREMEX.getInstance().getActivity()) + "_" + DeviceInfoUtils.getSerial(DALREMEX.getInstance().getActivity());
        SimpleRequestPoster.commit(limitTS?RetrofitClient.create(UserApi.class).getGuestAccount(guestAccount):RetrofitClient.create(UserApi.class).getUnbindGuestAccount(guestAccount), new Consumer<GuestResult>() {
            @Override
            public void accept(final GuestResult guestResult) throws Exception {
                if (guestResult.isSuccess()) {
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, guestResult.getAccount());
                    PCPrefer.setString(PCPrefer.GUEST_PWD, guestResult.getPassword());
                    // The credentials are read back from PCPrefer right after being written, so
                    // the login uses the values that were stored.
                    guestAccountLogin(PCPrefer.getString(PCPrefer.GUEST_ACCOUNT, ""), PCPrefer.getString(PCPrefer.GUEST_PWD, ""), new AccountLoginListener() {
                        @Override
                        public void onSuccess(AuthLoginResult result) {
                            if (result.isSuccess()) {
                                result.setIsnew(guestResult.getIsnew());
                                mAuthLoginData = result;
                            }
                            DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", JSON.toJSONString(result));
                            PCAnalyse.getInstance().routerReport(guestResult.getIsnew() == 1 ? "Regitser" : "Login", result.isSuccess() ? "success" : "fail", result.isSuccess() ? "" : String.valueOf(result.getRet()), 3, 2);
                        }

                        @Override
                        public void onFailed(String msg) {
                            DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", new BaseResult(-1, msg));
                            PCAnalyse.getInstance().routerReport("Login", "fail", msg, 3, 2);
                        }
                    });
                } else {
                    PCAnalyse.getInstance().routerReport("Regitser", "fail", String.valueOf(guestResult.getRet()), 3, 2);
                    DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", JSON.toJSONString(guestResult));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/takeovercode/guestlogin", new BaseResult(-1, throwable.getMessage()));
                PCAnalyse.getInstance().routerReport("Login", "fail", throwable.getMessage(), 3, 2);
            }
        });
    }

    /**
     * On success only the guest account key is blanked and GUEST_PWD keeps its value.
     * hasLocalGuest, which looks at the account alone, then returns false.
     */
    public void guestBindTp(final String code) {
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).guestBindTp(UserHelper.getGuestTpParams(code)), new Consumer<GuestBindResult>() {
            @Override
            public void accept(GuestBindResult result) throws Exception {
                if(result.isSuccess()){
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, "");
                }
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/papertotp", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * A successful answer that names an account writes it back as the stored guest account, so
     * hasLocalGuest returns true again. GUEST_PWD is left as it is.
     */
    public void guestUnbindTp(final String code){
        SimpleRequestPoster.commit(RetrofitClient.create(UserApi.class).guestUnbindTp(UserHelper.getGuestTpParams(code)), new Consumer<GuestBindResult>() {
            @Override
            public void accept(GuestBindResult result) throws Exception {
                if(result.isSuccess() && !TextUtils.isEmpty(result.getAccount())){
                    PCPrefer.setString(PCPrefer.GUEST_ACCOUNT, result.getAccount());
                }
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/unbindtp", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/bind/unbindtp", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Reads the session once through getAuth and passes that object on, so nid and token both come
     * from the same login.
     */
    public Flowable<YouthResult> createDurationReport(long duration){
        return createDurationReport(getAuth(), duration);
    }

    /**
     * auth is the login the report is for, read once by the caller. A logout that clears the
     * volatile field during this method cannot turn later auth.getNid()/getToken() calls into
     * null dereferences.
     */
    public Flowable<YouthResult> createDurationReport(AuthLoginResult auth, long duration){
        // A null auth becomes an error Flowable rather than a thrown exception, so the subscriber
        // handles it like a failed request.
        if (auth == null) {
            return Flowable.error(new RuntimeException("account already logout, auth is null"));
        }
        // Without game data the report becomes an error Flowable whose message names the
        // submitdata route. No request is built in that case.
        if(!GameUtil.hasGameData()){
            return Flowable.error(new RuntimeException("进入区服未调用'papersdk://api/account/submitdata'或者已经退出游戏区服"));
        }
        String roleId = GameUtil.getInstance().getRoleId();
        String zoneId = GameUtil.getInstance().getZoneId();
        // Arguments in order: nid, token, the assembled region, zone id, role id, the duration
        // unchanged, the Android id read through the context, the GameUtil logout flag and the
        // plain region.
        return RetrofitClient.create(YouthApi.class).reportOnlineDuration(
                auth.getNid(), auth.getToken(),
                DALREMEX.getInstance().getAssembledRegion(),
                zoneId,
                roleId,
                duration, DeviceInfoUtils.getAndroidId(DALREMEX.getInstance().getContext()),
                GameUtil.isLogout(),
                DALREMEX.getInstance().getRegion()
        );
    }
    /**
     * A missing session and missing game data both arrive at the error consumer as Flowable
     * errors, which answer with Results.defaultError. A success sends result.asResult() rather
     * than the raw YouthResult.
     */
    public void reportOnlineDuration(long duration) {
        SimpleRequestPoster.commit(createDurationReport(duration), new Consumer<YouthResult>() {
            @Override
            public void accept(YouthResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/antiaddiction", JSON.toJSONString(result.asResult()));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/antiaddiction", Results.defaultError(throwable));
            }
        });
    }

    /**
     * Builds form parameters: country only when non-empty, then email or phone by the account and
     * type rule (0 either, 1 phone, 2 email). The account is checked before safeType, so when both
     * are wrong the answer is the account error. safeType 2 sends a mail code and 1 a phone code;
     * any other value answers -4 "safe type error".
     */
    public void sendSafeCode(String account, String country, int type, int safeType) {
        Map<String,String> param=new HashMap<>();
        if (!TextUtils.isEmpty(country)){
            param.put("country",country);
        }
        if (StringUtils.isEmail(account) && (type == 0 || type == 2)){
            param.put("email",account);
        }else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)){
            param.put("phone",account);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/send", new BaseResult(-4, "account type error"));
            return;
        }

        Flowable<BaseSvrResult> request;

        if (safeType == 2) {
            request = RetrofitClient.create(SafeAccountApi.class).sendMailCode(param);
        } else if (safeType == 1) {
            request = RetrofitClient.create(SafeAccountApi.class).sendPhoneCode(param);
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/send", new BaseResult(-4, "safe type error"));
            return;
        }
        SimpleRequestPoster.commit(request, new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/send", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/send", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Follows the same parameter and safeType rules as sendSafeCode, and adds the code under
     * safecode. The code is upper-cased before any check, so a null code throws rather than being
     * answered.
     */
    public void verifySafeCode(String account, String code, String country, int type, int safeType) {
        Map<String,String> param=new HashMap<>();
        param.put("safecode",code.toUpperCase());
        if (!TextUtils.isEmpty(country)){
            param.put("country",country);
        }
        if (StringUtils.isEmail(account) && (type == 0 || type == 2)){
            param.put("email",account);
        }else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)){
            param.put("phone",account);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/verify", new BaseResult(-4, "account type error"));
            return;
        }

        Flowable<BaseSvrResult> request;

        if (safeType == 2) {
            request = RetrofitClient.create(SafeAccountApi.class).checkMailCode(param);
        } else if (safeType == 1) {
            request = RetrofitClient.create(SafeAccountApi.class).checkPhoneCode(param);
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/verify", new BaseResult(-4, "safe type error"));
            return;
        }
        SimpleRequestPoster.commit(request, new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/verify", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/code/verify", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Binds a security account to an account. The account's code goes as typed under code, and the
     * security code goes upper-cased under safecode. The account is matched to email or phone by
     * type, then the security account by safeType under safeemail or safephone, both with the
     * 0/1/2 rule. The first mismatch answers -4 with its own message.
     */
    public void bindSafeAccount(String account, String accountCode, String country, int type, String safeAccount, String safeaccountCode, int safeType) {
        Map<String,String> param=new HashMap<>();
        param.put("code",accountCode);
        param.put("safecode",safeaccountCode.toUpperCase());
        if (!TextUtils.isEmpty(country)){
            param.put("country",country);
        }

        if (StringUtils.isEmail(account) && (type == 0 || type == 2)){
            param.put("email",account);
        }else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)){
            param.put("phone",account);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/account", new BaseResult(-4, "account type error"));
            return;
        }

        if (StringUtils.isEmail(safeAccount) && (safeType == 0 || safeType == 2)){
            param.put("safeemail",safeAccount);
        }else if (StringUtils.isChinaPhoneLegal(safeAccount) && (safeType == 0 || safeType == 1)){
            param.put("safephone",safeAccount);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/account", new BaseResult(-4, "safe account type error"));
            return;
        }

        SimpleRequestPoster.commit(RetrofitClient.create(SafeAccountApi.class).bindSafeAccount(param), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/account", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/account", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Changes the security account using a code from the current one. Both codes are upper-cased,
     * and the account and the new security account are matched as in bindSafeAccount.
     */
    public void bindSafeAccountByCurrent(String account, int AccountType, String country, int currentSafeType, String currentSafeCode, String safeaccount, String code, int safeaccountType) {
        Map<String,String> param=new HashMap<>();
        param.put("currsafecode",currentSafeCode.toUpperCase());
        param.put("safecode",code.toUpperCase());
        // The server gets 3 minus the caller's value: a caller's 1 is sent as 2 and 2 as 1, while
        // 0 would be sent as 3.
        param.put("currsafetype",String.valueOf(3-currentSafeType));

        if (!TextUtils.isEmpty(country)){
            param.put("country",country);
        }

        if (StringUtils.isEmail(account) && (AccountType == 0 || AccountType == 2)){
            param.put("email",account);
        }else if (StringUtils.isChinaPhoneLegal(account) && (AccountType == 0 || AccountType == 1)){
            param.put("phone",account);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/secuity", new BaseResult(-4, "account type error"));
            return;
        }

        if (StringUtils.isEmail(safeaccount) && (safeaccountType == 0 || safeaccountType == 2)){
            param.put("safeemail",safeaccount);
        }else if (StringUtils.isChinaPhoneLegal(safeaccount) && (safeaccountType == 0 || safeaccountType == 1)){
            param.put("safephone",safeaccount);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/secuity", new BaseResult(-4, "safe account type error"));
            return;
        }


        SimpleRequestPoster.commit(RetrofitClient.create(SafeAccountApi.class).bindSafeAccountByCurrent(param), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/secuity", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/bind/secuity", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Looks up the security account. Only country and the email or phone key are sent, so neither
     * a code nor the session is involved.
     */
    public void getSafeAccount(String account, String country, int type) {
        Map<String,String> param=new HashMap<>();

        if (!TextUtils.isEmpty(country)){
            param.put("country",country);
        }

        if (StringUtils.isEmail(account) && (type == 0 || type == 2)){
            param.put("email",account);
        }else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)){
            param.put("phone",account);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/get", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(RetrofitClient.create(SafeAccountApi.class).getSafeAccount(param), new Consumer<SafeAccountInfoResult>() {
            @Override
            public void accept(SafeAccountInfoResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/get", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/get", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Resets the password with a security code. The code is upper-cased, and safetype is sent as 3
     * minus the caller's value as in bindSafeAccountByCurrent, so 2 becomes 1.
     */
    public void resetSafePass(String account, String password, String country, int type, String code, int safetype) {
        Map<String,String> param=new HashMap<>();

        param.put("password",password);
        param.put("safecode",code.toUpperCase());
        param.put("safetype",String.valueOf(3-safetype));

        if (!TextUtils.isEmpty(country)){
            param.put("country",country);
        }

        if (StringUtils.isEmail(account) && (type == 0 || type == 2)){
            param.put("email",account);
        }else if (StringUtils.isChinaPhoneLegal(account) && (type == 0 || type == 1)){
            param.put("phone",account);
        }else{
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/resetpass", new BaseResult(-4, "account type error"));
            return;
        }

        SimpleRequestPoster.commit(RetrofitClient.create(SafeAccountApi.class).resetPass(param), new Consumer<BaseSvrResult>() {
            @Override
            public void accept(BaseSvrResult result) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/resetpass", JSON.toJSONString(result));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/security/resetpass", new BaseResult(-1, e.getMessage()));
            }
        });
    }

    /**
     * Checks mUser directly instead of through checkNotNull. A missing plugin therefore answers
     * the caller's own route with Results.defaultError rather than only logging. The base64 string
     * is passed to the plugin without being read here.
     */
    public void innerAppReview(String method,String base64) {
        if(mUser==null){
            DALREMEX.getInstance().sendCB2Unity(method, Results.defaultError("user plugin is null"));
            return;
        }
        mUser.innerAppReview(method,base64);
    }

    /**
     * Callback pair for guestAccountLogin. onSuccess receives every parsed server answer whatever
     * its ret, so listeners check isSuccess and ret themselves. onFailed receives only the message
     * of a thrown error.
     */
    private interface AccountLoginListener {
        void onSuccess(AuthLoginResult result);

        void onFailed(String msg);
    }


}
