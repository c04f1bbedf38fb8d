/*
 * Guards router calls by checking that the configuration keys a route needs are set before it
 * runs. interceptBeforeRoute looks up the url's checks in a config that is loaded once from the
 * asset and then kept in a static field. It filters the checks against the call's JSON argument
 * and passes each key that applies to CheckKeyUtil.keyNotConfigured, with an instance of this
 * class acting as the Configurable. isConfigured counts a key as set when the asset's
 * configurations hold a non-empty value for it, or when the app's string config has non-empty text
 * for it.
 */
package com.beltador.gamelib.router.interceptor.keycheck;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.router.interceptor.keycheck.bean.CheckKeyConfig;
import com.beltador.gamelib.router.interceptor.keycheck.bean.CheckRouterEntity;
import com.beltador.gamelib.utils.ResUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Before a route runs, checks that the configuration keys it needs are set (rules in the asset
 * router_key_check.json, a CheckKeyConfig); a missing key answers -15 "KEY not configured in ...".
 */
public class KeyCheckInterceptor implements Configurable {
    public static final String CONFIG_ASSET = "router_key_check.json";
    private static final String DEVELOPER_CONFIG = "u8_developer_config.properties";

    /**
     * Shared by every call and built on first use; volatile so that the double-checked locking in
     * config() never hands out a half-built object.
     */
    private static volatile CheckKeyConfig sConfig;

    private final Application application;
    private final CheckKeyConfig config;

    private KeyCheckInterceptor(Application application, CheckKeyConfig config) {
        this.application = application;
        this.config = config;
    }

    /**
     * @return true when the call was refused (and answered) here
     */
    public static boolean interceptBeforeRoute(String url, String arg) {
        // Without an application neither the asset nor the string config can be read, so the call
        // is let through unchecked.
        Application application = DALREMEX.getInstance().getApplication();
        if (application == null) return false;
        CheckKeyConfig config = config(application);
        // The lookup uses the exact url string, so a route with no entry or with an empty list is
        // never checked.
        List<CheckRouterEntity> checks = config.api.get(url);
        if (checks == null || checks.isEmpty()) return false;
        // The argument is parsed once and shared by all checks; when it parses to null, path-based
        // checks compare against a null value.
        JSONObject root = JSON.parseObject(arg);
        KeyCheckInterceptor configurable = new KeyCheckInterceptor(application, config);
        for (CheckRouterEntity check : checks) {
            if (!applies(config, check, root)) continue;
            // A check may name its own callback for the -15 answer; when it does not, the refusal
            // goes to the route url itself.
            String callback = TextUtils.isEmpty(check.callback) ? url : check.callback;
            // The first missing key ends the loop, so only one refusal is answered even when
            // several keys are absent.
            if (CheckKeyUtil.keyNotConfigured(configurable, check.key, callback)) return true;
        }
        return false;
    }

    /**
     * Both conditions must hold when both are present. Example: with path "a.b" and equals "x",
     * the argument {"a":{"b":"x"}} applies the check and {"a":{"b":"y"}} skips it.
     */
    private static boolean applies(CheckKeyConfig config, CheckRouterEntity check, JSONObject root) {
        if (TextUtils.isEmpty(check.path)) return true;
        Object value = root == null ? null : CheckKeyUtil.evaluateJsonValue(root, check.path);
        if (check.equals != null && !CheckKeyUtil.contentEquals(value, resolve(config, check.equals))) return false;
        return check.matches == null || CheckKeyUtil.contentMatches(value, resolve(config, check.matches));
    }

    /**
     * "${name}" stands for define[name].
     */
    private static Object resolve(CheckKeyConfig config, Object expected) {
        // String.valueOf lets a non-string equals, such as a number, be tested for the placeholder
        // form. A value that is not a placeholder is returned unchanged, not as text, and an
        // unknown name such as "${nope}" resolves to null.
        String text = String.valueOf(expected);
        if (text.startsWith("${") && text.endsWith("}")) {
            return config.define.get(text.substring(2, text.length() - 1));
        }
        return expected;
    }

    private static CheckKeyConfig config(Application application) {
        if (sConfig == null) {
            synchronized (KeyCheckInterceptor.class) {
                if (sConfig == null) sConfig = load(application);
            }
        }
        return sConfig;
    }

    private static CheckKeyConfig load(Application application) {
        // Merging into a fresh empty config means callers receive a config object even when the
        // asset is missing.
        CheckKeyConfig base = new CheckKeyConfig();
        try (InputStream in = application.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            CheckKeyConfig read = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), CheckKeyConfig.class);
            if (read != null) CheckKeyUtil.mergeConfig(base, read);
        } catch (IOException e) {
            // A missing asset is logged only at debug level, and the merge of an empty config then
            // leaves no route with checks.
            PGLog.d(CONFIG_ASSET + " not found, no key checks");
            CheckKeyUtil.mergeConfig(base, new CheckKeyConfig());
        }
        return base;
    }

    @Override
    public boolean isConfigured(String key) {
        // A non-empty value from the asset decides the answer first; the string config is read
        // only when that value is absent or empty.
        Object value = config.configurations.get(key);
        if (value != null && !CheckKeyUtil.isEmpty(value)) return true;
        return !TextUtils.isEmpty(ResUtils.getStringConfig(application, key));
    }

    @Override
    public String location() {
        // Used only to name the file in the refusal message, whichever source actually held the
        // key.
        return DEVELOPER_CONFIG;
    }
}
