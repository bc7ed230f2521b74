/*
 * Vibrates the device once for the given number of milliseconds, through the system Vibrator
 * service and its one-shot vibrate(long).
 */
package com.bradarix.privacy.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
