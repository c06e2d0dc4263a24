package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects various app-related information for use by the SDK.
 */
public final class AppInfoCollector {

    /**
     * Checks whether the requested permission string has been granted.
     * @param context needed to (a) get the calling package, and (b) in order to get the calling process ID
     * @param permission the name of the permission to check
     * @return true if the permission is granted (and can now be used); false if the permission has not been granted
     */
    public static boolean hasPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Collects some information about the app and adds them to the specified json object.
     * The app's package name is retrieved from the context.
     * The package name, installer package name, version code, version name and application label are collected.
     * @param context used for getting the packagename and run {@code PackageManager} on it
     * @param info the json to add the package info to
     */
    public static void addPackageInfo(Context context, JSONObject info) {
        final String tag = decode(2, 15, '\0').intern();
        final String packageName = context.getPackageName();
        try {
            info.put(decode(0, 2, '\udb6e').intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(tag, decode(17, 34, '\u09cf').intern(), e);
        }
        final PackageManager mgr = context.getPackageManager();
        try {
            info.put(decode(51, 2, '\u5629').intern(), mgr.getInstallerPackageName(packageName));
        } catch (JSONException jsonException) {
            LogUtils.LogDebug(tag, decode(53, 52, '\u61c7').intern()+jsonException.getLocalizedMessage());
        }
        try {
            PackageInfo pinfo = mgr.getPackageInfo(packageName, 0);
            info.put(decode(105, 2, '\0').intern(), Integer.toString(pinfo.versionCode));
            info.put(decode(107, 2, '\0').intern(), pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decode(109, 33, '\0').intern()+packageName+decode(142, 10, '\ub1ed').intern()+e.getLocalizedMessage());
        } catch (JSONException jsonException) {
            LogUtils.LogDebug(tag, decode(152, 46, '\u0d56').intern()+jsonException.getLocalizedMessage());
        }
        try {
            ApplicationInfo ainfo = mgr.getApplicationInfo(packageName, 0);
            info.put(decode(198, 2, '\ua73e').intern(), mgr.getApplicationLabel(ainfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, decode(109, 33, '\0').intern()+packageName+decode(142, 10, '\ub1ed').intern()+e.getLocalizedMessage());
        } catch (JSONException jsonException) {
            LogUtils.LogDebug(tag, decode(200, 43, '\u8576').intern()+jsonException.getLocalizedMessage());
        }
    }

    // Detects the app's engine by checking which of two classes can be loaded.
    public static String detectEngine() {
        String engine;
        try {
            Class.forName(decode(243, 30, '\ua2b5').intern());
            engine = decode(273, 1, '\0').intern();
        } catch (ClassNotFoundException ex) {
            try {
                Class.forName(decode(274, 49, '\u5f36').intern());
                engine = decode(323, 1, '\u6eaa').intern();
            } catch (ClassNotFoundException ex2) {
                engine = decode(324, 1, '\0').intern();
            }
        }
        return engine;
    }

    private static char[] encodedChars = {};
    private static long decodeKey = -8364854781222128259L;

    // Decodes a string stored in encodedChars at the given offset.
    private static String decode(int offset, int length, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
