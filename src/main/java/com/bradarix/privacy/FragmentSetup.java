/*
 * Builds the lock settings screen, whose middle section depends on the stored password type: PIN,
 * pattern, or time lock (also the fallback for any other value). createView inflates the root once
 * and fills it through init, initView and initButton, in that order. Each switch writes its own
 * preference as soon as it changes. Two popups, one for the unlock method and one for the re-lock
 * mode, share a single click listener. A password-change event on the EventBus repeats the
 * inflate-and-bind steps so the screen follows the new type.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bradarix.privacy.bean.EventSetIconBean;
import com.bradarix.privacy.bean.EventSetPwdBean;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.OpUtils;
import com.bradarix.utils.MLog;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.ToastUtil;
import com.bradarix.utils.UiUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentSetup extends Fragment {
    private final String TAG = FragmentSetup.class.getSimpleName();

    /**
     * Bound only when pwdType is PIN; in any other mode it stays null, and the PIN branches are
     * the only code that touch it.
     */
    private SwitchCompat timepwdImg;
    private View timepwdBtn;

    private View setLock;

    private int pwdType;
    private View upPwdBtn;
    private View upPetPwdBtn;

    /**
     * The pattern rows and switches are bound only when pwdType is PATTER.
     */
    private View mPatternLayout;
    private SwitchCompat mPatternSwitch;
    private SwitchCompat vibrationImg;

    private View vibrationBtn;
    private View reversePwsBtn;
    private SwitchCompat reversePwsImg;

    /**
     * The time-lock rows and switches are bound only when pwdType is TIMELOCK.
     */
    private View randomKeyboardBtn;
    private SwitchCompat randomKeyboardImg;

    private Context mContext;

    /**
     * Created lazily by unlockMethodWindowShow and set back to null on dismiss, so each showing
     * after a dismiss builds a fresh window.
     */
    private PopupWindow mPopPwdChoice;

    private RelativeLayout mContainerView;
    private boolean isTimepwd;   // 是否打开时间密码显示

    private boolean isDisplay;   // 是否打开图案密码是否显示轨迹
    private boolean isVibration;   // 是否震动

    private boolean isReversePws;   // 是否打开时间密码反向输入
    private boolean isRandomKeyboard;   // 是否打开随机数字键盘

    private View mRootView;

    protected PreferenceUitl mPreferenceUitl;

    private View mFingerPrint;
    private FingerprintIdentify mFingerprintIdentify;

    private RelativeLayout mAccessibilityLayout;
    private SwitchCompat mPowerSaveSwitch;

    private SwitchCompat mmFingerPrintSwitch;

    private boolean isFingerPrint;

    private Activity mActivity;
    /**
     * Follows the same lazy-create, null-on-dismiss rule as mPopPwdChoice, but for the re-lock
     * mode choices.
     */
    private PopupWindow mPopExcessChoice;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView may leave mRootView attached to nothing, but it never returns null, because
        // the root is inflated on the first call.
        createView(inflater);
        return mRootView;
    }

    private void createView(LayoutInflater inflater) {
        MLog.i(TAG, "createView");
        // The root is inflated and bound only on the first call; later calls on the same instance
        // reuse the built view and the listeners already wired to it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting_container, null);
            mContainerView = (RelativeLayout) mRootView.findViewById(R.id.fragment_setting_container);
            onCreateFragment();
        }
        // A View can have only one parent, so a reused root still attached to an earlier container
        // is detached here before the framework adds it again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    private void onCreateFragment() {
        MLog.i(TAG, "onCreateFragment");
        // Order matters: init inserts the type-specific layout that initView searches by id, and
        // initButton attaches listeners to the fields that initView assigns.
        init();
        initView();
        initButton();
    }

    private void init() {
        // Registration happens once per built root and is undone in onDestroy.
        EventBus.getDefault().register(this);
        mContext = getActivity();
        mActivity = getActivity();
        mPreferenceUitl = PreferenceUitl.getInstance(mContext);
        // The stored type picks both the inflated layout and which flags are loaded; any value
        // other than PIN or PATTER, Constant.NONE included, falls to the time-lock layout.
        pwdType = mPreferenceUitl.getInt(Constant.setPwdType(), Constant.NONE);
        View view;
        if (pwdType == Constant.PIN) {
            view = View.inflate(mContext, R.layout.activity_setting_pin, null);
            isTimepwd = mPreferenceUitl.getBoolean(Constant.isTimepwd(), false);
        } else if (pwdType == Constant.PATTER) {
            view = View.inflate(mContext, R.layout.activity_setting_pattern, null);
            isDisplay = mPreferenceUitl.getBoolean(Constant.isDisplay(), true);
            isVibration = mPreferenceUitl.getBoolean(Constant.isVibration(), true);
        } else {
            view = View.inflate(mContext, R.layout.activity_setting_time, null);
            isReversePws = mPreferenceUitl.getBoolean(Constant.isReversePws(), false);
            isRandomKeyboard = mPreferenceUitl.getBoolean(Constant.isRandomKeyboard(), false);
        }
        // Clearing first keeps exactly one settings layout inside the container.
        mContainerView.removeAllViews();
        mContainerView.addView(view);

        // Read after the layout is in place; setFingerPrint later uses this value to set the
        // initial switch state.
        isFingerPrint = mPreferenceUitl.getBoolean(Constant.isFingerPrint(), false);
    }

    private void initView() {
        setLock = mRootView.findViewById(R.id.setting_lock_layout);
        upPwdBtn = mRootView.findViewById(R.id.setting_modify_layout);
        upPetPwdBtn = mRootView.findViewById(R.id.setting_security_layout);

        // Unlike init, the time-lock branch here tests TIMELOCK explicitly, so for any other
        // non-PIN, non-pattern value the time layout is shown but none of its switches are bound.
        if (pwdType == Constant.PATTER) {
            mPatternLayout = mRootView.findViewById(R.id.pattern_display_layout);
            mPatternSwitch = (SwitchCompat) mRootView.findViewById(R.id.pattern_display_switch);
            mPatternSwitch.setChecked(isDisplay);

            vibrationBtn = mRootView.findViewById(R.id.pattern_vibration_layout);
            vibrationImg = (SwitchCompat) mRootView.findViewById(R.id.pattern_vibration_switch);
            vibrationImg.setChecked(isVibration);

        } else if (pwdType == Constant.PIN) {
            timepwdBtn = mRootView.findViewById(R.id.setting_time_layout);
            timepwdImg = (SwitchCompat) mRootView.findViewById(R.id.setting_lock_time_img);
            timepwdImg.setChecked(isTimepwd);

        } else if (pwdType == Constant.TIMELOCK) {
            reversePwsBtn = mRootView.findViewById(R.id.time_reverse_btn);
            reversePwsImg = (SwitchCompat) mRootView.findViewById(R.id.time_reverse_img);

            randomKeyboardBtn = mRootView.findViewById(R.id.random_keyboard_btn);
            randomKeyboardImg = (SwitchCompat) mRootView.findViewById(R.id.random_keyboard_img);

            reversePwsImg.setChecked(isReversePws);
            randomKeyboardImg.setChecked(isRandomKeyboard);
        }

        // These rows are found in whichever layout init inserted, so each of the three layouts
        // must contain these ids or findViewById returns null.
        setFingerPrint();
        setExcessLock();
        setPowerSave();

    }

    private void setPowerSave() {
        mPowerSaveSwitch = (SwitchCompat) mRootView.findViewById(R.id.accessibilty_switch);
        // The switch only mirrors the system accessibility state; onResume refreshes it because
        // the user can change that state in system settings.
        mPowerSaveSwitch.setChecked(OpUtils.isAccessibilitySettingsOn());

        mAccessibilityLayout = (RelativeLayout) mRootView.findViewById(R.id.accessibility_layout);
        mAccessibilityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click branches on the live accessibility state, not on the switch, so a
                // stale switch cannot open the wrong dialog.
                if (OpUtils.isAccessibilitySettingsOn()) {
                    showPoerSaveClose(getActivity());
                } else {
                    showPowerSaveOPen(getActivity());
                }
            }
        });
    }

    /**
     * Returns quietly when the activity is gone or finishing. The cast requires the host to be a
     * BaseActivity. Only the BUTTON_NEGATIVE callback opens the settings path; other buttons do
     * nothing here.
     */
    private void showPoerSaveClose(final Activity context) {

        if (context == null || context.isFinishing()) {
            return;
        }
        BaseActivity baseActivity = ((BaseActivity) getActivity());
        if (baseActivity != null) {
            baseActivity.showDialog(context, R.string.setting_accessibilty_power_save, R.string.setting_accessibilty_power_save_off_text,
                    R.string.cancle, R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    startToPermissionGuide();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * This is the enabling counterpart of showPoerSaveClose: it uses the OK/cancel dialog, and
     * only BUTTON_POSITIVE leads to startToPermissionGuide.
     */
    private void showPowerSaveOPen(final Activity context) {

        if (context == null || context.isFinishing()) {
            return;
        }
        BaseActivity baseActivity = ((BaseActivity) getActivity());
        if (baseActivity != null) {
            baseActivity.showOKCancelDialog(context, R.string.setting_accessibilty_power_save, R.string.setting_accessibilty_power_save_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    startToPermissionGuide();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Opens the system accessibility settings first. Half a second later it launches
     * PermissionGuideActivity from the stored mActivity, with guide type 1, request code 100 and
     * no transition animation, so the guide starts after the settings screen.
     */
    private void startToPermissionGuide() {

        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, PermissionGuideActivity.class);
                        intent.putExtra("PermissionGuideType", 1);
                        mActivity.startActivityForResult(intent, 100);
                        mActivity.overridePendingTransition(0, 0);
                    }
                });
            }
        }, 500);

    }

    /**
     * The row starts hidden and is shown only when the fingerprint library reports usable
     * hardware. Without hardware the stored flag is forced to false, but the isFingerPrint value
     * read in init is left unchanged for the invisible switch.
     */
    private void setFingerPrint() {
        mFingerPrint = mRootView.findViewById(R.id.setting_fingerprint_layout);
        mmFingerPrintSwitch = (SwitchCompat) mRootView.findViewById(R.id.fingerprint_switch);
        mFingerPrint.setVisibility(View.GONE);
        mFingerprintIdentify = new FingerprintIdentify(mContext.getApplicationContext());
        mFingerprintIdentify.setSupportAndroidL(true);
        mFingerprintIdentify.setExceptionListener(new BaseFingerprint.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                MLog.e("TAG", "\nException：" + exception.getLocalizedMessage());
            }
        });

        // init must run before the hardware and enrollment queries below and in the switch
        // listener.
        mFingerprintIdentify.init();

        if (mFingerprintIdentify.isHardwareEnable()) {
            mFingerPrint.setVisibility(View.VISIBLE);
        } else { // 不支持
            mPreferenceUitl.saveBoolean(Constant.isFingerPrint(), false);
        }

        mFingerPrint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the switch, so the whole row acts as the toggle and the
                // change still goes through the checked listener.
                mmFingerPrintSwitch.performClick();
            }
        });
        // The initial state is set before the listener is attached, so restoring the saved value
        // does not trigger a save or a toast.
        mmFingerPrintSwitch.setChecked(isFingerPrint);
        mmFingerPrintSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning on needs both an enabled sensor and at least one enrolled
                    // fingerprint. For example, with hardware present but nothing enrolled, the
                    // switch flips back, false is saved, and a tip is shown.
                    if (mFingerprintIdentify.isFingerprintEnable() && mFingerprintIdentify.isRegisteredFingerprint()) {
                        isFingerPrint = isChecked;
                        mPreferenceUitl.saveBoolean(Constant.isFingerPrint(), isChecked);
                    } else if ((!mFingerprintIdentify.isFingerprintEnable() || !mFingerprintIdentify.isRegisteredFingerprint())) {
                        isFingerPrint = false;
                        // Calling setChecked(false) inside the listener fires it again with false,
                        // which goes to the else branch and saves false a second time, so the
                        // final state stays consistent.
                        mmFingerPrintSwitch.setChecked(false);
                        mPreferenceUitl.saveBoolean(Constant.isFingerPrint(), false);
                        ToastUtil.makeText(mContext, R.string.setting_finger_tips);
                    }
                } else {
                    isFingerPrint = isChecked;
                    mPreferenceUitl.saveBoolean(Constant.isFingerPrint(), isChecked);
                }

            }
        });
    }

    private void setExcessLock() {
        // The stored value is an ordinal of Constant.EXCESS_TYPE, and EXIT_APP is the default when
        // nothing has been saved yet.
        int excess = mPreferenceUitl.getInt(Constant.delayExcess(), Constant.EXCESS_TYPE.EXIT_APP.ordinal());
        View excessView = mRootView.findViewById(R.id.setting_excess_layout);
        excessView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unExcessWindowShow();
            }
        });
        setExcessText(excess);
    }

    private void setExcessText(int delayType) {
        TextView timeText = (TextView) mRootView.findViewById(R.id.setting_excess_chose_text);
        // An ordinal at or past the end of EXCESS_TYPE_TEXT leaves the label unchanged instead of
        // indexing out of bounds.
        if (delayType < Constant.EXCESS_TYPE_TEXT.length) {
            timeText.setText(mActivity.getString(Constant.EXCESS_TYPE_TEXT[delayType]));
        }
    }

    /**
     * Shows the re-lock popup anchored under the excess row. It reuses a window that has not been
     * dismissed; otherwise it builds one bound to the shared listener.
     */
    private void unExcessWindowShow() {
        View v = mRootView.findViewById(R.id.setting_excess_layout);
        if (mPopExcessChoice == null) {
            mPopExcessChoice = LockUtil.createExcessMethodWindow(mContext, listener);
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        mPopExcessChoice.setAnimationStyle(R.style.PopupAnimation);
        // The y offset is the row's screen top plus 13 dp converted to pixels. For example, a row
        // top at 400 px with 13 dp equal to 26 px gives 426.
        mPopExcessChoice.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, loc[0], loc[1] + UiUtil.dip2px(mContext, 13f));
    }

    /**
     * This can run again after a password-type change; setting a listener again replaces the old
     * one on the same view.
     */
    private void initButton() {
        setLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockMethodWindowShow();
            }
        });

        // Modify-password and security rows get listeners in PIN and pattern modes, and also for
        // any unknown type, because the test only excludes TIMELOCK.
        if (pwdType != Constant.TIMELOCK) {
            upPwdBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Opening the modify screen is skipped while the time-password option is
                        // on. isTimepwd is loaded only in PIN mode, so in pattern mode it keeps
                        // its default or last value.
                        if (!isTimepwd) {
                            Intent intent = new Intent(mContext, LockChoiceActivity.class);
                            // The extra carries this fragment's simple class name, telling
                            // LockChoiceActivity where the request came from.
                            intent.putExtra("LockChoiceActivity", TAG);
                            LockUtil.setExcludeFromRecents(intent);
                            mContext.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                        }
                }
            });

            upPetPwdBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SecurityActivity.class);
                    LockUtil.setExcludeFromRecents(intent);
                    intent.putExtra("SecurityActivity", true);
                    mContext.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                }
            });
        }

        if (pwdType == Constant.PATTER) {
            mPatternLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row forwards its click to the switch, and the checked listener below
                    // does the saving.
                    mPatternSwitch.performClick();
                }
            });
            mPatternSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The field and the preference are updated together so that later reads in
                    // this fragment match what is stored.
                    isDisplay = isChecked;
                    mPreferenceUitl.saveBoolean(Constant.isDisplay(), isDisplay);
                }
            });
            vibrationBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrationImg.performClick();
                }
            });
            vibrationImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isVibration = isChecked;
                    mPreferenceUitl.saveBoolean(Constant.isVibration(), isVibration);
                }
            });
        } else if (pwdType == Constant.PIN) {
            timepwdBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    timepwdImg.performClick();

                }
            });
            timepwdImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isTimepwd = isChecked;
                    mPreferenceUitl.saveBoolean(Constant.isTimepwd(), isTimepwd);

                    // When the time password is turned off while camouflage type is CF_MASK and
                    // the camouflage password matches the stored PIN, camouflage is reset to
                    // CF_NONE and the user is told.
                    if (!isTimepwd
                            && mPreferenceUitl.getInt(Constant.camouflageType(), Constant.CF_NONE) == Constant.CF_MASK
                            && mPreferenceUitl.getString(Constant.getCamouflagePwd(), "").equals(mPreferenceUitl.getString(Constant.getPinPwd(), ""))) {
                        ToastUtil.makeText(mContext, R.string.choice_reset_mask);
                        mPreferenceUitl.saveInt(Constant.camouflageType(), Constant.CF_NONE);
                    }
                }
            });
        } else if (pwdType == Constant.TIMELOCK) {

            reversePwsBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reversePwsImg.performClick();
                }
            });

            reversePwsImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The time-lock switches write only the preference; isReversePws and
                    // isRandomKeyboard are refreshed only the next time init or init2 reads them.
                    mPreferenceUitl.saveBoolean(Constant.isReversePws(), isChecked);
                }
            });

            randomKeyboardBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    randomKeyboardImg.performClick();
                }
            });

            randomKeyboardImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPreferenceUitl.saveBoolean(Constant.isRandomKeyboard(), isChecked);
                }
            });
        }
    }

    /**
     * This mirrors unExcessWindowShow for the unlock-method popup, anchored under the setLock row
     * and offset downward by the same 13 dp.
     */
    private void unlockMethodWindowShow() {
        if (mPopPwdChoice == null) {
            mPopPwdChoice = LockUtil.createUnlockMethodWindow(mContext, listener);
        }

        int[] loc = new int[2];
        setLock.getLocationOnScreen(loc);
        mPopPwdChoice.setAnimationStyle(R.style.PopupAnimation);
        mPopPwdChoice.showAtLocation(setLock, Gravity.TOP | Gravity.RIGHT, loc[0], loc[1] + UiUtil.dip2px(mContext, 13f));
    }

    /**
     * One listener serves both popups and dispatches on the clicked view id. The first three ids
     * close the unlock popup, and the rest close the re-lock popup.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_lock_pattern:
                    dismissPopWindow();
                    // Picking the type already in use only closes the popup; any other choice
                    // opens LockChoiceActivity with the requested type in the setPwdType extra.
                    if (pwdType != Constant.PATTER) {
                        Intent intent = new Intent(mContext, LockChoiceActivity.class);
                        intent.putExtra(Constant.setPwdType(), Constant.PATTER);
                        intent.putExtra("LockChoiceActivity", TAG);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                    }
                    break;
                case R.id.layout_lock_pin:
                    dismissPopWindow();
                    if (pwdType != Constant.PIN) {
                        Intent intent = new Intent(mContext, LockChoiceActivity.class);
                        intent.putExtra(Constant.setPwdType(), Constant.PIN);
                        intent.putExtra("LockChoiceActivity", TAG);
                        // The PIN choice passes the intent through LockUtil.setExcludeFromRecents,
                        // while the pattern and time choices set FLAG_ACTIVITY_NEW_TASK instead.
                        LockUtil.setExcludeFromRecents(intent);
                        mContext.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                    }

                    break;
                case R.id.layout_lock_time:
                    dismissPopWindow();
                    if (pwdType != Constant.TIMELOCK) {
                        Intent intent = new Intent(mContext, LockChoiceActivity.class);
                        intent.putExtra(Constant.setPwdType(), Constant.TIMELOCK);
                        intent.putExtra("LockChoiceActivity", TAG);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                    }
                    break;


                case R.id.layout_screen_lock:
                    dismissExcessPopWindow();
                    // Choosing SCREEN_LOCK also clears the delayExcessScreen flag; EXIT_APP
                    // touches neither that flag nor the stored time.
                    mPreferenceUitl.saveInt(Constant.delayExcess(), Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal());
                    setExcessText(Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal());
                    mPreferenceUitl.saveBoolean(Constant.delayExcessScreen(), false);
                    break;

                case R.id.layout_exit_app:
                    dismissExcessPopWindow();
                    mPreferenceUitl.saveInt(Constant.delayExcess(), Constant.EXCESS_TYPE.EXIT_APP.ordinal());
                    setExcessText(Constant.EXCESS_TYPE.EXIT_APP.ordinal());
                    break;

                case R.id.layout_30_sec:
                    dismissExcessPopWindow();
                    mPreferenceUitl.saveInt(Constant.delayExcess(), Constant.EXCESS_TYPE.TIME_30_SEC.ordinal());
                    setExcessText(Constant.EXCESS_TYPE.TIME_30_SEC.ordinal());
                    // Each timed mode (30 s, 3 min, 10 min) resets the stored excessCurTime to 0
                    // when it is chosen.
                    mPreferenceUitl.saveLong(Constant.excessCurTime(), 0l);
                    break;
                case R.id.layout_3_min:
                    dismissExcessPopWindow();
                    mPreferenceUitl.saveInt(Constant.delayExcess(), Constant.EXCESS_TYPE.TIME_3_MIN.ordinal());
                    setExcessText(Constant.EXCESS_TYPE.TIME_3_MIN.ordinal());
                    mPreferenceUitl.saveLong(Constant.excessCurTime(), 0l);
                    break;

                case R.id.layout_10_min:
                    dismissExcessPopWindow();
                    mPreferenceUitl.saveInt(Constant.delayExcess(), Constant.EXCESS_TYPE.TIME_10_MIN.ordinal());
                    setExcessText(Constant.EXCESS_TYPE.TIME_10_MIN.ordinal());
                    mPreferenceUitl.saveLong(Constant.excessCurTime(), 0l);
                    break;

            }
        }
    };


    /**
     * Nulling the field after dismissal makes the next unlockMethodWindowShow build a new window.
     */
    private void dismissPopWindow() {
        if (mPopPwdChoice != null) {
            mPopPwdChoice.dismiss();
            mPopPwdChoice = null;
        }
    }

    private void dismissExcessPopWindow() {
        if (mPopExcessChoice != null) {
            mPopExcessChoice.dismiss();
            mPopExcessChoice = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refresh picks up a change the user made in system accessibility settings while
        // away. It needs mPowerSaveSwitch, which initView assigns.
        mPowerSaveSwitch.setChecked(OpUtils.isAccessibilitySettingsOn());
        // onPause clears the identifier, so it is rebuilt and initialised here when the fragment
        // returns.
        if (mFingerprintIdentify == null) {
            mFingerprintIdentify = new FingerprintIdentify(mActivity.getApplicationContext());
            mFingerprintIdentify.setSupportAndroidL(true);
            mFingerprintIdentify.setExceptionListener(new BaseFingerprint.ExceptionListener() {
                @Override
                public void onCatchException(Throwable exception) {
                    MLog.e("TAG", "Exception：" + exception.getLocalizedMessage());
                }
            });

            mFingerprintIdentify.init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open popups are dismissed and released so none stays on screen while the fragment is
        // paused.
        if (mPopPwdChoice != null && mPopPwdChoice.isShowing()) {
            dismissPopWindow();
        }
        if (mPopExcessChoice != null && mPopExcessChoice.isShowing()) {
            dismissExcessPopWindow();
        }
        if (mFingerprintIdentify != null) {
            // Any identification in progress is cancelled, and the instance is dropped for
            // onResume to recreate.
            mFingerprintIdentify.cancelIdentify();
            mFingerprintIdentify = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the register call in init; the identifier is cancelled here too in case
        // onPause left one set.
        EventBus.getDefault().unregister(this);
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
            mFingerprintIdentify = null;
        }
    }

    @Subscribe
    public void onEventMainThread(EventSetIconBean event) {

    }

    /**
     * After a password-type change, the type-specific layout is rebuilt and all rows are bound
     * again. setFingerPrint then creates a fresh FingerprintIdentify.
     */
    @Subscribe
    public void onEventMainThread(EventSetPwdBean event) {
        MLog.d(TAG, "onEventMainThread");
        init2();
        initView();
        initButton();
    }

    /**
     * Repeats init's layout selection and flag loading, but without registering on the EventBus
     * again, re-reading the context, or reloading isFingerPrint.
     */
    private void init2() {
        mContainerView.removeAllViews();
        View view;
        pwdType = mPreferenceUitl.getInt(Constant.setPwdType(), Constant.NONE);
        if (pwdType == Constant.PIN) {
            view = View.inflate(mContext, R.layout.activity_setting_pin, null);
            isTimepwd = mPreferenceUitl.getBoolean(Constant.isTimepwd(), false);
        } else if (pwdType == Constant.PATTER) {
            view = View.inflate(mContext, R.layout.activity_setting_pattern, null);
            isDisplay = mPreferenceUitl.getBoolean(Constant.isDisplay(), true);
            isVibration = mPreferenceUitl.getBoolean(Constant.isVibration(), true);
        } else {
            view = View.inflate(mContext, R.layout.activity_setting_time, null);
            isReversePws = mPreferenceUitl.getBoolean(Constant.isReversePws(), false);
            isRandomKeyboard = mPreferenceUitl.getBoolean(Constant.isRandomKeyboard(), false);
        }
        mContainerView.addView(view);
    }
}
