/*
 * Shows a lock screen that asks for a pattern, PIN, time-based PIN or fingerprint before it either
 * opens a locked app or, when started without a target package, this app's own main screen.
 * onCreate reads settings from mPreferenceUitl, binds AppLockService to get an ILockService, and
 * builds either the pattern view or the PIN pad. Every entered secret passes through
 * onCipherProcessing, which navigates on success, and then through handleFailNum, which counts
 * failures. After four consecutive wrong entries a punishment flag is persisted and control moves
 * to WaitActivity. mPassword and the camouflage settings are loaded in onResume, so they are only
 * valid once the activity has resumed.
 */
package com.bradarix.privacy;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.bradarix.privacy.admob.AdmobInterstitialAd;
import com.bradarix.privacy.admob.AdmobListener;
import com.bradarix.privacy.camera.AppCamera;
import com.bradarix.privacy.camera.IntruderUtil;
import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.StatusBarCompat;
import com.bradarix.privacy.view.LockPinView;
import com.bradarix.utils.ImageUtil;
import com.bradarix.utils.MLog;
import com.bradarix.utils.ToastUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves two cases, chosen by mIsItself: unlocking another app named in the intent extras, or
 * unlocking this app itself.
 */
public class AppUnLockActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = AppUnLockActivity.class.getSimpleName();
    /**
     * Wrong-entry count handed to the intruder camera. Unlike mWrongNum it is never saved and
     * never reset on success, so it only grows while this instance lives.
     */
    private int mCapWrongNum;

    /**
     * Number of fingerprint attempts passed to startIdentify.
     */
    private static final int MAX_AVAILABLE_TIMES = 3;
    private Bundle mPackClassBundle;

    /**
     * Consecutive wrong entries, persisted under "wrongNum" so the count survives a restart of the
     * lock screen.
     */
    private int mWrongNum;
    /**
     * Failure threshold; when mWrongNum reaches it, handleFailNum starts punishment.
     */
    private final int WRONG_NUM = 4;

    /**
     * Expected secret. onResume loads it from the pattern or PIN preference, and
     * onCipherProcessing overwrites it with the formatted clock time in time-password mode.
     */
    private String mPassword;
    private boolean mOpenIntruder;
    private AppCamera mAppCamera;

    /**
     * Constant.PATTER selects the pattern view; every other value uses the PIN pad.
     */
    private int mPwdType;
    /**
     * Camouflage mode and password, both reloaded in onResume and checked in onCipherProcessing.
     */
    private int camouflageType;
    private String cfPwd;
    private TextView mSecurityQuesView;
    private EditText mCheckPswEditText;
    private String mSecurityQuesText;
    private String mSecurityAnswerText;
    /**
     * True only when both a security question and an answer are stored; it decides whether the
     * forget menu item is shown.
     */
    private boolean mShowPswDia;

    private AdView mAdView;
    private AdmobInterstitialAd mAdmobInterstitialAd;

    /**
     * isDisplay false puts the pattern view in stealth mode; isTimepwd switches PIN checking to
     * the current clock time.
     */
    private boolean isDisplay, isTimepwd;
    private boolean isVibration;


    private String mPackageName;

    private String mClassName;

    private ILockService mILockService;

    private ImageView mAppLogo;

    private LinearLayout mPinDotLayout;

    /**
     * True when the intent names no complete package and class, meaning this app itself is being
     * unlocked.
     */
    private boolean mIsItself;
    private PatternLockView mPatternLockView;
    private FingerprintIdentify mFingerprintIdentify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LockApplication.getInstance().exit();
        super.onCreate(savedInstanceState);
        // Intruder capture needs a layout with a camera view, so the setting decides which layout
        // is inflated.
        mOpenIntruder = mPreferenceUitl.getBoolean(IntruderUtil.openIntruder(), false);
        if (mOpenIntruder) {
            setContentView(R.layout.activity_app_unlock_cameraview_activity);
        } else {
            setContentView(R.layout.activity_app_unlock_common_activity);
        }
        // Order matters: init reads the extras and sets mIsItself, initView needs mPackageName and
        // mPwdType, and both ad setups branch on mIsItself.
        handleToolBar();
        init();
        initView();
        initBannerAdmob();
        initInterAdmob();
    }


    /**
     * The banner is loaded only when unlocking another app.
     */
    private void initBannerAdmob() {
        if (!mIsItself) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * The interstitial is created only when unlocking this app; both of its callbacks lead to the
     * main screen.
     */
    private void initInterAdmob() {
        if (mIsItself) {
            mAdmobInterstitialAd = new AdmobInterstitialAd(this, new AdmobListener() {
                @Override
                public void onAdClosed() {
                    ToLockMainActivity();
                }

                @Override
                public void AdUnLoaded() {
                    ToLockMainActivity();
                }
            });
        }
    }

    private void handleToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_unlock, menu);
        MenuItem item_forget = menu.findItem(R.id.menu_forget);
        if (!mShowPswDia) {
            item_forget.setVisible(false);
        } else {
            if (isTimepwd && (mPwdType == Constant.PIN || mPwdType == Constant.TIMELOCK)) {
                item_forget.setVisible(false);
            }
        }

        MenuItem item_finger = menu.findItem(R.id.menu_finger_print);
        if (mPreferenceUitl.getBoolean(Constant.isFingerPrint(), false)) {
            if (mFingerprintIdentify != null && mFingerprintIdentify.isHardwareEnable() && mFingerprintIdentify.isFingerprintEnable() && mFingerprintIdentify.isRegisteredFingerprint()) {
                item_finger.setVisible(true);
            } else {
                item_finger.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_forget is handled here; it opens the security-question dialog.
        if (item.getItemId() == R.id.menu_forget) {
            securityDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentExtra(intent);
    }

    private void init() {
        // Sets the shared context fields that the other methods rely on.
        mContext = this;
        mActivity = this;
        mRes = getResources();
        // Defaults to true, so an intent without extras is treated as unlocking this app.
        mIsItself = true;
        getIntentExtra(getIntent());

        mSecurityQuesText = mPreferenceUitl.getString(Constant.protectPwdQue(), "");
        mSecurityAnswerText = mPreferenceUitl.getString(Constant.protectPwdContent(), "");
        // Both the question and the answer must be non-empty for password recovery to be offered.
        if (!TextUtils.isEmpty(mSecurityQuesText) && !TextUtils.isEmpty(mSecurityAnswerText)) {
            mShowPswDia = true;
        } else {
            mShowPswDia = false;
        }

        mPwdType = mPreferenceUitl.getInt(Constant.setPwdType(), Constant.NONE);
        isDisplay = mPreferenceUitl.getBoolean(Constant.isDisplay(), true);
        isVibration = mPreferenceUitl.getBoolean(Constant.isVibration(), true);
        isTimepwd = mPreferenceUitl.getBoolean(Constant.isTimepwd(), false);
        // Restores the failure count left by earlier lock screens.
        mWrongNum = mPreferenceUitl.getInt("wrongNum", 0);


        // mILockService stays null until the binding connects. Once connected, the service is told
        // whether this lock screen is for the app itself.
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mILockService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mILockService = ILockService.Stub.asInterface(service);
                try {
                    mILockService.isFromLock(mIsItself);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds it.
        bindService(new Intent(mContext, AppLockService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        //处于惩罚状态
        boolean isPunishment = mPreferenceUitl.getBoolean("isPunishment", false);
        // When an earlier lock screen triggered punishment, the target package and class are
        // forwarded to WaitActivity and this screen finishes without accepting input.
        if (isPunishment) {
            Bundle bundle = new Bundle();
            bundle.putString(Constant.PACKAGE_NAME, mPackageName);
            bundle.putString(Constant.CLASS_NAME, mClassName);
            Intent intent = new Intent(mContext, WaitActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            //非惩罚状态，判断指纹开关是否开起
            if (mPreferenceUitl.getBoolean(Constant.isFingerPrint(), false)) {
                // The fingerprint reader is created only when the setting is on. Identification
                // starts only if hardware exists, is enabled and has at least one registered
                // fingerprint.
                mFingerprintIdentify = new FingerprintIdentify(getApplicationContext());
                mFingerprintIdentify.setSupportAndroidL(true);
                mFingerprintIdentify.setExceptionListener(new BaseFingerprint.ExceptionListener() {
                    @Override
                    public void onCatchException(Throwable exception) {
                        MLog.e("TAG", "\nException：" + exception.getLocalizedMessage());
                    }
                });
                mFingerprintIdentify.init();
                if (mFingerprintIdentify.isHardwareEnable() && mFingerprintIdentify.isFingerprintEnable() && mFingerprintIdentify.isRegisteredFingerprint()) {
                    fingerPrintBegin();
                }
            }
        }


    }


    /**
     * Mirrors the correct-password branch of onCipherProcessing. When this app is the target it
     * opens the main screen; otherwise it asks the service to let the package through, closes with
     * the exit animation and records the relock start. Mismatches and failures only show a toast
     * and do not touch mWrongNum.
     */
    public void fingerPrintBegin() {


        mFingerprintIdentify.startIdentify(MAX_AVAILABLE_TIMES, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                if (mIsItself) {
                    ToLockMainActivity();
                } else {
                    try {
                        mILockService.fliterPakcageName(mPackageName);
                        finish();
                        overridePendingTransition(0, R.anim.activity_out_anim);
                        setDelayExcessTrue();
                    } catch (Exception e) {
                        MLog.i(TAG, e.getMessage());
                    }
                    // Runs even when the service call throws, because the catch swallows the
                    // exception, so the lock screen still closes.
                    finish();
                }
            }

            @Override
            public void onNotMatch(int availableTimes) {
                ToastUtil.makeText(mContext, R.string.setting_finger_err);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                ToastUtil.makeText(mContext, R.string.setting_finger_err);
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                ToastUtil.makeText(mContext, R.string.setting_finger_err);
            }
        });
    }

    /**
     * Marks the launch with IsItself=1, keeps it out of recents, and finishes so the lock screen
     * does not stay on the back stack.
     */
    private void ToLockMainActivity() {
        Intent intent = new Intent(mContext, LockMainActivity.class);
        LockUtil.setExcludeFromRecents(intent);
        intent.putExtra("IsItself", 1);
        startActivity(intent);
        finish();
    }

    /**
     * 置离开 延迟退出 为true
     */
    private void setDelayExcessTrue() {
        // Reads the relock mode, defaulting to EXIT_APP, which stores nothing. SCREEN_LOCK sets a
        // flag; the three timed modes store the unlock moment in milliseconds.
        int type = mPreferenceUitl.getInt(Constant.delayExcess(), Constant.EXCESS_TYPE.EXIT_APP.ordinal());
        if (type == Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal()) {
            mPreferenceUitl.saveBoolean(Constant.delayExcessScreen(), true);
        }
        if (type == Constant.EXCESS_TYPE.TIME_30_SEC.ordinal() ||
                type == Constant.EXCESS_TYPE.TIME_3_MIN.ordinal() ||
                type == Constant.EXCESS_TYPE.TIME_10_MIN.ordinal()) {
            mPreferenceUitl.saveLong(Constant.excessCurTime(), System.currentTimeMillis());
        }
    }

    private void getIntentExtra(Intent intent) {
        // When there are no extras, the previous package, class and mIsItself values are kept. The
        // lock service is started in either case.
        mPackClassBundle = intent.getExtras();
        if (null != mPackClassBundle) {
            try {
                mPackageName = mPackClassBundle.getString(Constant.PACKAGE_NAME);
                mClassName = mPackClassBundle.getString(Constant.CLASS_NAME);
            } catch (Exception e) {
                MLog.i(TAG, "ex");
            }
            MLog.i(TAG, "packageName = " + mPackageName);
            MLog.i(TAG, "className = " + mClassName);
            // Either name missing counts as self. For example, a package with no class name still
            // opens LockMainActivity on success.
            mIsItself = TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mClassName);
            MLog.i(TAG, "mIsItself = " + mIsItself);
        }
        LockUtil.StartLockService(mContext);
    }


    private void initView() {
        // The camera object exists only in intruder mode; every later camera call checks for null.
        if (mOpenIntruder) {
            mAppCamera = new AppCamera(this);
        }


        mAppLogo = (ImageView) findViewById(R.id.app_logo);
        PackageManager pm = this.getPackageManager();
        ApplicationInfo info = null;
        Drawable appImage = null;
        try {
            // The icon is looked up only when a package is given. A NameNotFoundException leaves
            // appImage null, which falls back to the launcher icon with no background change.
            if(!TextUtils.isEmpty(mPackageName)){
                info = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
                appImage = pm.getApplicationIcon(info);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Any non-pattern type, including TIMELOCK, uses the PIN pad.
        if(mPwdType == Constant.PATTER){
            initPatternFirstView();
        }else{
            initPinPwdFirstView();
        }

        if (null != appImage) {
            mAppLogo.setImageDrawable(appImage);
            // The background is tinted only from a real app icon.
            setBgColor(appImage);
        } else {
            mAppLogo.setImageDrawable(mRes.getDrawable(R.mipmap.ic_launcher));
        }
    }

    private void setBgColor(Drawable appImage) {
        // Theme index 0 means follow the icon. A non-zero index within colorArr uses that theme
        // color; a non-zero index outside colorArr falls back to the icon.
        int theme = mPreferenceUitl.getInt(Constant.themeColor(), 0);
        if (theme != 0 && theme < ThemeActivity.colorArr.length) {
            int color = ContextCompat.getColor(mContext, ThemeActivity.colorArr[theme]);
            findViewById(R.id.app_unlock_main_layout).setBackgroundColor(color);
            StatusBarCompat.compat(mActivity, color);
        } else {
            setBgBmColor(appImage);
        }
    }

    /**
     * 取图片边缘颜色
     *
     * @param appImage 图片
     */
    private void setBgBmColor(Drawable appImage) {
        // Samples points along the diagonal from bottom-left toward top-right at x = width/5*i and
        // y = height - height/5*i. For a 100x100 icon the first samples are (20,80), (40,60),
        // (60,40) and (80,20).
        int pixel, red, green, blue;
        int color;

        Bitmap bmp = ImageUtil.drawableToBitmap(appImage);

        // 获得图片的宽高
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        for (int i = 1; i <= 5; i++) {
            try {
                // 获得每个像素的RGB的值 ARGB是透明度
                pixel = bmp.getPixel(width / 5 * i, height - height / 5 * i);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                color = Color.rgb(red, green, blue);
                // Near-black and near-white samples are skipped. A fully transparent pixel reads
                // as 0,0,0, so transparent icon areas are skipped too.
                if ((red <= 50 && green <= 50 && blue <= 50) || (red >= 205 && green >= 205 && blue >= 205)) {
                    continue;
                } else {
                    // The first usable sample colors both the layout and the status bar. Color.rgb
                    // drops alpha, so the color is opaque.
                    findViewById(R.id.app_unlock_main_layout).setBackgroundColor(color);
                    StatusBarCompat.compat(mActivity, color);
                    break;
                }
            } catch (Exception e) {
                // Any exception from getPixel ends sampling and leaves the background as it was.
                break;
            }
        }
    }


    private void initPatternFirstView() {
        // Pattern mode hides the PIN pad.
        findViewById(R.id.layout_pin_dot).setVisibility(View.GONE);
        mPatternLockView = (PatternLockView) findViewById(R.id.lock_pattern_view_first);

        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        // Tactile feedback follows the vibration setting, and stealth mode hides the drawn path
        // when display is off.
        if (isVibration) {
            mPatternLockView.setTactileFeedbackEnabled(true);
        } else {
            mPatternLockView.setTactileFeedbackEnabled(false);
        }

        if (isDisplay) {
            mPatternLockView.setInStealthMode(false);
        } else {
            mPatternLockView.setInStealthMode(true);
        }
    }

    /**
     * 初始化PIN密码页面
     */
    private void initPinPwdFirstView() {
        // mPinDotLayout is kept for the shake animation on wrong entry. The local PatternLockView
        // shadows the field, so the field stays null in PIN mode.
        mPinDotLayout = (LinearLayout) findViewById(R.id.pin_dot_layout);
        PatternLockView mPatternLockView = (PatternLockView) findViewById(R.id.lock_pattern_view_first);
        mPatternLockView.setVisibility(View.GONE);
        View layout_pin_dot = findViewById(R.id.layout_pin_dot);

        // The key order comes from shuffleNum. Each completed entry is checked and then counted,
        // in that order.
        LockPinView lockPinView = new LockPinView(mContext, layout_pin_dot, shuffleNum()) {
            @Override
            public void operationGetPassword(String password) {
                boolean flag = onCipherProcessing(password);
                handleFailNum(flag);
            }
        };
    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            MLog.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            MLog.d(TAG, "Pattern progress");
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Dots are converted to the same string form as the stored pattern, then compared.
            String pwdStr = PatternLockUtils.patternToString(mPatternLockView, pattern);
            MLog.d(TAG, "Pattern complete");

            boolean success = onCipherProcessing(pwdStr);
            if (success) {
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            } else {
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            }

            // The pattern is cleared after 500 ms so the CORRECT or WRONG coloring stays visible
            // briefly. mHandler handles no messages and is used only for this delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPatternLockView.clearPattern();
                }
            }, 500);

            // Runs after onCipherProcessing, which may already have finished the activity on
            // success.
            handleFailNum(success);
        }

        @Override
        public void onCleared() {
            MLog.d(TAG, "Pattern has been cleared");
        }
    };


    /**
     * 处理输错次数逻辑
     *
     * @param success 是否输对
     */
    private void handleFailNum(boolean success) {
        // Time-password PIN mode never counts failures, never feeds the intruder camera and never
        // triggers punishment.
        if (isTimepwd && (mPwdType == Constant.PIN || mPwdType == Constant.TIMELOCK)) {
            return;
        }
        if (!success) {
            mWrongNum++;
            mCapWrongNum++;
            mPreferenceUitl.saveInt("wrongNum", mWrongNum);
        } else {
            // Success resets the persisted count but leaves mCapWrongNum unchanged.
            mPreferenceUitl.saveInt("wrongNum", 0);
            mWrongNum = 0;
        }

        if (mOpenIntruder && mAppCamera != null) {
            mAppCamera.handleWrongNumber(mCapWrongNum);
        }

        // 超过设置次数，启动惩罚界面
        if (mWrongNum >= WRONG_NUM) {
            mPreferenceUitl.saveBoolean("isPunishment", true);
            // 惩罚开始时间（秒）
            long time = System.currentTimeMillis() / 1000;
            mPreferenceUitl.saveLong("punishmentTime", time);

            Bundle bundle = new Bundle();
            bundle.putString(Constant.PACKAGE_NAME, mPackageName);
            bundle.putString(Constant.CLASS_NAME, mClassName);
            Intent intent = new Intent(mContext, WaitActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Returns true for the real password or the camouflage password and performs the matching
     * navigation; on a wrong PIN it gives shake and haptic feedback.
     */
    private boolean onCipherProcessing(String pwdStr) {
        boolean b = false;

        //是使用系统时间的密码，获取系统时间作为密码
        if (isTimepwd && (mPwdType == Constant.PIN || mPwdType == Constant.TIMELOCK)) {
            // A missing TIME_12_24 value counts as 24-hour; only an explicit value other than "24"
            // selects the 12-hour format.
            String setting = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);// 获取24小时制还是12小时格式
            DateFormat dateFormat;
            boolean is24h;
            if (setting != null && !"24".equals(setting)) {
                is24h = false;
            } else {
                is24h = true;
            }

            // At 2:05 pm the expected PIN is "1405" in 24-hour mode and "0205" in 12-hour mode.
            // With reversal on, these become "5041" and "5020".
            if (is24h) {
                dateFormat = new SimpleDateFormat("HHmm");
            } else {
                dateFormat = new SimpleDateFormat("hhmm");
            }

            StringBuffer sb = new StringBuffer();
            sb.append(dateFormat.format(new Date()));

            //是否开启密码倒置
            if (mPreferenceUitl.getBoolean(Constant.isReversePws(), false)) {
                mPassword = sb.reverse().toString();
            } else {
                mPassword = sb.toString();
            }
        }

        // Outside time mode, mPassword is the value onResume loaded from preferences.
        if (mPassword.equals(pwdStr)) {
            b = true;
            if (mIsItself) {
                ToLockMainActivity();
            } else {
                try {
                    mILockService.fliterPakcageName(mPackageName);
                    finish();
                    overridePendingTransition(0, R.anim.activity_out_anim);
                    setDelayExcessTrue();
                } catch (Exception e) {
                    MLog.i(TAG, e.getMessage());
                }
                finish();
            }
            //开启伪装密码 得到的密码是伪装密码
        } else if (camouflageType == Constant.CF_MASK && cfPwd.equals(pwdStr)) {
            MLog.i(TAG, "开启伪装密码 得到的密码是伪装密码");
            Intent intent = new Intent();
            LockUtil.setExcludeFromRecents(intent);
            intent.setClassName(this.getPackageName(), LockExceptActivity.class.getName());
            intent.putExtra(Constant.PACKAGE_NAME, mPackageName);
            mActivity.startActivity(intent);
            mActivity.finish();
            b = true;
        } else {
            // Pattern mode shows its WRONG view mode instead. PIN modes shake the dot row and
            // request haptic feedback regardless of the global and view settings.
            if (mPwdType == Constant.PIN || mPwdType == Constant.TIMELOCK) {
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
                mPinDotLayout.startAnimation(shake);

                try {
                    mPinDotLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                } catch (Exception e) {
                    // If haptic feedback throws, a plain 50 ms vibration is used instead.
                    Vibrate(this, 50);
                }
            }

        }
        return b;
    }


    /**
     * Vibrates for the given number of milliseconds through the system vibrator service.
     */
    public static void Vibrate(final Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Compares the typed answer with the stored one by exact, case-sensitive equality. On a match
     * it opens LockChoiceActivity, tagged with this class name and carrying the original extras so
     * the target app is kept. The return value tells the dialog whether to close.
     */
    private boolean handleAnswer() {
        boolean b = false;

        String securityAnswer = mCheckPswEditText.getEditableText().toString();
        if (mSecurityAnswerText.equals(securityAnswer)) {
            b = true;
            Intent intent = new Intent(mContext, LockChoiceActivity.class);
            intent.putExtra("LockChoiceActivity", TAG);
            if (mPackClassBundle != null) {
                intent.putExtras(mPackClassBundle);
            }
            LockUtil.setExcludeFromRecents(intent);

            mActivity.startActivity(intent);
            mActivity.finish();
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
        } else {
            b = false;
            ToastUtil.makeText(mContext, R.string.unlock_dialog_security_err);
        }
        return b;
    }


    /**
     * Does nothing while finishing. The positive button gets its own listener so a wrong answer
     * leaves the dialog open. mCheckPswEditText is assigned here, so handleAnswer works only after
     * this dialog has been shown.
     */
    private void securityDialog() {

        if (!mActivity.isFinishing()) {
            final AlertDialog dialog = showDialogTips(mContext, R.layout.dialog_security,
                    R.string.unlock_dialog_security_title, null);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean b = handleAnswer();
                    if (b) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSecurityQuesView = (TextView) dialog.findViewById(R.id.security_question);
            mSecurityQuesView.setText(mSecurityQuesText);
            mCheckPswEditText = (EditText) dialog.findViewById(R.id.pwd_edit_text);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home send the user to the launcher and finish this screen, so backing out never
        // reveals the locked app.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                LockUtil.backToLaucher(mContext);
                finish();

                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MLog.d(TAG, "FirstAcvity --->onResume");

        if (mOpenIntruder && mAppCamera != null) {
            mAppCamera.onResume();
        }

        if (mPwdType == Constant.PATTER) {
            mPassword = mPreferenceUitl.getString(Constant.getPatterPwd(), "");
        } else {
            mPassword = mPreferenceUitl.getString(Constant.getPinPwd(), "");
        }

        // 回车更新图标 起始界面不显示应用图标
        if (mIsItself) {
            // In self mode the logo is reset to the launcher icon.
            mAppLogo.setImageDrawable(mRes.getDrawable(R.mipmap.ic_launcher));
        }

        camouflageType = mPreferenceUitl.getInt(Constant.camouflageType(), Constant.CF_NONE);
        cfPwd = mPreferenceUitl.getString(Constant.getCamouflagePwd(), "");

        // After a 100 ms pause the service clears its remembered package, but only if it is
        // already bound; before that the reset is skipped.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                    if (mILockService != null) {
                        mILockService.resetPakcageName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    protected void onPause() {
        // The camera is paused before super.onPause.
        if (mOpenIntruder && mAppCamera != null) {
            mAppCamera.onPause();
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mServiceConnection != null) {
            // Releases the binding made in init.
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void onClick(View v) {

    }


    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private ServiceConnection mServiceConnection;

    /**
     * Returns the latest intent extras, or null when the intent had none.
     */
    public Bundle getBundle() {
        return mPackClassBundle;
    }


    /**
     * 数字数组随机排序
     */
    public String[] shuffleNum() {
        // Starts with the digits in keypad order, 1 to 9 then 0. The order is shuffled only for
        // TIMELOCK with the random keyboard setting on; the result always holds ten digits.
        String[] powerArray = new String[10];
        List<String> list = new ArrayList<String>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("0");

        if (mPwdType == Constant.TIMELOCK) {
            boolean b = mPreferenceUitl.getBoolean(Constant.isRandomKeyboard(), false);
            if (b) {
                Collections.shuffle(list);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            powerArray[i] = list.get(i);
        }

        return powerArray;
    }
}
