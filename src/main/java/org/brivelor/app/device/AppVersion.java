/*
 * Exposes API-level flags fixed once at class load, and tracks the app's version code across runs:
 * getVersionCode reads it from the package manager, saveVersionCode stores it in private
 * preferences, and hasVersionChanged compares the stored value with the current one. Once
 * saveVersionCode has run, hasVersionChanged returns false until the installed version code
 * differs again.
 */
package org.brivelor.app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppVersion {

    public static final boolean isBeforeApi9 = Build.VERSION.SDK_INT < 9;
    public static final boolean isBeforeApi14 = Build.VERSION.SDK_INT < 14;
    public static final boolean isBeforeApi16 = Build.VERSION.SDK_INT < 16;
    public static final boolean isBeforeApi18 = Build.VERSION.SDK_INT < 18;
    public static final boolean isBeforeApi19 = Build.VERSION.SDK_INT < 19;
    public static final boolean isBeforeApi21 = Build.VERSION.SDK_INT < 21;
    public static final boolean isBeforeApi11 = Build.VERSION.SDK_INT < 11;
    public static final boolean isBeforeApi12 = Build.VERSION.SDK_INT < 12;
    public static final boolean isBeforeApi13 = Build.VERSION.SDK_INT < 13;

    public static final boolean isApi8 = Build.VERSION.SDK_INT == 8;

    public static final boolean isApi9OrLater = Build.VERSION.SDK_INT >= 9;
    public static final boolean isApi14OrLater = Build.VERSION.SDK_INT >= 14;
    public static final boolean isApi16OrLater = Build.VERSION.SDK_INT >= 16;
    public static final boolean isApi19OrLater = Build.VERSION.SDK_INT >= 19;
    public static final boolean isApi21OrLater = Build.VERSION.SDK_INT >= 21;

    public static final boolean isApi23OrLater = Build.VERSION.SDK_INT >= 23;
    public static final boolean isApi24OrLater = Build.VERSION.SDK_INT >= 24;
    public static final boolean isAfterApi24 = Build.VERSION.SDK_INT > 24;
    /**
     * N_MR1 is level 25, so this holds from level 26 up, one level above isAfterApi24.
     */
    public static final boolean isAfterNougat = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            // -1 marks a package that cannot be found; it is stored and compared like any other
            // code.
            return -1;
        }
    }

    //This method saves version code of the current app
    public static void saveVersionCode(Context context) {
        // The file and key must match hasVersionChanged.
        SharedPreferences prefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", getVersionCode(context));
        // commit writes synchronously, so a hasVersionChanged call right after sees the new value;
        // its boolean result is not checked.
        editor.commit();
    }

    //This method checks version code changes
    public static boolean hasVersionChanged(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        // With nothing saved yet this reads 0, so the first check returns true for any version
        // code other than 0.
        int oldCode = prefs.getInt("version", 0);
        if (oldCode != getVersionCode(context)) {
            return true;
        }
        return false;
    }

}
