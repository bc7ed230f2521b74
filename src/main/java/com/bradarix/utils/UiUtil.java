/*
 * Inflates a layout with no parent, so the root's layout params are not applied. dip2px scales by
 * display density and rounds: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.bradarix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class UiUtil {

    public static View inflatView(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
