package com.beltador.oversea;

public interface ILoginListener {
    /**
     * @param json the signed-in account: userId, userName, email, id_token, accountType
     */
    void onLoginSuccess(String json);

    void onLoginCancel();

    void onLoginFailed(String errorMsg);

    void onLoginStateChanged(String label);
}
