/*
 * Sets up process-wide services and keeps a list of open activities so they can all be finished
 * together. onCreate installs MultiDex, registers a crash handler only when MLog reports debug,
 * starts the Mobile Ads SDK, and registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. When that
 * broadcast's reason is the Home key or the recent-apps key, the receiver calls exit() on the
 * object returned by getInstance().
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.bradarix.utils.CrashHandler;
import com.bradarix.utils.MLog;
import com.google.android.gms.ads.MobileAds;

import java.util.LinkedList;
import java.util.List;

public class LockApplication extends Application {

    /**
     * The most recently added activity comes first, since addActivity inserts at index 0. Every
     * method that touches the list is synchronized on the application object.
     */
    private final List<Activity> activityList = new LinkedList<>();

    private static LockApplication mInstance;

    /**
     * Set at the end of onCreate, so it is null before that.
     */
    public static Context applicationContext;

    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        if (MLog.getDebug()) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            //注册crashHandler
            crashHandler.init(getApplicationContext());
        }

        // The initialisation result is ignored; the callback is empty.
        MobileAds.initialize(this, initializationStatus -> {
        });

        registerReceiver(mHomeKeyCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        applicationContext = getApplicationContext();
    }

    /**
     * Returns mInstance, constructing a new LockApplication on the first call while it is still
     * null.
     */
    public static LockApplication getInstance() {
        if (null == mInstance) {
            mInstance = new LockApplication();
        }
        return mInstance;
    }

    public synchronized void addActivity(Activity activity) {
        activityList.add(0, activity);
    }

    /**
     * Finishes every tracked activity that is not null and not already finishing, then empties the
     * list.
     */
    public synchronized void exit() {
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * Finishes the activity only if it is tracked; an untracked activity is left running.
     */
    public synchronized void exitActivity(Activity activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity);
            activity.finish();
        }
    }

    private BroadcastReceiver mHomeKeyCastReceiver = new BroadcastReceiver() {
        // Extra key read from the broadcast. A reason of "homekey" or "recentapps" triggers
        // exit(); any other reason is ignored.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    LockApplication.getInstance().exit();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    LockApplication.getInstance().exit();
                }
            }
        }
    };
}
