/*
 * Reacts to the broadcast it is registered for by setting the static isReboot flag, keeping the
 * context and asking LockUtil to start the lock background service.
 */
package com.bradarix.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.MLog;

/**
 * 加载广播
 *
 */

public class BootReceiver extends BroadcastReceiver {
    /**
     * Static so other code in the process can read it; this receiver only ever sets it to true.
     */
    public static boolean isReboot = false;

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        isReboot = true;
        mContext = context;
        LockUtil.StartLockService(context);
        MLog.e("BootReceiver", "启动锁后台服务");
    }
}
