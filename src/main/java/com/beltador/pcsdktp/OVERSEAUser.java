/*
 * Adapts the AbsUser plugin interface to the static OVERSEASDK calls, advertising which methods it
 * supports and forwarding each one.
 */
package com.beltador.pcsdktp;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.base.AbsUser;
import com.beltador.gamelib.model.bean.result.BaseResult;
import com.beltador.oversea.GFApi;

public class OVERSEAUser extends AbsUser {
    public OVERSEAUser() {
        mSupportedMethods.add("login");
        mSupportedMethods.add("logout");
        mSupportedMethods.add("bind");
        mSupportedMethods.add("migrate");
        mSupportedMethods.add("loginCustom");
        // Constructing the plugin is what triggers OVERSEASDK.init, so a stored initResult is sent
        // at that point.
        OVERSEASDK.init();
    }

    @Override
    public void login() {
        OVERSEASDK.login();
    }

    @Override
    public void loginCustom(int accountType) {
        // Only LOGIN_TYPE_GOOGLE starts a login; any other type answers the login route with ret
        // -1.
        if (accountType == GFApi.LOGIN_TYPE_GOOGLE) {
            OVERSEASDK.login();
        } else {
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/account/login", new BaseResult(-1, "not support this accounttype"));
        }
    }

    @Override
    public void logout() {
        OVERSEASDK.logout();
    }

    @Override
    public void bind(int accountType) {
        OVERSEASDK.bind();
    }

    @Override
    public void migrate(String account, String password, int lastType) {
        OVERSEASDK.migrateData(account, password, lastType);
    }

}
