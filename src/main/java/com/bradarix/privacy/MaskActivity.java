/*
 * Sets up a camouflage password in two steps. The user enters a PIN or pattern, of the same type
 * as the stored lock password, on a first layout and repeats it on a second. init reads the type
 * and lock password from preferences, initView shows the matching container, and initLock wires
 * the entry and confirmation views for that type. A valid first entry goes to mPassword, and
 * toSecond animates to the confirmation layout. A matching confirmation calls onCipherProcessing,
 * which saves the password, starts the lock service and closes the screen.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.view.LockPinView;
import com.bradarix.utils.MLog;
import com.bradarix.utils.ToastUtil;

import java.util.List;

public class MaskActivity extends BaseActivity {

	private final String TAG = "MaskActivity";

	/**
	 * When the out animation ends it hides the first layout, and when the in animation ends it
	 * makes the second layout visible.
	 */
	private Animation layout_anim_out,layout_anim_in;

	private TextView mTipText;

	/**
	 * Entry and confirmation containers; maskPin or maskPatter points them at the PIN pair or the
	 * pattern pair.
	 */
	private RelativeLayout mFristLayout,mSecondLayout;

	private int pwdType;
	/**
	 * The stored lock password of the current type, "" if none; the first entry is compared with
	 * it.
	 */
	private String lockPWD;
	/**
	 * The first entry waiting for confirmation; it stays empty until toSecond stores it.
	 */
	private String mPassword;
	/**
	 * Read only in PIN mode; when it is true, the PIN step skips the comparison with the lock
	 * password.
	 */
	private boolean isTimepwd;


	private PatternLockView mPatternLockView1, mPatternLockView2;

	private View mPinLayout, mPatternLayout;

	/**
	 * Used only to post delayed clears of the pattern views; the callback returns false, so
	 * messages go on to default handling.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask);
		setStatusBarCompat(R.color.mask_status_bar);
		init();
		initView();
	}

	private void init() {
		layout_anim_out=AnimationUtils.loadAnimation(this,R.anim.layout_anim_out);
		layout_anim_in=AnimationUtils.loadAnimation(this,R.anim.layout_anim_in);

		// Password types 2 (PIN) and 3 (time) use the PIN pad, anything else is pattern
		pwdType = mPreferenceUitl.getInt(Constant.setPwdType(), Constant.PIN);
		mPassword = "";
		// A missing type preference defaults to 2, so PIN mode is the default, and in pattern mode
		// isTimepwd stays false.
		if(pwdType == Constant.PIN || pwdType == Constant.TIMELOCK){
			lockPWD = mPreferenceUitl.getString(Constant.getPinPwd(), "");
			isTimepwd = mPreferenceUitl.getBoolean(Constant.isTimepwd(), false);
		}else{
			lockPWD = mPreferenceUitl.getString(Constant.getPatterPwd(), "");
		}
        
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_arrow);
		setSupportActionBar(toolbar);
		// The toolbar arrow leaves without saving, like the hardware back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toFragmentCamouflage();
			}
		});

	}
	private void initView(){
		mTipText = (TextView) findViewById(R.id.mask_tip_text);

		mPinLayout = findViewById(R.id.set_pin_layout);
		mPatternLayout = findViewById(R.id.set_pattern_layout);

		if(pwdType == Constant.PIN || pwdType == Constant.TIMELOCK){
			mTipText.setText(R.string.mask_to_pin);
			mPinLayout.setVisibility(View.VISIBLE);
			mPatternLayout.setVisibility(View.GONE);
		}else{
			mTipText.setText(R.string.mask_to_pattern);
			mPinLayout.setVisibility(View.GONE);
			mPatternLayout.setVisibility(View.VISIBLE);
		}

		// The first layout is hidden only when its out animation ends, so both layouts show while
		// it runs.
		layout_anim_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFristLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		layout_anim_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSecondLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// initLock depends on pwdType from init and on the animation listeners attached above.
		initLock();
	}

	private void initLock() {
		if(pwdType == Constant.PIN || pwdType == Constant.TIMELOCK){
			maskPin();
		}else{
			maskPatter();
		}

	}

	private void maskPatter(){
		mFristLayout = (RelativeLayout)findViewById(R.id.set_first_pattern_layout);
		mSecondLayout = (RelativeLayout)findViewById(R.id.set_second_pattern_layout);
		// The confirmation layout stays hidden until toSecond.
		mSecondLayout.setVisibility(View.GONE);
		initPatternFirstView();
		initPatternSecondView();	
	}

	private void initPatternFirstView(){
		mPatternLockView1 = (PatternLockView) findViewById(R.id.lock_pattern_view_first);
		mPatternLockView1.addPatternLockListener(new PatternLockViewListener() {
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
				String password = PatternLockUtils.patternToString(mPatternLockView1, pattern);
				MLog.d(TAG, "mPatternLockView1 Pattern complete");
				// Pattern strings of length 3 or less are rejected. A longer pattern that equals
				// lockPWD is rejected with a toast, so the camouflage pattern must differ from the
				// lock pattern.
				if (password.length() > 3) {
					if (!password.equals(lockPWD)) {
						mPassword = password;
						toSecond(password);
					} else {
						ToastUtil.makeText(mContext, R.string.mask_no_equal);
						mPatternLockView1.setViewMode(PatternLockView.PatternViewMode.WRONG);
						// The pattern stays in the wrong state for 500 ms before it is cleared for
						// another try.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPatternLockView1.clearPattern();
							}
						}, 500);
					}

				} else {
					mPatternLockView1.setViewMode(PatternLockView.PatternViewMode.WRONG);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPatternLockView1.clearPattern();
						}
					}, 500);
				}
			}
			@Override
			public void onCleared() {
				MLog.d(TAG, "mPatternLockView1 Pattern has been cleared");
			}
		});
	}

	private void initPatternSecondView(){
		mPatternLockView2 = (PatternLockView) findViewById(R.id.lock_pattern_view_second);
		mPatternLockView2.addPatternLockListener(new PatternLockViewListener() {
			@Override
			public void onStarted() {
				MLog.d(TAG, "mPatternLockView2 Pattern drawing started");
			}

			@Override
			public void onProgress(List<PatternLockView.Dot> progressPattern) {
				MLog.d(TAG, "mPatternLockView2 Pattern progress");
			}

			@Override
			public void onComplete(List<PatternLockView.Dot> pattern) {
				String password = PatternLockUtils.patternToString(mPatternLockView2, pattern);
				MLog.d(TAG, "mPatternLockView2 Pattern complete");
				// The confirmation must equal the first entry exactly. There is no attempt limit,
				// and a mismatch only clears the view after 500 ms.
				if (password.equals(mPassword)) {
					onCipherProcessing();
				} else {
					mPatternLockView2.setViewMode(PatternLockView.PatternViewMode.WRONG);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPatternLockView2.clearPattern();
						}
					}, 500);
				}
			}
			@Override
			public void onCleared() {
				MLog.d(TAG, "Pattern has been cleared");
			}
		});
	}



	private void maskPin(){
		mFristLayout = (RelativeLayout)findViewById(R.id.set_first_pin_layout);
		mSecondLayout = (RelativeLayout)findViewById(R.id.set_second_pin_layout);
		mSecondLayout.setVisibility(View.GONE);
		initPinPwdFirstView();
		initPinPwdSecondView();
	}

	private void initPinPwdFirstView(){
		View passcodeView  = findViewById(R.id.set_first_pin_layout);
		final View pinDotLayout = findViewById(R.id.pin_dot_layout);
		// The LockPinView instance is not kept; the override receives each PIN entered on
		// passcodeView.
		new LockPinView(mContext, passcodeView) {
			@Override
			public void operationGetPassword(String password) {
				// Once mPassword is set, further entries on the first pad are ignored, so the
				// first step cannot be redone.
				if (TextUtils.isEmpty(mPassword)) {
					// The camouflage password must differ from the lock password
					if (!isTimepwd && password.equals(lockPWD)) {
						ToastUtil.makeText(mContext, R.string.mask_no_equal);
						Animation anim_shake = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
						pinDotLayout.startAnimation(anim_shake);
					} else {
						toSecond(password);
					}
				}
			}
		};
	}

	private void initPinPwdSecondView(){
		View passcodeView  = findViewById(R.id.set_second_pin_layout);
		final View pinDotLayout = passcodeView.findViewById(R.id.pin_dot_layout);
		new LockPinView(mContext, passcodeView) {
			@Override
			public void operationGetPassword(String password) {
				// A mismatch only shakes the dot row, and the user can try again without limit.
				if (password.equals(mPassword)) {
					onCipherProcessing();
				} else {
					Animation anim_shake = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
					pinDotLayout.startAnimation(anim_shake);
				}
			}
		};
	}

	protected void onCipherProcessing() {

		// Stores camouflage type 2 and the confirmed password, then starts the lock service
		// through LockUtil and closes the screen.
		ToastUtil.makeText(mContext, R.string.open_feature);
		mPreferenceUitl.saveInt(Constant.camouflageType(), Constant.CF_MASK);
		mPreferenceUitl.saveString(Constant.getCamouflagePwd(), mPassword);
		LockUtil.StartLockService(mContext);
		toFragmentCamouflage();
	}


    private void toSecond(String pwd){
		mPassword = pwd;
		// The second layout is made visible before its in animation starts so that it can animate
		// in. The first layout disappears when its out animation ends. The tip text switches to
		// the confirm message for the current type.
		mSecondLayout.setVisibility(View.VISIBLE);
		mSecondLayout.startAnimation(layout_anim_in);
    	mFristLayout.startAnimation(layout_anim_out);
		if(pwdType == Constant.PIN || pwdType == Constant.TIMELOCK){
			mTipText.setText(R.string.mask_sure_pin);
		}else{
			mTipText.setText(R.string.mask_sure_pattern);
		}
    }


	private void toFragmentCamouflage(){
		// Closes with a right slide transition. It is used by the toolbar arrow, the back key and
		// a successful save.
		mActivity.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leaves without saving and discards any first entry.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toFragmentCamouflage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
