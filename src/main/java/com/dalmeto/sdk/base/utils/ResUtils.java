/*
 * Loads the developer properties asset once into a static map and serves string, int and boolean
 * lookups with defaults. It also reads whole text assets and resolves resource ids from dotted
 * names. The first lookup made with a non-null context triggers the load, and later calls ignore
 * the context. A missing or unreadable file leaves an empty map rather than null, so the load is
 * not attempted again.
 */
package com.dalmeto.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalmeto.sdk.base.log.BaseLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ResUtils {

    /**
     * Null until the first load with a non-null context; after that it never changes.
     */
    private static Map<String, String> sConfig;

    public static void fetchConfig(Context context) {
        // Because getAssetPropConfig returns an empty map on failure, a missing file is never
        // retried by later calls.
        if (sConfig == null && context != null) {
            sConfig = getAssetPropConfig(context, "u8_developer_config.properties");
        }
    }

    private static String getConfig(Context context, String key) {
        return getConfig(context, key, null);
    }

    public static String getConfig(Context context, String key, String defVal) {
        fetchConfig(context);
        String v = defVal;
        // defVal is returned when the map is still null (no context on the first call) or the key
        // is absent.
        if (sConfig != null && sConfig.containsKey(key)) {
            String tmp = sConfig.get(key);
            if (tmp != null) {
                v = tmp;
            }
        }
        return v;
    }

    public static int getIntConfig(Context context, String key) {
        try {
             // For example, "12" gives 12, an absent key gives the default "0" and so 0, and "abc"
             // throws NumberFormatException, which is caught to give 0.
             return Integer.parseInt(getConfig(context, key, "0"));
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getStringConfig(Context context, String key) {
        return getConfig(context, key);
    }

    public static String getStringConfig(Context context, String key, String defVal) {
        return getConfig(context, key, defVal);
    }

    public static boolean getBooleanConfig(Context context, String key) {
        // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" gives false,
        // and so does a missing key.
        return TextUtils.isEmpty(getConfig(context, key)) ? false : Boolean.valueOf(getConfig(context, key));
    }

    public static String getAssetConfigs(Context c, String assetsFile) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        String strConfigs = null;
        try {

            isr = new InputStreamReader(c.getAssets().open(assetsFile));
            br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line endings, so lines are joined with no separator: "a\nb" becomes
            // "ab". The result is null if the asset cannot be opened or read.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            strConfigs = sb.toString();

        } catch (Exception e) {
            BaseLog.w(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    BaseLog.w(e);
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    BaseLog.w(e);
                }
            }
        }

        return strConfigs;
    }

    public static int getIdentifier(Context c, String resName) {
        if (resName != null) {
            // Expects three dot-separated parts, with the type second and the name third.
            // "R.drawable.icon" looks up "icon" of type "drawable" in the app package. The limit
            // of 3 keeps later dots, so "R.string.a.b" asks for "a.b". Other shapes, and null,
            // give 0.
            String[] splits = resName.split("\\.", 3);
            if (splits.length == 3) {
                return c.getResources().getIdentifier(splits[2], splits[1], c.getPackageName());
            }
        }

        return 0;
    }

    private static Map<String, String> getAssetPropConfig(Context context, String assetsPropertiesFile) {
        Map<String, String> map = new HashMap<>();
        try {
            Properties pro = new Properties();
            // Read as UTF-8. Try-with-resources closes the stream even when load throws.
            try (InputStreamReader inStream = new InputStreamReader(context.getAssets().open(assetsPropertiesFile), "UTF-8")) {
                pro.load(inStream);
            }
            Set<Map.Entry<Object, Object>> in = pro.entrySet();

            for (Map.Entry entry : in) {
                String str_key = entry.getKey().toString().trim();
                String str_value = entry.getValue().toString().trim();
                // Keys and values are trimmed. If two keys become equal after trimming, the first
                // one met in the Properties iteration is kept.
                if (!map.containsKey(str_key)) {
                    map.put(str_key, str_value);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file only logs a warning and yields the empty map.
            BaseLog.w("FileNotFoundException: "+e.getMessage());
        } catch (Exception e) {
            BaseLog.w(e);
        }
        return map;
    }
}
