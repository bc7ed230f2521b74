/*
 * Static helpers for three jobs: keeping a service in the foreground, sending the user to a device
 * maker's autostart or permission screen, and checking whether background activity starts are
 * allowed. A caller starts the service through startService; on Android O and later the service
 * must then call createChannel soon after, because a service started with startForegroundService
 * has to call startForeground in time. destroyChannel takes it out of the foreground again. The
 * brand checks read Build.BRAND and pair with the go...Setting methods, which try a fixed list of
 * settings screens in order through showActivity.
 */
package com.bradarix.privacy.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bradarix.privacy.LockApplication;
import com.bradarix.privacy.MainActivity;
import com.bradarix.privacy.R;
import com.bradarix.utils.ToastUtil;

import java.lang.reflect.Method;

/**
 * 系统工具类
 */

public class OsUtils {

    /**
     * Despite its name, this is the notification id handed to startForeground (0x101 = 257);
     * startForeground does not accept an id of zero.
     */
    private static int LOCK_SERVICE_CHANNEL_NUM = 0x101 ;

    /**
     * On O and later the started service must promote itself with startForeground (see
     * createChannel), or the system stops it; older versions use a plain start.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds a notification channel and an ongoing notification that opens MainActivity, then
     * moves the service to the foreground. Below O it does nothing, so the service is never
     * promoted there.
     */
    public static void createChannel(Context context, Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent;
            // From S on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used;
            // earlier versions use FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            String appName = context.getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The app name serves as both channel id and visible name, and the Builder below must
            // use the same id. Creating a channel whose id already exists keeps the existing one,
            // so repeated calls are harmless.
            NotificationChannel channel = new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);

