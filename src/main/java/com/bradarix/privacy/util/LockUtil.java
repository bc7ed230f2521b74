/*
 * Static helpers for the lock screen UI and app flow. Two popup menus are built from layouts, and
 * their rows share one click listener and recolor their text on touch through TextViewTouch.
 * StartLockService starts AppLockService only when two preferences allow it. Other helpers start
 * activities for the home screen, the market page, text sharing and the policy page, and toVibrate
 * attaches a timer that vibrates for as long as a view is held.
 */
package com.bradarix.privacy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bradarix.privacy.R;
import com.bradarix.privacy.WebViewActivity;
import com.bradarix.privacy.service.AppLockService;
import com.bradarix.utils.MLog;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.ToastUtil;
import com.bradarix.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LockUtil {

	private static final String TAG = "LockUtil";

	/**
	 * The same listener serves all three rows, so the caller tells them apart by the clicked
	 * view's id; the popup is 96 by 125 dp.
	 */
	public static PopupWindow createUnlockMethodWindow(final Context ctx, View.OnClickListener listener) {
		PopupWindow window = new PopupWindow(ctx);
		View contentView = UiUtil.inflatView(ctx, R.layout.settting_pop_password_chose);
		TextView pinText = (TextView) contentView.findViewById(R.id.lock_pin_text);
		TextView patternText = (TextView) contentView.findViewById(R.id.lock_pattern_text);
		TextView timeText = (TextView) contentView.findViewById(R.id.lock_time_text);
		RelativeLayout pinLayout = (RelativeLayout) contentView.findViewById(R.id.layout_lock_pin);
		RelativeLayout patternLayout = (RelativeLayout) contentView.findViewById(R.id.layout_lock_pattern);
		RelativeLayout timeLayout = (RelativeLayout) contentView.findViewById(R.id.layout_lock_time);

		pinLayout.setOnClickListener(listener);
		patternLayout.setOnClickListener(listener);
		timeLayout.setOnClickListener(listener);

		// TextViewTouch uses index 0 as the resting text color and index 1 as the pressed color.
		int[] windowColor = new int[2];
		windowColor[0]=R.color.setting_window_n;
		windowColor[1]=R.color.setting_window_p;

		pinLayout.setOnTouchListener(new TextViewTouch(ctx, pinText, windowColor));
		patternLayout.setOnTouchListener(new TextViewTouch(ctx, patternText, windowColor));
		timeLayout.setOnTouchListener(new TextViewTouch(ctx, timeText, windowColor));

		Resources res = ctx.getResources();
		// A transparent drawable gives the popup a background without any visible fill behind the
		// inflated layout.
		Drawable bmp = res.getDrawable(android.R.color.transparent);
		window.setBackgroundDrawable(bmp);
		window.setContentView(contentView);
		// dip2px turns dp into pixels, so the popup keeps the same physical size on screens of any
		// density.
		window.setWidth(UiUtil.dip2px(ctx, 96));
		window.setHeight(UiUtil.dip2px(ctx, 125));
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.AnimationWindow);
		return window;
	}

	/**
	 * Built like the unlock method menu, but it has five rows for the EXCESS_TYPE choices, so it
	 * is taller (205 dp instead of 125).
	 */
	public static PopupWindow createExcessMethodWindow(final Context ctx, View.OnClickListener listener) {
		PopupWindow window = new PopupWindow(ctx);
		View contentView = UiUtil.inflatView(ctx, R.layout.settting_pop_excess_chose);
		TextView excess_exit_app_text = (TextView) contentView.findViewById(R.id.excess_exit_app_text);
		TextView excess_screen_lock_text = (TextView) contentView.findViewById(R.id.excess_screen_lock_text);
		TextView excess_30_sec_text = (TextView) contentView.findViewById(R.id.excess_30_sec_text);
		TextView excess_3_min_text = (TextView) contentView.findViewById(R.id.excess_3_min_text);
		TextView excess_10_min_text = (TextView) contentView.findViewById(R.id.excess_10_min_text);

		RelativeLayout excess_exit_app_layout = (RelativeLayout) contentView.findViewById(R.id.layout_exit_app);
		RelativeLayout excess_screen_lock_layout = (RelativeLayout) contentView.findViewById(R.id.layout_screen_lock);
		RelativeLayout excess_30_sec_layout = (RelativeLayout) contentView.findViewById(R.id.layout_30_sec);
		RelativeLayout excess_3_min_layout = (RelativeLayout) contentView.findViewById(R.id.layout_3_min);
		RelativeLayout excess_10_min_layout = (RelativeLayout) contentView.findViewById(R.id.layout_10_min);

		excess_exit_app_layout.setOnClickListener(listener);
		excess_screen_lock_layout.setOnClickListener(listener);
		excess_30_sec_layout.setOnClickListener(listener);
		excess_3_min_layout.setOnClickListener(listener);
		excess_10_min_layout.setOnClickListener(listener);

		int[] windowColor = new int[2];
		windowColor[0]=R.color.setting_window_n;
		windowColor[1]=R.color.setting_window_p;

		excess_exit_app_layout.setOnTouchListener(new TextViewTouch(ctx, excess_exit_app_text, windowColor));
		excess_screen_lock_layout.setOnTouchListener(new TextViewTouch(ctx, excess_screen_lock_text, windowColor));
		excess_30_sec_layout.setOnTouchListener(new TextViewTouch(ctx, excess_30_sec_text, windowColor));
		excess_3_min_layout.setOnTouchListener(new TextViewTouch(ctx, excess_3_min_text, windowColor));
		excess_10_min_layout.setOnTouchListener(new TextViewTouch(ctx, excess_10_min_text, windowColor));

		Resources res = ctx.getResources();
		Drawable bmp = res.getDrawable(android.R.color.transparent);
		window.setBackgroundDrawable(bmp);
		window.setContentView(contentView);
		window.setWidth(UiUtil.dip2px(ctx, 96));
		window.setHeight(UiUtil.dip2px(ctx, 205));
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.AnimationWindow);
		return window;
	}

	public static void StartLockService(Context ctx)
	{
		// Passes 0 as the SERVICE_START extra.
		StartLockService(ctx, 0);
	}

	public static void StartLockService(Context ctx, int serviceStart) {
		boolean protectapp = PreferenceUitl.getInstance(ctx).getBoolean(Constant.protectapp(),
				true);
		boolean set = PreferenceUitl.getInstance(ctx).getBoolean(Constant.isSetLock(), false);
		// Starts only when both preferences are true; since protectapp defaults to true, a fresh
		// install waits only for isSetPasswordLock.
		if (protectapp == true && set == true) {
			Intent locIntent = new Intent(ctx, AppLockService.class);
			locIntent.putExtra("SERVICE_START", serviceStart);
			locIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			OsUtils.startService(ctx, locIntent);
		}
	}
	
	public static void backToLaucher(Context ctx)
	{
		try 
		{	
			// Opens the home screen. Any failure is logged and ignored, so callers never see an
			// exception.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			// NEW_TASK is needed to start an activity from a non-Activity context such as a
			// service.
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(home);
		}
		catch (Exception e) 
		{
			MLog.i(TAG, "ex="+e.getMessage());
		}
	}

	/**
	 * Exclude intent launching from recents as an option to launched Activity.
	 */
	public static void setExcludeFromRecents(Intent it) {
		it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	}

	/**
	 * Changes the row's text color while the row is pressed: colors[1] on down, colors[0] on up or
	 * cancel, and nothing while the text view is disabled.
	 */
	public static class TextViewTouch implements View.OnTouchListener
	{
		private TextView mTextView = null;
		private Resources mTouchRes = null;
		private int mColors[] = new int[2];

		public TextViewTouch(Context ctx, TextView textView, int colors[])
		{
			mTextView = textView;
			mTouchRes = ctx.getResources();
			// Keeps the caller's array reference rather than a copy; each popup builds its own
			// array.
			mColors = colors;
		}
		@Override
		public boolean onTouch(View view, MotionEvent e)
		{
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					if(mTextView.isEnabled())
					{
						mTextView.setTextColor(mTouchRes.getColor(mColors[1]));
					}
				}
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					if(mTextView.isEnabled())
					{
						mTextView.setTextColor(mTouchRes.getColor(mColors[0]));
					}
				}
				break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the row's OnClickListener still
			// receives the click.
			return false;
		}
	}

	/**
	 * 按住时持续振动
	 *
	 */
	public static void toVibrate( final Activity activity, View lock_pin_layout)
	{
		// While the view is held, it vibrates for 100 ms at once and then every 1200 ms until up
		// or cancel; returning true consumes every event, so click handling on this view never
		// runs.
		lock_pin_layout.setOnTouchListener(new View.OnTouchListener() {
			private TimerTask     task    = null;
			private Timer         timer   = null;
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// A cancelled Timer cannot take new tasks and a TimerTask cannot be
						// scheduled twice, so both are discarded before new ones are built; a
						// second down would otherwise throw IllegalStateException.
						stopTimer();
						startTimer();
					}
					break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						stopTimer();
					}
					break;
				}
				return true;
			}

			private void startTimer()
			{
				if(null == timer)
				{
					timer = new Timer();
				}

				if(null == task)
				{
					task = new TimerTask() {
						@Override
						public void run()
						{
							// Runs on the Timer's background thread, not on the UI thread.
							VibratorUtil.Vibrate(activity, 100);
						}
					};
				}

				if(null != timer && null != task)
				{
					timer.schedule(task, 0, 1200);
				}
			}

			private void stopTimer()
			{
				if(null != timer)
				{
					timer.cancel();
					timer = null;
				}

				if(null != task)
				{
					task.cancel();
					task = null;
				}
			}
		});
	}

	/**
	 * 点击进入应用市场评价
	 *
	 */
	public static void commentMarket(Context ctx)
	{
		try
		{
			// Builds a market details URI from this app's package name. If no activity handles it,
			// or ctx is not an Activity and the cast fails, the same catch shows the no market
			// toast.
			Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			((Activity)ctx).startActivity(intent);
		}
		catch (Exception e)
		{
			ToastUtil.makeText(ctx, R.string.have_no_market);
			e.printStackTrace();
		}
	}

	/**
	 * 获取颜色资源
	 *
	 */
	public static int getColor(Context context, int id){
		// From API 23 the color comes through ContextCompat; older releases use the Resources
		// lookup.
		if(Build.VERSION.SDK_INT >= 23){
			return ContextCompat.getColor(context, id);
		}else{
			return context.getResources().getColor(id);
		}
	}

	/**
	 * 分享文本
	 *
	 */
	public static void shareText(Context ctx,String dlgTitle, String subject)
	{
		// A null or empty subject does nothing; with an empty title the send intent starts
		// directly instead of through a chooser.
		if(null != subject && !"".equals(subject))
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, subject);
			if(null != dlgTitle && !"".equals(dlgTitle))
			{
				ctx.startActivity(Intent.createChooser(intent, dlgTitle));
			}
			else
			{
				ctx.startActivity(intent);
			}
		}
	}

	public static void toPrivacyPolicy(Activity activity) {
		Intent it = new Intent(activity, WebViewActivity.class);
		LockUtil.setExcludeFromRecents(it);
		// Passes the title and address under the WEB_VIEW_TITLE and WEB_VIEW_URL extra names, and
		// excludes the page from recents.
		it.putExtra(Constant.WEB_VIEW_TITLE, activity.getString(R.string.about_protocol));
		it.putExtra(Constant.WEB_VIEW_URL, "https://policy.example/");
		activity.startActivity(it);
		// overridePendingTransition has to follow startActivity to apply the slide animation to
		// this launch.
		activity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
	}

}
