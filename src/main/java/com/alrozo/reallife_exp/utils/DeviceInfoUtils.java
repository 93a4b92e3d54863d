package com.alrozo.reallife_exp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.alrozo.reallife_exp.BuildConfig;

import java.util.UUID;

public class DeviceInfoUtils {

    /**
     * The stable id sent as DeviceID with every request: the device's ANDROID_ID, or, where there is
     * none, a random id created once and kept in the default SharedPreferences.
     */
    public static String getDeviceID(Context context) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceID == null || deviceID.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            deviceID = prefs.getString("deviceID", null);
            if (deviceID == null) {
                deviceID = UUID.randomUUID().toString();
                prefs.edit().putString("deviceID", deviceID).commit();
            }
        }
        return deviceID;
    }

    // The app's version name, e.g. "2.8.16".
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.VERSION_NAME;
    }
}
