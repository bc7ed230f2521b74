package com.bradarix.privacy.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.bradarix.utils.ImageUtil;

public class AppIconHelper {

    /**
     * The app's icon as a Bitmap, or null when the package is not installed.
     */
    public static Bitmap getAppIcon(PackageManager pm, String packageName) {
        try {
            return ImageUtil.drawableToBitmap(pm.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
