/*
 * Holds static ad settings and the stored copy of the downloaded config in private preferences,
 * where a version number marks whether that copy is current.
 */
package org.brivelor.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AdConfig {
    /**
     * %s is filled with the package name.
     */
    static final String CONFIG_URL = "https://ad.brivelor.org/config/%s.json";

    public static boolean debugMode = false;
    public static boolean useSdCard = false;
    public static Map<String, String> extraParams;
    private static int configVersion;

    public static void setExtraParams(Map<String, String> params) {
        extraParams = params;
    }

    public static void setConfigVersion(int version) {
        configVersion = version;
    }

    public static boolean shouldUpdate(Context context) {
        SharedPreferences prefs = prefs(context);
        // True when no config is stored or the stored version differs from the one given to
        // setConfigVersion, which includes the first run.
        return prefs.getInt("version", -1) != configVersion || !prefs.contains("config");
    }

    static String getConfig(Context context) {
        return prefs(context).getString("config", null);
    }

    static void saveConfig(Context context, String config, boolean complete) {
        SharedPreferences.Editor editor = prefs(context).edit().putString("config", config);
        // The version is only written when every image was saved, so an incomplete download keeps
        // shouldUpdate true and is retried later.
        if (complete) {
            editor.putInt("version", configVersion);
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }
}
