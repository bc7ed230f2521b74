/*
 * Reads device and network details from Android system services: device id, screen size,
 * subscriber id, operator, mobile network generation, Wi-Fi MAC and model, plus a random UUID for
 * the process. Device id, MAC and UUID are kept in static fields after the first non-empty read,
 * so later calls ignore their Context. obtainSimNum stores the subscriber id but queries the
 * system again on each call. Operator and network type are turned into the small integer constants
 * declared here.
 */
package com.bradarix.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

/**
 * @Title:PhoneUtil.java
 * @Description:获取手机设备自身的信息工具类
 */
public final class PhoneUtil {

    /**
     * Remains null until obtainImei gets a non-null id.
     */
    private static String imei = null;
    /**
     * Holds the last subscriber id that obtainSimNum read.
     */
    private static String simnum = "";
    private static String macAddress = "";
    private static String mUUID = null;
    private static String channel = null;
    private static String TAG = "PhoneUtil";

    /**
     * Returned by obtainNetWorkType, which uses -1 for any other type.
     */
    public static final int GTYPE_2G = 0;//2G 3G网络
    public static final int GTYPE_3G = 1;

    /**
     * Returned by obtainSpType, which also uses 10 for an unlisted operator code and -1 when no
     * code is available.
     */
    public static final int SPTYPE_UNICOM = 0;//运营商 联通
    public static final int SPTYPE_MOBILE = 1;//移动
    public static final int SPTYPE_TELCOM = 2;//电信

    /**
     * 获取手机设备ID
     *
     * @return string 手机IMEI
     */
    public static String obtainImei(Context context) {
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on a device without a phone radio; the
            // field then stays null and the next call asks again.
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /**
     * 获取手机可显示分辨率
     *
     * @param context
     * @return string 屏幕分辨率   WidthxHeight
     */
    public static String obtainResolution(Context context) {
        // Reads the default display's metrics: 1080 wide and 1920 high gives "1080x1920".
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return width + "x" + height;
    }

    /**
     * 获取手机SIM号，SIM卡未就绪时返回空串
     *
     * @param context
     * @return string 手机SIM
     */
    public static String obtainSimNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getSimState();
        String SimOperator = null;
        // Only a READY SIM is queried; any other state returns an empty string and leaves the
        // stored value unchanged.
        if (state == TelephonyManager.SIM_STATE_READY) {
            SimOperator = tm.getSubscriberId();
            simnum = SimOperator;
            return simnum;
        }
        return "";
    }

    /**
     * 获取运营商对应的值（0：联通 1：移动 2：电信 10：其他 -1：未知）
     */
    public static int obtainSpType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int ret = -1;
        try {
            // getNetworkOperator gives the numeric MCC+MNC string; a null or empty value leaves
            // -1.
            if (telManager.getNetworkOperator() != null && !telManager.getNetworkOperator().equals("")) {
                // Parsed as an int, so "46000" becomes 46000 and the five- and six-digit forms
                // need separate cases; a non-numeric code throws and the catch returns -1.
                int serviceCode = Integer.parseInt(telManager.getNetworkOperator());
                switch (serviceCode) {
                    case 46000:
                    case 46002:
                    case 460000:
                    case 460002:
                        ret = SPTYPE_MOBILE;
                        break;
                    case 46001:
                    case 460001:
                        ret = SPTYPE_UNICOM;
                        break;
                    case 46003:
                    case 460003:
                        ret = SPTYPE_TELCOM;
                        break;
                    default:
                        // 10 marks a numeric code that matches none of the listed cases.
                        ret = 10;
                        break;
                }
            }
        } catch (Exception e) {
            return ret;
        }
        return ret;
    }

    /**
     * 获取手机网络类型
     *
     * @return int 网络类型 0 2G 1 3G -1 其他
     */
    public static int obtainNetWorkType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the listed 2G and 3G types are mapped; later types such as NETWORK_TYPE_LTE fall to
        // default and return -1.
        int type = telManager.getNetworkType();
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return GTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return GTYPE_3G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return -1;
        }
    }

    /**
     * 获取手机macAddress，去掉其中的分隔符
     *
     * @param context
     * @return string 手机macAddress
     */
    public static String obtainMac(Context context) {
        // Wi-Fi is queried only while no value is cached, so an empty result is retried on a later
        // call.
        if (macAddress == null || macAddress == "") {
            // 获取MAC地址
            try {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
                if (null != wifiInfo) {
                    macAddress = wifiInfo.getMacAddress();
                }
                if (!TextUtils.isEmpty(macAddress)) {
                    // Strips separators: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                    macAddress = macAddress.replaceAll(":", "");
                    macAddress = macAddress.replaceAll("-", "");
                }

            } catch (Exception e) {
                // A failure keeps whatever value the field held, and that value is returned.
                e.printStackTrace();
            }

        }
        return macAddress;

    }

    /**
     * 获取随机的UUID号
     */
    public static String obtainUUID(final Context context) {
        // The UUID is made once per process and kept only in memory, so it changes after a
        // restart; context is not consulted.
        if (null != mUUID) {
            return mUUID;
        }
        mUUID = UUID.randomUUID().toString();
        return mUUID;
    }

    /**
     * 获取手机型号
     *
     * @return string 手机型号
     */
    public static String obtainModel() {
        return Build.MODEL;
    }
}