            String contentText = context.getString(R.string.notification_content);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(context, appName)
                    .setContentTitle(appName)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher))
                    .setContentText(contentText)
                    .setShowWhen(true)

                    .setContentIntent(pendingIntent)

                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher_no)
                    .build();
            // Must run after createNotificationChannel, because a notification posted to a channel
            // that does not exist is not shown.
            service.startForeground(LOCK_SERVICE_CHANNEL_NUM, notification);
        }
    }

    /**
     * Passing true also removes the notification that createChannel posted.
     */
    public static void destroyChannel(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.stopForeground(true);
        }
    }
    /**
     * 是否存在指定品牌
     */
    public static boolean isExistBrand() {
        // True as soon as any one of the five brand checks matches; the checks stop at the first
        // match.
        return isSamsung() || isHuawei() || isOPPO() || isVIVO()  || isXiaomi() ;
    }

    /**
     * 是否存在 samsung
     */
    public static boolean isSamsung() {
        // Lower-cases BRAND first, so "Samsung" and "SAMSUNG" both match; a null BRAND yields
        // false.
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("samsung") ;
    }
    /**
     * 跳转到三星的设置界面
     */
    public static void goSamsungSetting() {
        // Each step tries one candidate screen, and any exception moves on to the next. The first
        // screen that opens ends the chain. If all of them fail, the user sees a toast asking for
        // manual setup.
        try {
            showActivity("com.samsung.android.sm",
                    "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
        } catch (Exception e) {
            try {
                showActivity("com.samsung.android.sm") ;

            } catch (Exception e1) {
                try {
                    showActivity("com.samsung.android.sm_cn",
                            "com.samsung.android.sm.ui.ram.AutoRunActivity") ;
                } catch (Exception e2) {
                    try {
                        showActivity("com.samsung.android.sm_cn") ;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        ToastUtil.makeText(LockApplication.applicationContext, R.string.user_permission_runtime_error_manual) ;
                    }
                }
            }
        }
    }

    /**是否存在华为系统*/
    public static boolean isHuawei() {
        if (Build.BRAND == null) {
            return false;
        } else {
            // Two brand strings count as a match here, so devices reporting either value get the
            // same settings chain.
            return Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor");
        }
    }

    /**华为设置*/
    public static void goHuaweiSetting() {
        try {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            try {
                showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");

            } catch (Exception e1) {
                try {
                    showActivity("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");

                } catch (Exception e2) {
                    try {
                        showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity") ;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        ToastUtil.makeText(LockApplication.applicationContext, R.string.user_permission_runtime_error_manual) ;
                    }
                }
            }
        }
    }

    public static boolean isXiaomi()  {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi") ;
    }


    /**小米系列*/
    public static void goXiaomiSetting() {
        try {
            // Two permission-editor screens are tried in order; if both throw, the manual-setup
            // toast is shown.
            toMiuiSecurity("com.miui.permcenter.permissions.PermissionsEditorActivity");
        } catch (Exception e) {
            try {
                toMiuiSecurity("com.miui.permcenter.permissions.AppPermissionsEditorActivity") ;
            } catch (Exception e1) {
                e1.printStackTrace();
                ToastUtil.makeText(LockApplication.applicationContext, R.string.user_permission_runtime_error_manual) ;
            }
        }
    }

    /**
     * Opens the given activity class inside the security-center package and passes this app's
     * package name as "extra_pkgname", so the screen can open on this app's entry.
     */
    private static void toMiuiSecurity(String recentT) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter", recentT));
        intent.putExtra("extra_pkgname", LockApplication.applicationContext.getPackageName());
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockApplication.applicationContext.startActivity(intent);
    }

    /**
     * Reports whether the app-op stored in OP_BACKGROUND_START_ACTIVITY is MODE_ALLOWED for this
     * app's uid and package. Any other mode returns false.
     */
    public static boolean canBackgroundStart(Context ctx) {
        AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Looks up by reflection the checkOpNoThrow overload that takes an int op code,
            // because the op is known here only as a number.
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            int result;
            int OP_BACKGROUND_START_ACTIVITY = 10021;
            result = (int) method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, android.os.Process.myUid(), ctx.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isOPPO() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("oppo") ;
    }

    /**OPPO*/
    public static void goOPPOSetting() {
        try {
            // This chain has six candidates; the first, fifth and sixth open a package's launcher
            // entry instead of a named activity.
            showActivity("com.coloros.phonemanager");
        } catch (Exception e) {
            try {
                showActivity("com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity");

            } catch (Exception e1) {
                try {
                    showActivity("com.color.safecenter",
                            "com.color.safecenter.permission.startup.StartupAppListActivity");
                } catch (Exception e2) {
                    try {
                        showActivity("com.oppo.safe",
                                "com.oppo.safe.permission.startup.StartupAppListActivity");
                    } catch (Exception e3) {

                        try {
                            showActivity("com.coloros.safecenter") ;
                        } catch (Exception e4) {
                            try {
                                showActivity("com.coloros.oppoguardelf") ;
                            } catch (Exception e5) {
                                e5.printStackTrace();
                                ToastUtil.makeText(LockApplication.applicationContext, R.string.user_permission_runtime_error_manual) ;
                            }

                        }
                    }
                }
            }
        }
    }

    /**VIVO*/
    public static boolean isVIVO() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo");
    }

    public static void goVIVOSetting() {
        try {
            // Four candidates across two packages, tried in order. After the last one fails, only
            // the toast is shown; no stack trace is printed.
            showActivity("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } catch (Exception e) {
            try {
                showActivity("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity");
            } catch (Exception e1) {
                try {
                    showActivity("com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                } catch (Exception e2) {
                    try {
                        showActivity("com.iqoo.secure",
                                "com.iqoo.secure.safeguard.PurviewTabActivity");

                    } catch (Exception e3) {
                        ToastUtil.makeText(LockApplication.applicationContext, R.string.user_permission_runtime_error_manual) ;
                    }
                }
            }
        }
    }

    /**
     * @param getApkPname 包名
     */
    public static void showActivity(String getApkPname) {

        // Opens the package's launcher activity. If that fails for any reason, the exception goes
        // to the caller, and the go...Setting chains use it to try their next candidate.
        Intent intent = LockApplication.applicationContext.getPackageManager()
                .getLaunchIntentForPackage(getApkPname);
        LockApplication.applicationContext.startActivity(intent);
    }

    /**
     * @param targetPackage 包名
     * @param targetClass   对应的 Activity class
     */
    public static void showActivity(String targetPackage, String targetClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(targetPackage, targetClass));
        // Needed because the activity is started from the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockApplication.applicationContext.startActivity(intent);
    }
}
