/*
 * Colors the activity's status bar; setStatusBarColor only takes effect once the window draws the
 * system bar backgrounds, which is the flag added first.
 */
package com.bradarix.privacy.util;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarCompat {

    public static void compat(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
