package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers which apps are installed on the device, and since when.
 */
public final class PackageScanner {

    public interface PackagesCallback {
        void onPackagesFiltered(List<String> installedPackages);
    }

    private final PackageManager packageManager;

    public PackageScanner(Context context) {
        this.packageManager = context.getPackageManager();
    }

    /**
     * @return true if the package is installed
     */
    public boolean isInstalled(String packageName) {
        // A package counts as installed only when its first install time is above 0, and lookup
        // failures give 0.
        return getFirstInstallTime(packageName) > 0;
    }

    /**
     * @return the time the package was first installed, or 0 if it is not installed
     */
    public long getFirstInstallTime(String packageName) {
        try {
            // Flags 0 asks only for basic package info. On Android 11 and later, packages hidden
            // from this app also throw NameNotFoundException and read as not installed.
            return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /**
     * Hands the installed ones of the given packages to the callback.
     */
    public void filterInstalledPackages(List<String> packages, PackagesCallback callback) {
        // The result keeps the input order and any duplicates, and the callback runs synchronously
        // on the caller's thread.
        List<String> installed = new ArrayList<String>();
        for (String packageName : packages) {
            if (isInstalled(packageName)) {
                installed.add(packageName);
            }
        }
        callback.onPackagesFiltered(installed);
    }
}
