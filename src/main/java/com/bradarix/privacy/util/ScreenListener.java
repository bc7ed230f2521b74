/*
 * Wraps one BroadcastReceiver registered for screen on, screen off and user-present broadcasts,
 * and forwards each to the ScreenStateListener given to begin. begin must run before any broadcast
 * can arrive, because onReceive calls the listener without a null check. unregisterListener must
 * follow begin, since Android throws IllegalArgumentException for a receiver that is not
 * registered.
 */
package com.bradarix.privacy.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and user present to a ScreenStateListener.
 */
public class ScreenListener {
    private final Context mContext;
    /**
     * A single receiver per ScreenListener, so unregisterListener removes the same object that
     * begin registered.
     */
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to one callback; any other action is ignored.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public void begin(ScreenStateListener listener) {
        // The listener is stored before registering, so it is set by the time the first broadcast
        // is delivered.
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public void unregisterListener() {
        mContext.unregisterReceiver(mScreenReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
