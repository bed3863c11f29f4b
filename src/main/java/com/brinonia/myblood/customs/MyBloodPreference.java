package com.brinonia.myblood.customs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Values the app keeps between launches, in its own SharedPreferences.
 */
public class MyBloodPreference {

    private static final String PREFERENCE_NAME = "MyBloodPreference";
    private static final String CURRENT_CVD = "currentCVD";
    private static final String FIRST_ANALYTICS = "firstAnalytics";

    private static SharedPreferences getPreferences() {
        return MyBloodApp.instance.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The installed app's versionCode, compared against VersionChecker's. 0 if it cannot be read.
     */
    public static int getAppVersionCode() {
        try {
            return MyBloodApp.instance.getPackageManager().getPackageInfo(MyBloodApp.appPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The last CVD percentage the server gave, 0 before the first one.
     */
    public static int getCurrentCVD() {
        return getPreferences().getInt(CURRENT_CVD, 0);
    }

    public static void setCurrentCVD(int cvd) {
        getPreferences().edit().putInt(CURRENT_CVD, cvd).apply();
    }

    /**
     * False on the first call, which records that the first analytics event was made; true after.
     */
    public static boolean didCreateFirstAnalytics() {
        boolean created = getPreferences().getBoolean(FIRST_ANALYTICS, false);
        if (!created)
            getPreferences().edit().putBoolean(FIRST_ANALYTICS, true).apply();
        return created;
    }
}
