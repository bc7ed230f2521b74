/*
 * Shows a screen naming the app the user tried to open, with a button that returns to the
 * launcher. When the stored camouflage type is CF_EXCEPTION, a right swipe on the button leads on
 * instead: to AppUnLockActivity with the original extras, or, if no-password lock is on, back into
 * the app after passing its package to fliterPakcageName on the bound ILockService. The service is
 * bound in init and unbound in onDestroy. Both onCreate and onNewIntent rebuild the layout from
 * the latest intent through getIntentExtra.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.ApkUtil;
import com.bradarix.utils.MLog;
import com.bradarix.utils.PreferenceUitl;

public class LockExceptActivity extends BaseActivity {
    private final String TAG = "LockExceptActivity";
    private Button mButton;
    private String mPackageName;
    private String mClassName;
    private String mAppName;
    private boolean isNoPwdLock;
    /**
     * Extras of the latest intent, passed on to AppUnLockActivity.
     */
    private Bundle mBundle;
    private TextView mTextView;
    private int mFlagType;
    /**
     * Null until onServiceConnected runs and again after a disconnect; a call made while it is
     * null throws, and inApp catches that.
     */
    private ILockService mILockService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarCompat(R.color.exception_lock_bg_color);
        init();
    }

    private void init() {
        mActivity = this;
        Intent it = new Intent(mContext, AppLockService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
        getIntentExtra(getIntent());

    }

    private void initButton() {
        mTextView = (TextView) mActivity.findViewById(R.id.exception_app_text);
        String exception_guide_text2 = mRes.getString(R.string.exception_guide_text2);
        mTextView.setText(String.format(exception_guide_text2, mAppName));
        mButton = (Button) mActivity.findViewById(R.id.exception_lock_btn);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LockUtil.backToLaucher(mActivity);
                mActivity.finish();
            }
        });
        // Without CF_EXCEPTION only the click is wired, so the button just returns to the
        // launcher.
        if (mFlagType == Constant.CF_EXCEPTION) {
            // A swipe to the right across two thirds of the button asks for the password, or opens the
            // locked app at once under a no-password lock
            mButton.setOnTouchListener(new View.OnTouchListener() {
                private float downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // The threshold uses integer math: a 300 px button gives 200 and a 301
                            // px button also gives 200, and the finger must move right by more
                            // than that.
                            float sc = v.getWidth() * 2 / 3;
                            if ((event.getX() - downX) > sc) {
                                if (isNoPwdLock) {
                                    inApp();
                                } else {
                                    toPasswordActivity();
                                }
                                // Consuming the up event stops the button's own handling, so the
                                // click listener does not also send the user to the launcher.
                                return true;
                            }
                        // A shorter swipe falls through and returns false, so the button handles
                        // the up event and a tap still triggers the click.
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reloads the preferences and extras from the new intent.
        getIntentExtra(intent);

    }

    private void getIntentExtra(Intent intent) {
        // Each call replaces the whole layout, so initButton must look up and wire the views
        // again.
        setContentView(R.layout.activity_exception_lock);
        mFlagType = PreferenceUitl.getInstance(this).getInt(Constant.camouflageType(), Constant.CF_NONE);
        isNoPwdLock = PreferenceUitl.getInstance(this).getBoolean(Constant.isNoPwdLock(), false);
        mBundle = intent.getExtras();
        if (null != mBundle) {
            mPackageName = mBundle.getString(Constant.PACKAGE_NAME);
            mClassName = mBundle.getString(Constant.CLASS_NAME);

            // A missing package name falls back to this app's own package. If the intent has no
            // extras at all, the earlier package, class and app name are kept.
            if (TextUtils.isEmpty(mPackageName)) {
                mPackageName = getPackageName();
            }
            mAppName = ApkUtil.getProgramNameByPackageName(mContext, mPackageName);

            MLog.i(TAG, "packageName = " + mPackageName);
            MLog.i(TAG, "className = " + mClassName);
        }

        initButton();
    }

    private void toPasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, AppUnLockActivity.class);

        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        LockUtil.setExcludeFromRecents(intent);
        startActivity(intent);

        finish();
        overridePendingTransition(R.anim.activity_in_anim, 0);

    }

    private void inApp() {
        try {
            // Any exception, including one from a service that is not yet connected, is logged,
            // and the activity still finishes.
            mILockService.fliterPakcageName(mPackageName);
        } catch (Exception e) {

            MLog.i(TAG, e.getMessage());
        }
        finish();
        overridePendingTransition(0, R.anim.activity_out_anim);

        setDelayExcessTrue();
    }

    private void setDelayExcessTrue() {
        // The default is EXIT_APP, which records nothing. SCREEN_LOCK sets a flag, and the three
        // timed options store the current time in milliseconds.
        int whichExcess = mPreferenceUitl.getInt(Constant.delayExcess(), Constant.EXCESS_TYPE.EXIT_APP.ordinal());
        if (whichExcess == Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal()) {
            mPreferenceUitl.saveBoolean(Constant.delayExcessScreen(), true);
        }
        if (whichExcess == Constant.EXCESS_TYPE.TIME_30_SEC.ordinal() ||
                whichExcess == Constant.EXCESS_TYPE.TIME_3_MIN.ordinal() ||
                whichExcess == Constant.EXCESS_TYPE.TIME_10_MIN.ordinal()) {
            mPreferenceUitl.saveLong(Constant.excessCurTime(), System.currentTimeMillis());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window plus slop is consumed before Activity.onTouchEvent,
        // which can finish the activity on an outside touch when set to.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        // For example, with a slop of 8 and a width of 1080, x = 1089 is outside and x = 1088 is
        // not.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes after going to the launcher, but the event is still passed to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            LockUtil.backToLaucher(mActivity);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mServiceConnection)
            unbindService(mServiceConnection);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            mILockService = ILockService.Stub.asInterface(iBinder);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mILockService = null;
        }
    };
}
