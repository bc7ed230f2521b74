/*
 * Checks and requests the permissions the lock service relies on. isUsageAccess, isOverLay and
 * isAccessibilitySettingsOn each query system settings through the application context.
 * checkAppNeedPermission combines the first two by API level, and toUsageAccess and
 * toUserPermission open the screens where the user grants them.
 */
package com.bradarix.privacy.util;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bradarix.privacy.LockApplication;
import com.bradarix.privacy.R;
import com.bradarix.privacy.UserPermissionActivity;
import com.bradarix.privacy.service.AccessibilityMonitorService;
import com.bradarix.utils.ToastUtil;

public class OpUtils {
	private static final String TAG = "OpUtils";

	/**
	 * 是否存在读取手机应用使用情况权限，5.0以上才有
	 *
	 * @return true表示允许；false表示禁止
	 */
	public static boolean isUsageAccess() {
		// Below API 21 the check is skipped and access counts as granted.
		boolean flag = true;
		if (Build.VERSION.SDK_INT >= 21) {
			flag = checkUsageAccessPermission(LockApplication.applicationContext);
		}
		return flag;
	}

	private static boolean checkUsageAccessPermission(Context ctx) {
		boolean granted = false;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
			// Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both give
			// false, and any exception also falls through to false.
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			return (mode == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return granted;
	}

	/**
	 * 跳转到开启应用使用情况权限界面，5.0以上
	 */
	public static void toUsageAccess(Activity activity) {
		try {
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			// If no settings activity resolves, nothing happens and no toast is shown.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(activity, R.string.unsupport_device);
		}

	}

	/**
	 * 是否具有“悬浮窗权限”
	 *
	 * @return true表示允许；false表示禁止
	 */
	public static boolean isOverLay() {
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= 23) {
			flag = Settings.canDrawOverlays(LockApplication.applicationContext);
		} else {
			// Below API 23 the overlay permission always reads as false.
			flag = false;
		}
		return flag;
	}

	/**
	 * 是否开启无障碍服务
	 *
	 * @return true表示允许；false表示禁止
	 */
	public static boolean isAccessibilitySettingsOn() {
		return isAccessibilitySettingsOn(LockApplication.applicationContext, AccessibilityMonitorService.class);
	}

	public static boolean isAccessibilitySettingsOn(Context mContext, Class<? extends AccessibilityService> clazz) {
		int accessibilityEnabled = 0;
		// Builds the full form, such as
		// com.bradarix.privacy/com.bradarix.privacy.service.AccessibilityMonitorService, to
		// compare with each entry.
		final String service = mContext.getPackageName() + "/" + clazz.getCanonicalName();
		try {
			accessibilityEnabled = Settings.Secure.getInt(
					mContext.getApplicationContext().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			// A missing setting leaves accessibilityEnabled at 0, so the method returns false.
			e.printStackTrace();
		}
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(
					mContext.getApplicationContext().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				// The enabled services are one colon separated string; each entry is compared
				// without regard to case, and the first match returns true.
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();

					if (accessibilityService.equalsIgnoreCase(service)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 检查所需的权限是否有全部开启，true表示都开启了，false表示没有都开启。
	 * 5.0以下版本，不检查
	 * 5.0-9.0版本，检查“读取手机应用使用情况”权限
	 * 10.0以上版本，检查“读取手机应用使用情况”和“悬浮窗”权限
	 */
	public static boolean checkAppNeedPermission() {
		boolean isNeedPermission = true;
		// Below API 21 the result is true. From 21 to 28 only usage access is needed. From 29 both
		// are needed: on API 30 with usage granted but overlay denied, the result is false.
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 29) {
			isNeedPermission = OpUtils.isUsageAccess();
		}
		else if (Build.VERSION.SDK_INT >= 29) {
			isNeedPermission = OpUtils.isUsageAccess() && OpUtils.isOverLay();
		}
		return isNeedPermission;
	}

	public static void toUserPermission(Activity activity) {
		Intent it = new Intent(activity, UserPermissionActivity.class);
		// Opens the permission screen excluded from recents, with the same slide transition as the
		// policy page.
		LockUtil.setExcludeFromRecents(it);
		activity.startActivity(it);
		activity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
	}
}
