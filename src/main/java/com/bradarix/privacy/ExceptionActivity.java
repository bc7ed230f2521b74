/*
 * Guide screen that asks the user to swipe its button to the right. A long enough swipe stores the
 * camouflage setting, starts the lock service and closes the screen. Back, home and the toolbar
 * arrow close the screen without saving anything. Touch-downs outside the window are swallowed.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.ApkUtil;
import com.bradarix.utils.ToastUtil;

public class ExceptionActivity extends BaseActivity {
	private Button btnOK;
	private TextView mExceptionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_exception);
		this.setStatusBarCompat(R.color.exception_status_bar);
		// BaseActivity's init is private, so this call runs the local toolbar setup, and both init
		// methods run.
		init();
		this.initButton();
	}
	
	private void init(){
		Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		mToolbar.setTitle("");
		mToolbar.setNavigationIcon(R.drawable.ic_arrow);
		this.setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toFragmentCamouflage();
			}
		});
	}

	private void initButton(){
		// The guide text is a format string with one slot, filled with this app's own program
		// name.
		mExceptionText = (TextView)mActivity.findViewById(R.id.exception_app_text);
		String guideFormat = mRes.getString(R.string.exception_guide_text2);
		String appName = ApkUtil.getProgramNameByPackageName(mContext,
						mContext.getPackageName());
		mExceptionText.setText(String.format(guideFormat, appName));
		
		btnOK = (Button) mActivity.findViewById(R.id.exception_lock_btn);
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			private float downX;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning false on down and on short swipes lets the button's normal
						// press handling still run.
						downX = event.getX();
						return false;
					case MotionEvent.ACTION_UP:
						float deltaValue = event.getX() - downX;
						// This is integer arithmetic: a 300-pixel-wide button gives dis = 200, so
						// the finger must lift more than 200 pixels right of where it went down.
						// Leftward swipes give a negative delta and never pass.
						int dis = v.getWidth() * 2 / 3;
						if(deltaValue > dis){
							ToastUtil.makeText(mContext, R.string.open_feature);
							mPreferenceUitl.saveInt(Constant.camouflageType(), Constant.CF_EXCEPTION);
							LockUtil.StartLockService(mContext);
							toFragmentCamouflage();
							return true;
						}
						break;
				}
				return false;
			}
		});
	}
	
	protected void toFragmentCamouflage(){
		mActivity.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOutSide = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only down events are tested; one outside the window is consumed so it skips the
			// default handling.
			if (isOutOfBounds(this, event)) {
				isOutSide = true;
			}
		}
		if (isOutSide) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// The slop widens the window on every side: with a slop of 16 and a 1080-wide decor view,
		// x = 1090 is still inside and x = 1100 is outside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
						|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				// Finishes with the slide-out animation, yet the key is still passed on to super.
				toFragmentCamouflage();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
