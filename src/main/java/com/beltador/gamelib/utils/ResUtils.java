/*
 * Reads the properties asset "u8_developer_config.properties" into a static map on first use and
 * answers keyed lookups from it, converting values to int or boolean on demand. Every getter goes
 * through getConfig, which calls fetchConfig, so no separate init call is needed as long as a
 * non-null Context is passed. If loading fails, the map stays null, defaults are returned, and
 * each later call tries loading again. Two further helpers read a whole asset as text and resolve
 * a resource id from a dotted path.
 */
package com.beltador.gamelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ResUtils {
	private static Map<String, String> sConfig = null;

	public static void fetchConfig(Context context) {
		// Loading happens once per process; a null context or a failed load leaves sConfig null so
		// the next call retries.
		if (sConfig == null && context != null) {
			sConfig = getAssetPropConfig(context, "u8_developer_config.properties");
		}
	}

	private static String getConfig(Context context, String key) {
		return getConfig(context, key, null);
	}

	public static String getConfig(Context context, String key, String defValue) {
		String res = defValue;
		fetchConfig(context);
		// A missing key or a null value leaves the default, which for the two-argument overload is
		// null.
		if (null != sConfig && sConfig.containsKey(key)) {
			String val = sConfig.get(key);
			if (val != null) {
				res = val;
			}
		}
		return res;
	}

	public static int getIntConfig(Context context, String key) {
		int res = 0;
		try {
			// A missing key yields "0", and any value that does not parse as an int, such as "abc"
			// or "1.5", also gives 0, so 0 cannot be told apart from an error.
			res = Integer.parseInt(getConfig(context, key, "0"));
		} catch (Exception e) {
			res = 0;
		}
		return res;
	}

	public static String getStringConfig(Context context, String key) {
		return getConfig(context, key);
	}

	public static String getStringConfig(Context context, String key, String defValue) {
		return getConfig(context, key, defValue);
	}

	public static boolean getBooleanConfig(Context context, String key) {
		// An empty or missing value gives false; otherwise Boolean.valueOf is true only for "true"
		// in any letter case, so "1" or "yes" give false.
		return TextUtils.isEmpty(getConfig(context, key)) ? false : Boolean
				.valueOf(getConfig(context, key));
	}

	public static String getAssetConfigs(Context context, String filename) {
		StringBuilder sb = new StringBuilder();
		InputStreamReader in = null;
		BufferedReader br = null;
		try {
			in = new InputStreamReader(context.getAssets().open(filename));
			br = new BufferedReader(in);
			String line = "";
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, so a file holding "a" and "b" on two lines
				// returns "ab"; null is returned when the asset cannot be read.
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			PGLog.w(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					PGLog.w(e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					PGLog.w(e);
				}
			}
		}
		return null;
	}

	public static int getIdentifier(Context context, String path) {
		int identifier = 0;
		if (path != null) {
			// The path is split into at most three parts, for example "R.drawable.icon" gives type
			// "drawable" and name "icon"; any path with fewer than two dots gives 0.
			String[] pathArray = path.split("\\.", 3);
			if (pathArray != null && pathArray.length == 3) {
				identifier = context.getResources().getIdentifier(pathArray[2],
						pathArray[1], context.getPackageName());
			}
		}
		return identifier;
	}

	private static Map<String, String> getAssetPropConfig(Context con, String configFileName) {
		try (InputStreamReader in = new InputStreamReader(con.getAssets().open(configFileName), "UTF-8")) {
			Properties p = new Properties();
			p.load(in);
			Map<String, String> config = new HashMap<String, String>();
			for (Map.Entry<Object, Object> entry : p.entrySet()) {
				// Keys and values are trimmed; if two keys become equal after trimming, whichever
				// the Properties iteration meets first is kept.
				String key = entry.getKey().toString().trim();
				String val = entry.getValue().toString().trim();
				if (!config.containsKey(key)) {
					config.put(key, val);
				}
			}
			return config;
		} catch (FileNotFoundException e) {
			PGLog.w("FileNotFoundException: " + e.getMessage());
		} catch (Exception e) {
			PGLog.w(e);
		}
		return null;
	}
}
