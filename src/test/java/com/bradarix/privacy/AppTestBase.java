package com.bradarix.privacy;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.PatternLockView;
import com.bradarix.privacy.db.PackageDatabase;
import com.bradarix.privacy.service.AccessibilityMonitorService;
import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;
import com.bradarix.utils.MLog;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Shared set-up of the app's tests: the app's singletons start afresh for each test, AppLockService
 * answers bindService as Android would, and helpers draw patterns and type PINs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected PreferenceUitl prefs;
    protected ServiceController<AppLockService> service;

    @Before
    public void setUpApp() throws Exception {
        setStatic(PreferenceUitl.class, "mInstance", null);
        PackageDatabase database = (PackageDatabase) getStatic(PackageDatabase.class, "instance");
        if (database != null) {
            database.close();
        }
        setStatic(PackageDatabase.class, "instance", null);
        setStatic(LockApplication.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getStatic(ToastUtil.class, "map")).clear();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        prefs = PreferenceUitl.getInstance(app);
        service = Robolectric.buildService(AppLockService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class),
                service.get().onBind(new Intent(app, AppLockService.class)));
    }

    @After
    public void tearDownApp() {
        service.destroy();
        MLog.setDebug(false);
    }

    /** With MLog switched on by the test, nothing it logged holds the secret. */
    protected static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(secret));
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Sets the lock as the first set-up leaves it: type 1 pattern, otherwise a PIN. */
    protected void lockWith(int type, String password) {
        prefs.saveBoolean(Constant.isSetLock(), true);
        prefs.saveInt(Constant.setPwdType(), type);
        prefs.saveString(type == 1 ? Constant.getPatterPwd() : Constant.getPinPwd(), password);
    }

    /** Grants (or withdraws) usage access and the overlay permission. */
    protected void allowUsageAccess(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** With the accessibility service on, the lock service checks the app in front once per start. */
    protected void accessibilityOn() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AccessibilityMonitorService.class.getName());
        allowUsageAccess(true);
    }

    /** Installs an app with that label in the shadowed PackageManager. */
    protected ApplicationInfo installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /** Draws the dots (row * 3 + column) on the view by touch, as a finger would. */
    protected static void draw(PatternLockView view, int... dots) {
        ShadowLooper.idleMainLooper();
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = cellWidth * (dots[i] % 3 + 0.5f);
            y = cellHeight * (dots[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static final int[] KEYS = new int[]{R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
            R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

    /** Taps the keys of the keypad inside the container that show these digits, and lets their effects run. */
    protected static void type(View container, String digits) {
        tap(container, digits);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Taps the keys showing these digits without advancing the clock, so a started animation is still running. */
    protected static void tap(View container, String digits) {
        for (char digit : digits.toCharArray()) {
            for (int key : KEYS) {
                View button = container.findViewById(key);
                if (((android.widget.Button) button).getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                    break;
                }
            }
        }
    }

    /** The options menu of a screen whose Toolbar is its action bar. */
    protected static android.view.Menu menu(android.app.Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
