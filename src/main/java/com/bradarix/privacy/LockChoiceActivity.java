/*
 * Lets the user set or reset the lock password as a pattern, a PIN or a time lock, with pattern
 * and PIN entered twice before anything is saved to preferences. init reads the stored password
 * type and camouflage settings, and when opened from "FragmentSetup" takes the type from the
 * intent instead. initPwdView shows the matching layout and wires the entry views. The first entry
 * goes through toSecond, which stores it in mPassword and slides the confirmation layout in, and
 * the second entry must equal it. Success and back navigation either reopen AppUnLockActivity with
 * the original extras, or post an EventSetPwdBean and finish when opened from setup.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.bradarix.privacy.bean.EventSetPwdBean;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.view.LockPinView;
import com.bradarix.utils.MLog;
import com.bradarix.utils.ToastUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockChoiceActivity extends BaseActivity {

    /**
     * Also used as the intent extra key that init reads to learn which screen opened this one.
     */
    private final String TAG = "LockChoiceActivity";
    private View mPatternLayout;
    private View mPinLayout;
    /**
     * Holds the first entry and stays null until a first entry completes; both confirmation views
     * compare against it.
     */
    private String mPassword;
    private Animation layout_anim_out;
    private Animation layout_anim_in;
    /**
     * The first-entry and confirmation containers for the chosen mode, assigned by
     * initPatternPwdView, initPinPwdView or initTimePwdView; they must be set before toSecond or
     * the animation listeners run.
     */
    private RelativeLayout mFristLayout;
    private RelativeLayout mSecondLayout;
    private int mPwdType;
    private TextView mTipText;
    private String mLastActivity = "";
    /**
     * All extras of the launching intent, passed on unchanged to AppUnLockActivity.
     */
    private Bundle mPackClassBundle;
    private int camouflageType;
    private String cfPwd;
    /**
     * True only when FragmentSetup passed a type other than NONE; then a successful save turns off
     * a mask camouflage whatever the password is.
     */
    private boolean isGbPwdType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_choice);
        // init must run first, because every view decision branches on mPwdType and mLastActivity.
        init();
        initView();
    }

    private void init() {

        layout_anim_out = AnimationUtils.loadAnimation(this, R.anim.layout_anim_out);
        layout_anim_in = AnimationUtils.loadAnimation(this, R.anim.layout_anim_in);
        Intent it = getIntent();

        // Defaults used when nothing is stored: type NONE, camouflage CF_NONE and an empty
        // camouflage password.
        mPwdType = mPreferenceUitl.getInt(Constant.setPwdType(), Constant.NONE);
        camouflageType = mPreferenceUitl.getInt(Constant.camouflageType(), Constant.CF_NONE);
        cfPwd = mPreferenceUitl.getString(Constant.getCamouflagePwd(), "");

        mLastActivity = it.getStringExtra(TAG);
        mPackClassBundle = it.getExtras();
        // A missing extra is turned into an empty string, so the later equals calls on
        // mLastActivity cannot throw.
        if (mLastActivity == null) {
            mLastActivity = "";
        }

        if ("FragmentSetup".equals(mLastActivity)) {
            // The intent's type overrides the stored one; if the intent carries NONE or no value,
            // the stored type is read again and isGbPwdType stays false.
            mPwdType = it.getIntExtra(Constant.setPwdType(), Constant.NONE);

            if (mPwdType==Constant.NONE) {
                mPwdType = mPreferenceUitl.getInt(Constant.setPwdType(), Constant.NONE);
            }else  {
                isGbPwdType = true;
            }
        }
    }

    private void initView() {
        initPwdView();
        initToolBar();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From setup, any type other than PATTER or PIN gets the time-lock title. From other
        // screens only PATTER gets the pattern title, so TIMELOCK shows the PIN modify title.
        if (mLastActivity.equals("FragmentSetup")) {
            if (mPwdType == Constant.PATTER) {
                toolbar.setTitle(R.string.setting_pattern_pwd);
            } else if (mPwdType == Constant.PIN) {
                toolbar.setTitle(R.string.setting_pin_pwd);
            } else {
                toolbar.setTitle(R.string.setting_time_pwd);
            }
        } else {
            if (mPwdType == Constant.PATTER) {
                toolbar.setTitle(R.string.setting_pattern_modify);
            } else {
                toolbar.setTitle(R.string.setting_pin_modify);
            }
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BackChoiceActivity();
            }
        });
    }

    private void BackChoiceActivity() {
        // For any other origin nothing happens, although onKeyDown still consumes the back key.
        if (mLastActivity.equals("AppUnLockActivity") || mLastActivity.equals("WaitActivity")) {
            toUnLockPwdActivity();
        } else if (mLastActivity.equals("FragmentSetup")) {
            toUnLockSettingActivity();
        }
    }

    private void initPwdView() {
        mTipText = (TextView) findViewById(R.id.choice_tip_text);
        mPinLayout = findViewById(R.id.set_pin_layout);
        mPatternLayout = findViewById(R.id.set_pattern_layout);
        // TIMELOCK reuses the PIN layout because the time is typed as digits. Any other type, NONE
        // included, shows the pattern layout.
        if (mPwdType == Constant.PIN) {
            mTipText.setText(R.string.choice_reset_pin);
            mPinLayout.setVisibility(View.VISIBLE);
            mPatternLayout.setVisibility(View.GONE);
        } else if (mPwdType == Constant.TIMELOCK) {
            mTipText.setText(R.string.setting_time_lock_tips);
            mPinLayout.setVisibility(View.VISIBLE);
            mPatternLayout.setVisibility(View.GONE);
        } else {
            mTipText.setText(R.string.choice_reset_pattern);
            mPinLayout.setVisibility(View.GONE);
            mPatternLayout.setVisibility(View.VISIBLE);
        }

        // The first layout is hidden only once its slide-out ends, so both layouts are on screen
        // during the transition.
        layout_anim_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mFristLayout.setVisibility(View.GONE);

            }
        });

        layout_anim_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // toSecond already made this layout visible before starting the animation, so this
                // only confirms the final state.
                mSecondLayout.setVisibility(View.VISIBLE);
            }
        });

        // Only PATTER and PIN get the two-step confirmation flow; every other type gets the
        // single-entry time lock view.
        if (mPwdType == Constant.PATTER) {

            initPatternPwdView();

        } else if (mPwdType == Constant.PIN) {

            initPinPwdView();
        } else {

            initTimePwdView();
        }
    }

    private void initPatternPwdView() {
        mFristLayout = (RelativeLayout) findViewById(R.id.set_first_pattern_layout);
        mSecondLayout = (RelativeLayout) findViewById(R.id.set_second_pattern_layout);
        mSecondLayout.setVisibility(View.GONE);
        initPatternFirstView();
        initPatternSecondView();
    }

    private void initPatternFirstView() {
        final PatternLockView patternLockView = (PatternLockView) findViewById(R.id.lock_pattern_view_first);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                MLog.d(TAG, "mPatternLockView1 Pattern drawing started");
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                MLog.d(TAG, "mPatternLockView1 Pattern progress");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String password = PatternLockUtils.patternToString(patternLockView, pattern);
                MLog.d(TAG, "mPatternLockView1 Pattern complete");
                // A pattern whose string form has three or fewer characters is shown as WRONG and
                // the screen stays on the first step.
                if (password.length() > 3) {
                    mPassword = password;
                    toSecond(password);
                } else {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onCleared() {
                MLog.d(TAG, "mPatternLockView1 Pattern has been cleared");
            }
        });
    }

    private void initPatternSecondView() {
        final PatternLockView secondPatternLockView = (PatternLockView) findViewById(R.id.lock_pattern_view_second);
        secondPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                MLog.d(TAG, "patternLockView2 Pattern drawing started");
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                MLog.d(TAG, "patternLockView2 Pattern progress");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String password = PatternLockUtils.patternToString(secondPatternLockView, pattern);
                MLog.d(TAG, "patternLockView2 Pattern complete");

                // The second pattern view only becomes visible after toSecond has set mPassword,
                // so the field is not null here.
                if (mPassword.equals(password)) {

                    mPreferenceUitl.saveInt(Constant.setPwdType(), Constant.PATTER);
                    mPreferenceUitl.saveString(Constant.getPatterPwd(), mPassword);
                    // A mask camouflage is reset to CF_NONE, with a toast, when the type came from
                    // setup or the new password equals the camouflage password; for example, with
                    // cfPwd "1234", a new password "1234" clears the camouflage.
                    if (camouflageType == Constant.CF_MASK && (isGbPwdType || mPassword.equals(cfPwd))) {
                        ToastUtil.makeText(mContext, R.string.choice_reset_mask);
                        mPreferenceUitl.saveInt(Constant.camouflageType(), Constant.CF_NONE);
                    }
                    if (mLastActivity.equals("AppUnLockActivity") || mLastActivity.equals("WaitActivity")) {
                        toUnLockPwdActivity();
                    } else if (mLastActivity.equals("FragmentSetup")) {
                        // Saving a pattern from setup clears the time-password flag that the time
                        // lock path sets to true.
                        mPreferenceUitl.saveBoolean(Constant.isTimepwd(), false);
                        toUnLockSettingActivity();
                    }
                } else {
                    secondPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onCleared() {
                MLog.d(TAG, "mPatternLockView1 Pattern has been cleared");
            }
        });
    }

    protected void toUnLockSettingActivity() {
        // The posted event tells subscribers that a password was set; the activity then closes
        // with a slide-out animation.
        EventSetPwdBean esb = new EventSetPwdBean();
        EventBus.getDefault().post(esb);
        mActivity.finish();
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    protected void toUnLockPwdActivity() {
        Intent it = new Intent(mContext, AppUnLockActivity.class);
        // Passes on the launch extras so the unlock screen gets the same package and class
        // information it was opened with.
        if (mPackClassBundle != null) {
            it.putExtras(mPackClassBundle);
        }
        LockUtil.setExcludeFromRecents(it);
        mActivity.startActivity(it);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        mActivity.finish();
    }

    private void initPinPwdView() {
        mFristLayout = (RelativeLayout) findViewById(R.id.set_first_pin_layout);
        mSecondLayout = (RelativeLayout) findViewById(R.id.set_second_pin_layout);
        mSecondLayout.setVisibility(View.GONE);
        initPinPwdFirstView();
        initPinPwdSecondView();
    }

    /**
     * The first PIN entry goes straight to confirmation; no length check is made here, unlike the
     * pattern path.
     */
    private void initPinPwdFirstView() {
        View rootView = findViewById(R.id.set_first_pin_layout);
        new LockPinView(mContext, rootView) {
            @Override
            public void operationGetPassword(String password) {

                toSecond(password);
            }
        };

    }

    private void initPinPwdSecondView() {
        View rootView = findViewById(R.id.set_second_pin_layout);
        final View dotLayout = rootView.findViewById(R.id.pin_dot_layout);
        new LockPinView(mContext, rootView) {
            @Override
            public void operationGetPassword(String password) {
                // A confirmation that arrives before any first entry is ignored.
                if (mPassword != null) {

                    if (mPassword.equals(password)) {
                        mPreferenceUitl.saveInt(Constant.setPwdType(), Constant.PIN);
                        mPreferenceUitl.saveString(Constant.getPinPwd(), mPassword);
                        if (camouflageType == Constant.CF_MASK && (isGbPwdType || mPassword.equals(cfPwd))) {
                            ToastUtil.makeText(mContext, R.string.choice_reset_mask);
                            mPreferenceUitl.saveInt(Constant.camouflageType(), Constant.CF_NONE);
                        }
                        if (mLastActivity.equals("AppUnLockActivity") || mLastActivity.equals("WaitActivity")) {
                            toUnLockPwdActivity();
                        } else if (mLastActivity.equals("FragmentSetup")) {
                            mPreferenceUitl.saveBoolean(Constant.isTimepwd(), false);
                            toUnLockSettingActivity();
                        }
                    } else {

                        // On a mismatch the dot row shakes and the screen stays on the
                        // confirmation step; mPassword is kept, so the user can try again.
                        Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
                        dotLayout.startAnimation(shakeAnim);
                    }
                }
            }
        };

    }

    /**
     * Shared by the pattern and PIN first steps: it stores the entry, runs both layout animations
     * at once and switches the tip, using the PIN text for every type other than PATTER.
     */
    private void toSecond(String password) {
        mPassword = password;
        mSecondLayout.setVisibility(View.VISIBLE);
        mSecondLayout.startAnimation(layout_anim_in);
        mFristLayout.startAnimation(layout_anim_out);
        if (mPwdType == Constant.PATTER) {
            mTipText.setText(R.string.choice_reset_pattern_sure);
        } else {
            mTipText.setText(R.string.choice_reset_pin_sure);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and goes through the same return paths as the toolbar arrow.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            BackChoiceActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the first step is wired here; a time lock has no confirmation, so the second layout
     * stays hidden.
     */
    private void initTimePwdView() {
        mFristLayout = (RelativeLayout) findViewById(R.id.set_first_pin_layout);
        mSecondLayout = (RelativeLayout) findViewById(R.id.set_second_pin_layout);
        mSecondLayout.setVisibility(View.GONE);
        initTimePwdFirstView();
    }

    private void initTimePwdFirstView() {

        View rootView = findViewById(R.id.set_first_pin_layout);
        final View dotLayout = findViewById(R.id.pin_dot_layout);

        new LockPinView(mContext, rootView) {
            // The time password is the current clock time in the system's 12/24-hour format
            @Override
            public void operationGetPassword(String correctTimePassword) {

                // A missing setting counts as 24-hour, and only the value "24" selects 24-hour, so
                // "12" gives 12-hour formatting.
                String is24feature = Settings.System.getString(mContext
                        .getContentResolver(), Settings.System.TIME_12_24);
                boolean is24 = is24feature == null ? true : is24feature.equals("24") ? true
                        : false;
                DateFormat mFormat;
                DateFormat mDeseltFormat;

                if (is24) {
                    // For example, at 14:05 the password is "1405" in 24-hour mode and "0205" in
                    // 12-hour mode.
                    mFormat = new SimpleDateFormat("HHmm");
                    mDeseltFormat = new SimpleDateFormat("HH:mm");

                } else {
                    mFormat = new SimpleDateFormat("hhmm");
                    mDeseltFormat = new SimpleDateFormat("hh:mm");
                }
                String currentTime = mFormat.format(new Date());
                String currentDesltTime = mDeseltFormat.format(new Date());
                // A match saves TIMELOCK with the time flag set and always returns through the
                // setup path, whichever screen opened this one.
                if (currentTime.equals(correctTimePassword)) {
                    mPreferenceUitl.saveInt(Constant.setPwdType(), Constant.TIMELOCK);
                    mPreferenceUitl.saveBoolean(Constant.isTimepwd(), true);
                    toUnLockSettingActivity();
                } else {
                    Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
                    dotLayout.startAnimation(shakeAnim);
                    String tipTimeFormat = mRes.getString(R.string.Setting_lock_time_tips2);
                    // After a wrong entry, the tip shows the current time both with a colon and as
                    // the digits to type.
                    mTipText.setText(String.format(tipTimeFormat, currentDesltTime, currentTime));
                }
            }
        };

    }

}
