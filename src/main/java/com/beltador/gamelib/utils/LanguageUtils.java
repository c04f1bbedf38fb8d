/*
 * Maps small integer language types to Locales, stores the chosen type through PCPrefer under
 * LOCAL_LANGUAGE, and applies it by rewriting the app Resources configuration. Type 0
 * (LOCAL_SYSTEM) maps to null and so resolves to the device's first system locale. Applying a type
 * can also forward it by reflection to a separately loaded help SDK class; if that class is
 * absent, the error is only logged.
 */
package com.beltador.gamelib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class LanguageUtils {

    private static final int LOCAL_SYSTEM = 0;
    private static final int LOCAL_EN = 1;
    private static final int LOCAL_CN = 2;
    private static final int LOCAL_TW = 3;
    private static final int LOCAL_KOREA = 4;
    private static final int LOCAL_JAPAN = 5;
    private static final int LOCAL_VN = 6;
    /**
     * Keys 0 to 6. typeValid accepts exactly these keys, and the null value for key 0 is what
     * routes to the system locale.
     */
    private static final HashMap<Integer, Locale> LOCAL_MAP = new HashMap<>();

    public static String LOCAL_LANGUAGE = "my_local_language";

    static {
        LOCAL_MAP.put(LOCAL_SYSTEM, null);
        LOCAL_MAP.put(LOCAL_EN, Locale.US);
        LOCAL_MAP.put(LOCAL_CN, Locale.CHINA);
        LOCAL_MAP.put(LOCAL_TW, Locale.TAIWAN);
        LOCAL_MAP.put(LOCAL_KOREA, Locale.KOREA);
        LOCAL_MAP.put(LOCAL_JAPAN, Locale.JAPAN);
        LOCAL_MAP.put(LOCAL_VN, new Locale("vi", "VN"));
    }

    /**
     * 获得当前存储的Locale
     *
     * @return 当前存储的Locale
     */
    public static Locale getLocale() {
        // Reads the stored type and defaults to LOCAL_SYSTEM, so with nothing stored the result is
        // 0, which gives the system locale.
        return getLocale(PCPrefer.getInt(LOCAL_LANGUAGE, LOCAL_SYSTEM));
    }

    private static Locale getLocale(int localType) {
        Locale locale = LOCAL_MAP.get(localType);
        // A type missing from the map also gets null here, so it falls back to the system locale
        // as well.
        return locale != null ? locale : getSystemLocal(DALREMEX.getInstance().getApplication());
    }

    /**
     * The default of -1 is not a key, so nothing is applied until a type has been saved at least
     * once.
     */
    public static void setLanguage(Context context, boolean initDefault){
        int localType = PCPrefer.getInt(LOCAL_LANGUAGE, -1);
        if(typeValid(localType)){
            setLanguage(context, localType, initDefault);
        }
    }

    public static void setLanguage(Context context, int localType) {
        setLanguage(context, localType, true);
    }

    public static void setLanguage(Context context, int localType, boolean initDefault) {
        // The type is saved before it is applied, even when it is not in LOCAL_MAP.
        PCPrefer.setInt(LOCAL_LANGUAGE, localType);
        Locale locale = getLocale(localType);
        // The locale is split into parts and rebuilt: type 6 gives "vi" and "VN", producing vi_VN.
        setLanguage(context,locale.getLanguage(), locale.getCountry());
        if(initDefault){
            try {
                // The class is looked up by name so this code works without that SDK; a missing
                // class or method is printed and logged, not thrown.
                Class helpClass = Class.forName("com.beltador.aihelp.AiHelpSDK");
                Method setLanguageMethod = helpClass.getMethod("setLanguage", int.class);
                setLanguageMethod.invoke(null, localType);
            }catch (Exception e){
                e.printStackTrace();
                PGLog.d(e.getMessage());
            }
        }

    }

    public static boolean typeValid(int localType){
        return LOCAL_MAP.containsKey(localType);
    }

    /**
     * 更改默认语言
     */
    private static void setLanguage(Context context, String language) {
        setLanguage(context, language, "");
    }

    private static void setLanguage(Context context, String language, String country) {
        if (context == null) {
            // A null context falls back to DALREMEX's application.
            context = DALREMEX.getInstance().getApplication();
        }
        Locale locale = new Locale(language);
        // An empty country gives a language-only locale.
        if(!TextUtils.isEmpty(country)){
            locale = new Locale(language,country);
        }
        PGLog.d("set configuration local: " + locale);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            config.setLocales(localeList);
            context.createConfigurationContext(config);
            resources.updateConfiguration(config, dm);
        } else {
            config.setLocale(locale);
            resources.updateConfiguration(config, dm);
        }
    }

    private static Locale getSystemLocal(Context context) {
        // Reads Resources.getSystem() rather than the app's resources, so the result ignores any
        // locale forced by setLanguage; index 0 is the first entry of the system locale list.
        Configuration config = Resources.getSystem().getConfiguration();
        LocaleListCompat localeList = ConfigurationCompat.getLocales(config);
        return localeList.get(0);
    }
}
