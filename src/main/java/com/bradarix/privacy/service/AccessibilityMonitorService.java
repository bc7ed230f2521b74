/*
 * Watches window-state-change accessibility events and, whenever the foreground package differs
 * from the last one seen, starts AppLockService with the accessibility lock-source extra. The
 * service then runs one foreground check per such start instead of relying on its polling thread.
 * Other event types are ignored.
 */
package com.bradarix.privacy.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.OsUtils;
import com.bradarix.utils.MLog;

public class AccessibilityMonitorService extends AccessibilityService {
    private String mLastPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String currentPackage = "";
            CharSequence mWindowClassName = event.getClassName();
            if (event.getPackageName() == null) {
                // A null package is treated as the empty string, so the comparison below never
                // sees null.
                currentPackage = "";
            } else {
                currentPackage = event.getPackageName().toString();
            }
            MLog.e("AccessibilityMonitorService", "mCurrentPackage = " + currentPackage + " mWindowClassName =" +
                    mWindowClassName + " currentPackage = " + currentPackage + " mLastPackage = " + mLastPackage);
            // Only a change of package triggers the service; moving between windows of the same
            // app sends nothing. Because mLastPackage starts null, the first event always
            // triggers.
            if (!currentPackage.equals(mLastPackage)) {
                mLastPackage = currentPackage;
                Intent intent = new Intent(this, AppLockService.class);
                intent.putExtra(Constant.LOCK_FROM_TYPE, Constant.LOCK_FROM_TYPE_ACCESSIBILITY);
                OsUtils.startService(this, intent);
            }
        }

    }

    @Override
    public void onInterrupt() {
    }


}
