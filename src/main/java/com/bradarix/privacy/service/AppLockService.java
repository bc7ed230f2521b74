/*
 * Keeps an in-memory list of locked packages, loaded once from the package database, and shows the
 * unlock or camouflage screen when one of them comes to the foreground. Foreground checks come
 * either from a polling thread, started only while the accessibility service is off, or once per
 * window change passed in through onStartCommand. Each entry holds a state (none, filtered meaning
 * let through, or locked) that the scan, the binder stub and screen events change, and every list
 * access synchronizes on the list itself. Polling stops when the screen turns off and restarts
 * when it turns on.
 */
package com.bradarix.privacy.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradarix.privacy.AppUnLockActivity;
import com.bradarix.privacy.ILockService;
import com.bradarix.privacy.LockExceptActivity;
import com.bradarix.privacy.db.PackageDatabase;
import com.bradarix.privacy.db.PackageTable;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.OpUtils;
import com.bradarix.privacy.util.OsUtils;
import com.bradarix.privacy.util.ScreenListener;
import com.bradarix.utils.MLog;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.observable.ChangeObserListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLockService extends Service implements ChangeObserListener {

    private Context mContext;
    private final String TAG = "AppLockService";
    private String mMyPackage;
    private ActivityManager mActivityManager;
    private PreferenceUitl mPreferenceUitl;
    private List<LockClass> mLockPackList;

    private ScreenListener mScreenListener;
    private ExecutorService mExecutorService;
    /**
     * Returned by onBind; its calls run on binder threads, one reason the list is guarded.
     */
    private final IBinder mBinder = new ServiceStub();
    private Thread mLockThread;
    private Intent mConfirmIntent;
    private Intent mToCFIntent;
    /**
     * Written on the main thread by screen events and onDestroy and read by the polling thread,
     * hence volatile; false ends the loop after its current pass.
     */
    private volatile boolean mFlag = true;
    /**
     * Read from preferences in onStartCommand; CF_EXCEPTION sends locked apps to
     * LockExceptActivity instead of AppUnLockActivity.
     */
    private int camouflageType;
    /**
     * Outcome of one scan in startLockByPack, separate from the per-entry LockClass states:
     * nothing to do, let through, or show the lock screen.
     */
    private final int TYPE_NONE = 0;
    private final int TYPE_FLITER = 1;
    private final int TYPE_LOCK_ING = 2;
    private static final int MSG_DATA_READY = 1;

    /**
     * Created while the service is constructed, so it runs on the main thread; the screen
     * listener, the startup filter and the polling thread start only after getDataBaseList has
     * filled the list.
     */
    private final Handler mHandler = new Handler(msg -> {
        if (msg.what == MSG_DATA_READY) {
            createBroad();
            fliterCurLock();
            createLockThread();
        }
        return false;
    });

    @Override
    public void onCreate() {
        super.onCreate();
        OsUtils.createChannel(this, this);
        init();
        initData();
        MLog.e(TAG, "启动应用锁后台服务");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        MLog.e(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.e(TAG, "onStartCommand");
        // Reread on every start, so a changed camouflage setting applies from the next start.
        camouflageType = mPreferenceUitl.getInt(Constant.camouflageType(), Constant.CF_NONE);
        // Both intents are rebuilt here and reused by startLockByPack, which adds the package and
        // class extras before each launch; NEW_TASK is needed to start an activity from a service
        // context.
        mConfirmIntent = new Intent();
        mConfirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockUtil.setExcludeFromRecents(mConfirmIntent);
        mConfirmIntent.setClassName(getPackageName(), AppUnLockActivity.class.getName());

        mToCFIntent = new Intent();
        mToCFIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockUtil.setExcludeFromRecents(mToCFIntent);
        mToCFIntent.setClassName(getPackageName(), LockExceptActivity.class.getName());
        // A start without one of the two lock-source types only refreshes the setting and intents
        // above.
        if (intent != null) {
            int lockFromType = intent.getIntExtra(Constant.LOCK_FROM_TYPE, 0);
            MLog.e(TAG, "lockFromType = " + lockFromType);
            if (lockFromType == Constant.LOCK_FROM_TYPE_ACCESSIBILITY) {
                MLog.e(TAG, "LOCK_FROM_TYPE_ACCESSIBILITY");
                // Runs on the executor so the sleeps inside startLockByPack do not block the main
                // thread.
                mExecutorService.execute(this::startLockByPack);
            } else if (lockFromType == Constant.LOCK_FROM_RESTART_COMMON_THREAD) {
                MLog.e(TAG, "LOCK_FROM_RESTART_COMMON_THREAD");
                // Replaces only a thread that has ended; a running thread, or none yet because
                // data is still loading, is left alone.
                if (mLockThread != null && mLockThread.getState() == Thread.State.TERMINATED) {
                    MLog.e(TAG, "mLockThread.getState() == Thread.State.TERMINATED");
                    createLockThread();
                }
            }
        }
        // The system recreates the service after it is killed and then passes a null intent, which
        // the check above tolerates.
        return START_STICKY;
    }

    public void init() {
        mContext = this;

        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mPreferenceUitl = PreferenceUitl.getInstance(this);
        mFlag = true;
        mMyPackage = mContext.getPackageName();
        mLockPackList = new ArrayList<>();
        OsUtils.createChannel(mContext, this);
        // Unbounded cached pool, used for the database load and for each accessibility-triggered
        // check.
        mExecutorService = Executors.newCachedThreadPool();
    }

    private void initData() {
        mExecutorService.execute(this::getDataBaseList);
    }

    private void getDataBaseList() {
        // Runs off the main thread because it queries the database; every entry starts in the none
        // state.
        List<PackageTable> datas = PackageDatabase.getInstance(mContext).getPackageDao().getAllPackage();
        synchronized (mLockPackList) {
            for (PackageTable item : datas) {
                String pack = item.getPackagename();
                LockClass lc = new LockClass();
                lc.packageName = pack;
                lc.isLcok = LockClass.LOCK_TYPE_NONE;
                mLockPackList.add(lc);
            }
        }
        mHandler.sendEmptyMessage(MSG_DATA_READY);
    }

    private void createBroad() {
        createScreenListener();
    }

    private void createScreenListener() {
        mScreenListener = new ScreenListener(mContext);
        // Screen off drops every unlock state so each locked app asks again, and stops the poll;
        // screen on restarts it only if it had been stopped.
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {

            @Override public void onScreenOn() {
                if (!mFlag) {
                    mFlag = true;
                    AppLockService.this.createLockThread();
                }
            }

            @Override public void onScreenOff() {
                synchronized (mLockPackList) {
                    for (LockClass item : mLockPackList) {
                        item.isLcok = LockClass.LOCK_TYPE_NONE;
                    }
                }
                // Ends the polling loop; onScreenOn creates a new thread rather than reusing the
                // ended one.
                mFlag = false;
                int delayExcess = mPreferenceUitl.getInt(Constant.delayExcess(), Constant.EXCESS_TYPE.EXIT_APP.ordinal());
                // In the until-screen-lock grace mode, clearing this flag makes isFilterExcess
                // return false from now on, so that grace ends with the screen.
                if (delayExcess == Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal()) {
                    mPreferenceUitl.saveBoolean(Constant.delayExcessScreen(), false);
                }
            }

            @Override public void onUserPresent() {
            }
        });
    }

    /**
     * Runs once when data is ready: if a listed app is already in front, it is marked filtered so
     * it is not locked at once after the service starts. From Android 5.1 usage stats are used,
     * and only when usage access is granted; below that, getRunningTasks.
     */
    private void fliterCurLock() {
        String currentPackage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (OpUtils.isUsageAccess()) {
                currentPackage = getTopActivityPackageName();
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() > 0) {
                currentPackage = taskInfos.get(0).topActivity.getPackageName();
            }
        }
        if (currentPackage != null) {
            synchronized (mLockPackList) {
                for (LockClass item : mLockPackList) {
                    String pac = item.packageName;
                    if (pac != null) {
                        if (currentPackage.equals(pac)) {
                            fliterPakcage(pac);
                        }
                    }
                }
            }
        }
    }

    private void createLockThread() {
        // With the accessibility service on, checks arrive from window events instead, so no
        // polling thread is started and mLockThread keeps its previous value.
        if (!OpUtils.isAccessibilitySettingsOn()) {
            mLockThread = new Thread(() -> {
                // Each pass sleeps at least 150 ms inside startLockByPack, which sets the polling
                // rate.
                while (mFlag) {
                    startLockByPack();
                }
            });
            mLockThread.start();
        }
    }

    /**
     * One check: finds the foreground package, updates entry states and launches the lock screen
     * when a listed, unfiltered package is in front.
     */
    void startLockByPack() {
        LockClass tmpLockClass = null;
        int curLockType = TYPE_NONE;
        String currentPackage = null;
        String mTopClassName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (OpUtils.isUsageAccess()) {
                currentPackage = getTopActivityPackageName();
                if (currentPackage != null) {
                    // Usage stats give only a package, so a fixed non-null class name lets the
                    // check below pass and fills the CLASS_NAME extra.
                    mTopClassName = "com.bradarix.test";
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() > 0) {
                currentPackage = taskInfos.get(0).topActivity.getPackageName();
                mTopClassName = taskInfos.get(0).topActivity.getClassName();
            }
        }
        // Skipped while this app itself is in front, such as during the unlock screen, so entry
        // states stay unchanged until the user leaves it.
        if (currentPackage != null && mTopClassName != null && !mMyPackage.equals(currentPackage)) {
            synchronized (mLockPackList) {
                Iterator<LockClass> it = mLockPackList.iterator();
                while (it.hasNext()) {
                    LockClass temp = it.next();
                    String pak = temp.packageName;
                    int lockType = temp.isLcok;
                    // The matching entry decides the outcome; every other entry is reset to none,
                    // so leaving an unlocked app locks it again on return. Example: A is filtered,
                    // the user switches to B, A goes back to none; reopening A shows the lock
                    // screen.
                    if (pak.equals(currentPackage)) {
                        // Both none and locked lead to the lock screen; only filtered lets the app
                        // through.
                        if (lockType == LockClass.LOCK_TYPE_FLITER) {
                            curLockType = TYPE_FLITER;
                        } else {
                            curLockType = TYPE_LOCK_ING;
                        }
                        tmpLockClass = temp;
                    } else {
                        temp.isLcok = LockClass.LOCK_TYPE_NONE;
                    }
                }
            }
            if (curLockType == TYPE_NONE) {
                return;
            } else if (curLockType == TYPE_FLITER) {
                return;
            } else if (curLockType == TYPE_LOCK_ING) {
                if (tmpLockClass != null) {
                    tmpLockClass.isLcok = LockClass.LOCK_TYPE_LOCK;
                }
                // The entry is marked locked before this check, so during a grace period the app
                // opens without the screen while its state still records the lock.
                if (isFilterExcess()) {
                    return;
                }
                MLog.i(TAG, "topPckageName = " + currentPackage);
                Bundle bundle = new Bundle();

                bundle.putString(Constant.PACKAGE_NAME, currentPackage);
                bundle.putString(Constant.CLASS_NAME, mTopClassName);

                // Catching here keeps a failed launch or an interrupted sleep from ending the
                // polling thread.
                try {
                    if (camouflageType == Constant.CF_EXCEPTION) {
                        mToCFIntent.putExtras(bundle);
                        startActivity(mToCFIntent);
                    } else {
                        mConfirmIntent.putExtras(bundle);
                        startActivity(mConfirmIntent);
                    }
                    // After a launch a pass waits 450 ms in all before returning.
                    Thread.sleep(300);
                } catch (Exception e) { e.getStackTrace(); }
            }
        }
        try {
            Thread.sleep(150);
        } catch (Exception e) { e.getStackTrace(); }
    }

    /**
     * isNew turns true when a listed entry already matches; only if it stays false is a new entry
     * appended in the none state, so duplicates are never added.
     */
    public void addPackage(String pak) {
        MLog.e(TAG, "addPackage");
        boolean isNew = false;
        synchronized (mLockPackList) {
            for (LockClass item : mLockPackList) {
                if (pak.equals(item.packageName)) {
                    isNew = true;
                }
            }
            if (!isNew) {
                LockClass lc = new LockClass();
                lc.packageName = pak;
                lc.isLcok = LockClass.LOCK_TYPE_NONE;
                mLockPackList.add(lc);
            }
        }
    }

    public void removePackage(String pak) {
        synchronized (mLockPackList) {
            for (LockClass item : mLockPackList) {
                if (pak.equals(item.packageName)) {
                    // The break right after removal is required: continuing the for-each after a
                    // structural change would throw ConcurrentModificationException. Only the
                    // first match is removed.
                    mLockPackList.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Called through the binder and from fliterCurLock; startLockByPack then skips the package
     * until another package is in front or the screen turns off.
     */
    public void fliterPakcage(String pak) {
        synchronized (mLockPackList) {
            for (LockClass item : mLockPackList) {
                if (pak.equals(item.packageName)) {
                    item.isLcok = LockClass.LOCK_TYPE_FLITER;
                    break;
                }
            }
        }
    }

    /**
     * Returns true while a grace period is active, which suppresses the lock screen. The mode
     * defaults to EXIT_APP, which never grants grace, as do unknown values. Timed modes compare
     * now with the saved excessCurTime: 0 means never set, and elapsed time above the limit ends
     * the grace. Example: in TIME_3_MIN mode, a time saved moments ago gives true; once more than
     * TIME_3_MIN has passed, false.
     */
    private boolean isFilterExcess() {
        int delayExcess = mPreferenceUitl.getInt(Constant.delayExcess(), Constant.EXCESS_TYPE.EXIT_APP.ordinal());
        if (delayExcess == Constant.EXCESS_TYPE.EXIT_APP.ordinal()) {
            return false;
        } else if (delayExcess == Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal()) {
            // Grace lasts while this flag is true; onScreenOff clears it.
            if (mPreferenceUitl.getBoolean(Constant.delayExcessScreen(), false)) {
                return true;
            }
            return false;
        } else if (delayExcess == Constant.EXCESS_TYPE.TIME_30_SEC.ordinal()) {
            long excessCurTime = mPreferenceUitl.getLong(Constant.excessCurTime(), 0);
            if (excessCurTime == 0) {
                return false;
            } else if (System.currentTimeMillis() - excessCurTime > Constant.TIME_30_SEC) {
                return false;
            } else {
                return true;
            }
        } else if (delayExcess == Constant.EXCESS_TYPE.TIME_3_MIN.ordinal()) {
            long excessCurTime = mPreferenceUitl.getLong(Constant.excessCurTime(), 0);
            if (excessCurTime == 0) {
                return false;
            } else if (System.currentTimeMillis() - excessCurTime > Constant.TIME_3_MIN) {
                return false;
            } else {
                return true;
            }
        } else if (delayExcess == Constant.EXCESS_TYPE.TIME_10_MIN.ordinal()) {
            long excessCurTime = mPreferenceUitl.getLong(Constant.excessCurTime(), 0);
            if (excessCurTime == 0) {
                return false;
            } else if (System.currentTimeMillis() - excessCurTime > Constant.TIME_10_MIN) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns filtered back into locked for the first filtered entry only, because of the break; any
     * later filtered entries keep their state.
     */
    public void resetPakcage() {
        MLog.e(TAG, "resetPakcage");
        synchronized (mLockPackList) {
            for (LockClass item : mLockPackList) {
                if (item.isLcok == LockClass.LOCK_TYPE_FLITER) {
                    item.isLcok = LockClass.LOCK_TYPE_LOCK;
                    break;
                }
            }
        }
    }

    @Override
    public void onObserChange(Object object) {
        MLog.i(TAG, "onObserChange");
        if (object != null && object instanceof Intent) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OsUtils.destroyChannel(this);
        // The polling thread finishes its current pass and exits; shutdown lets queued executor
        // tasks finish but accepts no new ones.
        mFlag = false;
        if (mScreenListener != null) {
            mScreenListener.unregisterListener();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    /**
     * Binder interface for other components; the list calls forward to the service methods, which
     * lock the list themselves.
     */
    private class ServiceStub extends ILockService.Stub {

        @Override
        public void addPackageName(String packagName) throws RemoteException {
            addPackage(packagName);
        }

        @Override
        public void removePackageName(String packagName) throws RemoteException {
            removePackage(packagName);
        }

        @Override
        public void changeDelayAlarm(int type) throws RemoteException {
        }

        @Override
        public void openDelayAlarm(int type) throws RemoteException {
        }

        @Override
        public void destroyDelayAlarm() throws RemoteException {
        }

        @Override
        public void fliterPakcageName(String packagName) throws RemoteException {
            fliterPakcage(packagName);
        }

        @Override
        public void isFromLock(boolean isLock) throws RemoteException {
        }

        @Override
        public void resetPakcageName() throws RemoteException {
            resetPakcage();
        }
    }

    /**
     * One locked package and its current state, held in isLcok as one of the LOCK_TYPE_ constants.
     */
    private class LockClass {
        public String packageName;
        public int isLcok;

        public static final int LOCK_TYPE_NONE = 0x100;
        public static final int LOCK_TYPE_FLITER = 0x200;
        public static final int LOCK_TYPE_LOCK = 0x300;
        public static final int LOCK_TYPE_DELAY = 0x400;
    }

    /**
     * Covers only the last 10 seconds, so an app not used in that window is missing; returns null
     * when the service is unavailable or the query throws.
     */
    private List<UsageStats> queryUsageStats() {
        try {
            UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usm != null) {
                long endTime = System.currentTimeMillis();
                long startTime = endTime - 10000;
                return usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Orders the list by last-used time, most recent first.
     */
    private void getsort(List UploadList) {
        Collections.sort(UploadList, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats pre, UsageStats after) {
                return (int) (after.getLastTimeUsed() - pre.getLastTimeUsed());
            }
        });
    }

    /**
     * Picks the most recently used package by keying a TreeMap on last-used time and taking
     * lastKey; on equal times the later list entry wins. Example: A at 1000 and B at 2500 gives B.
     * Returns null when nothing was used in the window, so that pass finds no foreground app.
     */
    private String getTopActivityPackageName() {
        List<UsageStats> usageStatsList = queryUsageStats();
        if (usageStatsList != null) {
            String packageName = "";
            SortedMap<Long, UsageStats> usageStatsMap = new TreeMap<>();
            for (UsageStats u : usageStatsList) {
                usageStatsMap.put(u.getLastTimeUsed(), u);
            }
            if (!usageStatsMap.isEmpty()) {
                UsageStats tmp = usageStatsMap.get(usageStatsMap.lastKey());
                if (tmp != null) {
                    packageName = tmp.getPackageName();
                    return packageName;
                }
            }
        }
        return null;
    }
}
