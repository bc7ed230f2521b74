/*
 * Keys and codes shared by the lock app's utilities: intent extra names, integer codes for lock
 * and camouflage types, and preference key strings returned by static methods. LockUtil reads the
 * protectapp and isSetPasswordLock keys to decide whether to start the lock service, and it uses
 * the web view extras to open the policy page. Each key method returns a fixed literal, so a
 * stored preference stays readable only while its literal is unchanged.
 */
package com.bradarix.privacy.util;

import com.bradarix.privacy.R;

public class Constant {

	/**
	 * Comon String
	 */
	public static final String CLASS_NAME = "ClassName";
	public static final String PACKAGE_NAME = "PackageName";
	/**
	 * LockUtil.toPrivacyPolicy uses these two names as the intent extras for the web page title
	 * and address.
	 */
	public static final String WEB_VIEW_TITLE = "web_title";
	public static final String WEB_VIEW_URL = "web_url";



	/**
	 * Lock Type
	 */
	public static final int NONE = 0;
	/**
	 * Distinct lock type codes 0 to 3; a stored code keeps its meaning only while these values
	 * stay fixed.
	 */
	public static final int PATTER = 1;
	public static final int PIN = 2;
	public static final int TIMELOCK = 3;

	/**
	 * Camaoflage Type
	 */
	public static final int CF_NONE = 0;
	public static final int CF_EXCEPTION = 1;
	public static final int CF_MASK = 2;

	/**
	 * Settings
	 */
	public static String setPwdType() {
		return "setPwdType";
	}
	public static String isSetLock() {
		// StartLockService reads this key with default false, so the lock service never starts
		// until it has been stored as true.
		return "isSetPasswordLock";
	}
	public static String FPSequence() {
		return "figPrintSequence";
	}
	public static String isDigital() {
		return "isDigital";
	}
	public static String getPatterPwd() {
		return "graphicPwd";
	}
	public static String getPinPwd() {
		return "getDigital";
	}
	public static String getTimepwd() {
		return "timepwd";
	}
	public static String getCamouflagePwd() {
		return "getCamouflagePwd";
	}
	public static String protectPwdQue() {
		return "protectPwdQues";
	}
	public static String protectPwdContent() {
		return "protectPwdContent";
	}
	public static String camouflageType() {
		return "camouflageType";
	}

	/** LockService */
	public static String protectapp() {
		// StartLockService reads this key with default true, so a missing value counts as enabled.
		return "protectapp";
	}
	public static String isFingerPrint() {
		return "isFingerPrint";
	}
	public static String isSetMiRecent() {
		return "isSetMiRecent";
	}

	/** LockActiviy */
	public static String isDisplay() {
		return "isDisplay";
	}
	public static String isPowerSave() {
		return "isPowerSave";
	}
	public static String isVibration() {
		return "isVibration";
	}
	public static String isTimepwd() {
		return "isTimepwd";
	}
	public static String isReversePws() {
		return "isReversePws";
	}
	public static String isRandomKeyboard() {
		return "isRandomKeyboard";
	}
	public static String isNoPwdLock() {
		return "isNoPwdLock";
	}
	public static String isNoPwdLockF() {
		return "isNoPwdLockF";
	}
	public static String delaySet() {
		return "delaySet";
	}
	public static String delayExcess() {
		return "delayExcess";
	}
	public static String delayExcessScreen() {
		return "delayExcessScreen";
	}

	/**
	 * LockService from
	 */
	public static final String LOCK_FROM_TYPE = "LockFromType";
	/**
	 * The two lock origin codes, 1 and 2, carried under the LOCK_FROM_TYPE name.
	 */
	public static final int LOCK_FROM_TYPE_ACCESSIBILITY = 1;

	public static final int LOCK_FROM_RESTART_COMMON_THREAD = 2;

	/*
	 * EXCESS_TYPE
	 * */
	public enum  EXCESS_TYPE {
		/**
		 * Listed in the same order as EXCESS_TYPE_TEXT: EXIT_APP is ordinal 0 and index 0 is the
		 * exit app string, and TIME_10_MIN is ordinal 4 and index 4 is the 10 minute string, so
		 * keep both lists in step.
		 */
		EXIT_APP,
		SCREEN_LOCK,
		TIME_30_SEC,
		TIME_3_MIN,
		TIME_10_MIN
	}

	public static String excessCurTime() {
		return "excessCurTime";
	}
	/**
	 * Durations in milliseconds: 30000, 180000 (3 * 60 * 1000) and 600000, all well within int
	 * range.
	 */
	public static final int TIME_30_SEC = 30 * 1000;
	public static final int TIME_3_MIN = 3 * 60 *1000;
	public static final int TIME_10_MIN = 10 * 60 *1000;


	/**
	 * String resource ids, one for each EXCESS_TYPE constant in declaration order; the field is
	 * not final, so it can be reassigned.
	 */
	public static int[] EXCESS_TYPE_TEXT = new int[]{
			R.string.Setting_excess_exit_app,
			R.string.Setting_excess_screen_lock,
			R.string.Setting_excess_30_sec,
			R.string.Setting_excess_3_min,
			R.string.Setting_excess_10_min,
	};

	/**
	 * Theme color preference key
	 *
	 */
	public static String themeColor(){
		return "themeColor";
	}

}
