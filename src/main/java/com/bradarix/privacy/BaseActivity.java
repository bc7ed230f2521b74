/*
 * Shared setup for the app's screens: onCreate fills the context, resource and preference fields
 * and registers the activity with LockApplication before starting the screen-off listener and
 * tinting the status bar, since both of those read mContext. The dialog helpers share the single
 * mAlertDialog field, closing the earlier dialog before showing the next one. When the screen
 * turns off, screens that are not exempt send the user to the launcher and call exit. onDestroy
 * unregisters that listener and closes the tracked dialog.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.ScreenListener;
import com.bradarix.privacy.util.StatusBarCompat;
import com.bradarix.utils.PreferenceUitl;

public class BaseActivity extends AppCompatActivity {
	protected Context mContext;
	protected Activity mActivity;
	protected Resources mRes;
	protected PreferenceUitl mPreferenceUitl;
	private AlertDialog mAlertDialog;
	private ScreenListener mScreenListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		createScreenListener();
		setStatusBarCompat(R.color.first_set_status_bar);
	}

	private void init() {
		this.mContext = this;
		this.mActivity = this;
		this.mRes = this.getResources();
		this.mPreferenceUitl = PreferenceUitl.getInstance(mContext);
		LockApplication.getInstance().addActivity(this);
	}

	public void animFinish() {
		finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	public void setStatusBarCompat(int res) {
		StatusBarCompat.compat(this, LockUtil.getColor(mContext, res));
	}

	/**
	 * 注册锁屏广播，通过密码锁，不允许注册锁屏广播
	 */
	private void createScreenListener() {
		// The unlock and exception screens get no listener, so turning the screen off while they
		// are open neither sends the user home nor calls exit, and mScreenListener stays null for
		// them.
		if (this instanceof AppUnLockActivity || this instanceof LockExceptActivity) {
			return;
		}
		mScreenListener = new ScreenListener(mContext);
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onScreenOn() {

			}

			// Goes to the launcher first, then calls exit on LockApplication, to which init added
			// this activity.
			@Override
			public void onScreenOff() {
				//回到桌面
				LockUtil.backToLaucher(mContext);
				//结束程序
				LockApplication.getInstance().exit();
			}

			@Override
			public void onUserPresent() {
			}
		});
	}

	/**
	 * The mContext parameter hides the field of the same name, and the given context builds the
	 * dialog; both buttons report to the one listener, which can tell them apart by its which
	 * argument.
	 */
	public AlertDialog showDialogTips(Context mContext, int view, int mesgRes, DialogInterface.OnClickListener listener) {
		dismissDialog();
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(mesgRes).setView(view).setPositiveButton(R.string.sure, listener)
						.setNegativeButton(R.string.cancle, listener);
		mAlertDialog = mBuilder.show();
		return mAlertDialog;
	}

	/**
	 * The field is cleared only while the dialog is still showing; a dialog the user already
	 * closed stays referenced until the next show call replaces it.
	 */
	private void dismissDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	public void fiveStarRate(final Activity context) {
		if (context == null || context.isFinishing()) {
			return;
		}
		this.showOKCancelDialog(context, R.string.five_star_rate,
				R.string.five_star_rate_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							LockUtil.commentMarket(context);
						}
					}
				});
	}

	public Dialog showOKDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
		dismissDialog();
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
						.setMessage(message).setPositiveButton(R.string.sure, listener).show();
		mAlertDialog = (AlertDialog) dialog;
		return dialog;
	}

	public Dialog showOKCancelDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
		return this.showDialog(context, title, message, R.string.sure, R.string.cancle, listener);
	}

	public Dialog showDialog(Context context, int title, int message, int pos, int nag, DialogInterface.OnClickListener listener) {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A title of -1 leaves the dialog untitled; any other value is used as a string resource
		// id.
		if (title != -1) {
			builder.setTitle(title);
		}
		mAlertDialog = builder.setMessage(message).setPositiveButton(pos, listener)
						.setNegativeButton(nag, listener).show();
		return mAlertDialog;
	}

	public Dialog showProgressDialog (Context context) {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The body is only the progress wheel layout, with no buttons, so it stays until the user
		// cancels it, another show method replaces it or onDestroy closes it.
		builder.setView(R.layout.layout_progress_wheel);
		mAlertDialog = builder.show();
		return mAlertDialog;
	}

	public void showMultiChoiceDialog (Context context) {
		// Both items start unchecked and the click listener ignores changes; this dialog is not
		// stored in mAlertDialog.
		final String[] items = { "App Usage Permission", "AppLocker Overlay"};
		boolean[] check = { false, false };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tips_text_permission);
		builder.setMultiChoiceItems(items, check, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

			}
		});

		builder.show();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mScreenListener) {
			mScreenListener.unregisterListener();
		}
		dismissDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
