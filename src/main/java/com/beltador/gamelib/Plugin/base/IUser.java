package com.beltador.gamelib.Plugin.base;

import com.beltador.gamelib.model.bean.GameData;

/**
 * User plugin (type 1), driven by PCUser.
 */
public interface IUser {
    void login();

    void loginCustom(int accountType);

    void logout();

    void submitExtraData(GameData data);

    void exit();

    void bind(int accountType);

    void prepared();

    void takeover(int accountType);

    void unbind(int accountType);

    /**
     * @param type 0 checks whether phone number authentication is possible, 1 logs in with it
     */
    void phoneAuth(int type);

    void migrate(String account, String password, int lastLoginType);

    void guestBindUi(String source);

    void realNameUi(String content);

    void onUserAgreementAgreed(boolean agreed);

    /**
     * Called after a third-party login was accepted by the server; it must end by answering the
     * login (PCUser.loginSuccessCB).
     */
    void reportAge();

    boolean isSupportMethod(String methodName);

    void innerAppReview(String url, String data);
}
