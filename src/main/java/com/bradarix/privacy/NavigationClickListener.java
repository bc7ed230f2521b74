/*
 * Sends the toolbar navigation click to the activity's onBackPressed, so the arrow and the back
 * key act alike.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar arrow: goes back.
 */
public class NavigationClickListener implements View.OnClickListener {
    private final Activity mActivity;

    public NavigationClickListener(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.onBackPressed();
    }
}
