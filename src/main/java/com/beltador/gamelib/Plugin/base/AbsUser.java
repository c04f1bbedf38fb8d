package com.beltador.gamelib.Plugin.base;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.model.bean.result.BaseResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the user plugins (type 1). A plugin adds the names of the methods it implements to
 * mSupportedMethods. Every method it does not implement still answers its route: a feature the
 * plugin lacks answers -9 "not support", a notice that needs no work answers 0.
 */
public abstract class AbsUser implements IUser {
    protected static final String NOT_SUPPORT = "not support";

    protected final Set<String> mSupportedMethods = new HashSet<>();

    protected void answer(String url, int ret, String msg) {
        DALREMEX.getInstance().sendCB2Unity(url, new BaseResult(ret, msg));
    }

    @Override
    public void login() {
        answer("papersdk://api/account/login", -9, NOT_SUPPORT);
    }

    @Override
    public void loginCustom(int accountType) {
        answer("papersdk://api/account/login", -9, NOT_SUPPORT);
    }

    /**
     * PCUser drops the session itself; the plugin holds nothing more.
     */
    @Override
    public void logout() {
        answer("papersdk://api/account/logout", 0, "");
    }

    /**
     * PCUser has already stored the game data.
     */
    @Override
    public void submitExtraData(GameData data) {
        answer("papersdk://api/account/submitdata", 0, "");
    }

    @Override
    public void exit() {
        answer("papersdk://api/game/exit", -9, NOT_SUPPORT);
    }

    @Override
    public void bind(int accountType) {
        answer("papersdk://api/account/bind/papertotp", -9, NOT_SUPPORT);
    }

    /**
     * No route waits for this.
     */
    @Override
    public void prepared() {
    }

    @Override
    public void takeover(int accountType) {
        answer("papersdk://api/takeovercode/takeover3rd", -9, NOT_SUPPORT);
    }

    @Override
    public void unbind(int accountType) {
        answer("papersdk://api/account/bind/unbindtp", -9, NOT_SUPPORT);
    }

    @Override
    public void phoneAuth(int type) {
        answer(type == 1 ? "papersdk://api/account/youth/phone/automatic/login"
                : "papersdk://api/account/youth/phone/automatic/check", -9, NOT_SUPPORT);
    }

    @Override
    public void migrate(String account, String password, int lastLoginType) {
        answer("papersdk://api/account/migratedata", -9, NOT_SUPPORT);
    }

    @Override
    public void guestBindUi(String source) {
        answer("papersdk://api/account/bind/guest/ui", -9, NOT_SUPPORT);
    }

    @Override
    public void realNameUi(String content) {
        answer("papersdk://api/account/bind/realname/ui", -9, NOT_SUPPORT);
    }

    /**
     * The channel shows no agreement of its own, so the answer only acknowledges it.
     */
    @Override
    public void onUserAgreementAgreed(boolean agreed) {
        answer("papersdk://api/account/useragreement", 0, "");
    }

    /**
     * No age report in this channel: the third-party login is finished with the session PCUser
     * has just stored.
     */
    @Override
    public void reportAge() {
        PCUser.getInstance().loginSuccessCB();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return mSupportedMethods.contains(methodName);
    }

    @Override
    public void innerAppReview(String url, String data) {
        answer(url, -9, NOT_SUPPORT);
    }
}
