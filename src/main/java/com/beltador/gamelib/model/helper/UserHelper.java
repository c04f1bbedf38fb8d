package com.beltador.gamelib.model.helper;

import com.beltador.gamelib.Plugin.PCUser;
import com.beltador.gamelib.model.bean.AuthLoginResult;
import com.beltador.gamelib.model.bean.LoginEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form parameters of the UserApi requests. A null value is left out, because Retrofit
 * refuses null values in a field map.
 */
public class UserHelper {
    /**
     * Account type of the last third-party login sent to the server.
     */
    private static int sAccountType;

    /**
     * 0 when logged out, 3 for a guest, otherwise the type of the last third-party login (0 for a
     * password or phone login).
     */
    public static int getAccountType() {
        AuthLoginResult auth = PCUser.getInstance().getAuth();
        if (auth == null) {
            return 0;
        }
        return auth.getIsguest() == 1 ? 3 : sAccountType;
    }

    /**
     * Binds the logged-in guest to account (phone or email, by the request) with its code.
     */
    public static Map<String, String> getGuestBindParams(String nid, String token, String account, String code) {
        Map<String, String> params = new HashMap<>();
        put(params, "nid", nid);
        put(params, "token", token);
        put(params, "account", account);
        put(params, "code", code);
        return params;
    }

    public static Map<String, String> getRegisterPhoneParams(String phone, String pwd, String code, String realName, String realId) {
        Map<String, String> params = new HashMap<>();
        put(params, "phone", phone);
        put(params, "password", pwd);
        put(params, "code", code);
        put(params, "realname", realName);
        put(params, "realid", realId);
        return params;
    }

    /**
     * Takes (account, pwd, code): PCRouter.regEmail and PCUser.registerEmail each swap code and
     * password once, so the values arrive here in this order.
     */
    public static Map<String, String> getRegisterEmailParams(String account, String pwd, String code, String realName, String realId) {
        Map<String, String> params = new HashMap<>();
        put(params, "email", account);
        put(params, "password", pwd);
        put(params, "code", code);
        put(params, "realname", realName);
        put(params, "realid", realId);
        return params;
    }

    public static Map<String, String> getAuthParams(LoginEntity entity) {
        sAccountType = entity.getAccountType();
        Map<String, String> params = new HashMap<>();
        put(params, "accounttype", String.valueOf(entity.getAccountType()));
        put(params, "userid", entity.getUserId());
        put(params, "extra", entity.getExtra());
        return params;
    }

    public static Map<String, String> getBindParams(LoginEntity entity, String nid, String token) {
        Map<String, String> params = getAuthParams(entity);
        put(params, "nid", nid);
        put(params, "token", token);
        return params;
    }

    public static Map<String, String> getTPAddInfoParams(int accountType, String nid, String token) {
        Map<String, String> params = new HashMap<>();
        put(params, "accounttype", String.valueOf(accountType));
        put(params, "nid", nid);
        put(params, "token", token);
        return params;
    }

    /**
     * For the logged-in account.
     */
    public static Map<String, String> getAddRealInfoParams(String name, String idNumber) {
        Map<String, String> params = new HashMap<>();
        put(params, "nid", PCUser.getInstance().getNid());
        put(params, "token", PCUser.getInstance().getToken());
        put(params, "realname", name);
        put(params, "idnumber", idNumber);
        return params;
    }

    /**
     * For the logged-in guest and the third party's code.
     */
    public static Map<String, String> getGuestTpParams(String code) {
        Map<String, String> params = new HashMap<>();
        put(params, "nid", PCUser.getInstance().getNid());
        put(params, "token", PCUser.getInstance().getToken());
        put(params, "code", code);
        return params;
    }

    static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
