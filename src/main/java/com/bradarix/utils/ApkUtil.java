package com.bradarix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {

    /**
     * The label of the installed app with that package, or the package name itself if it is not found.
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
