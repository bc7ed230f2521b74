/*
 * Shows every launchable app in a scrollable list, split into a suggested section and a general
 * section, with a toggle on each row that adds or removes the app from a persisted lock list. A
 * background thread loads the stored lock entries, queries launcher activities and sorts apps into
 * two temporary lists, then sends message 1 to mHandler, which merges them with section headers
 * into mList. Row toggles change the shared mLockList and the database on a single-thread
 * executor, then notify the lock listener on the handler's thread. Typing in the search box
 * filters mList by app name, and mHandler swaps the list's data source. Dismissable tip cards can
 * sit above the list as header views.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradarix.privacy.db.PackageDatabase;
import com.bradarix.privacy.db.PackageTable;
import com.bradarix.privacy.util.AppIconHelper;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.OpUtils;
import com.bradarix.privacy.view.AppEditText;
import com.bradarix.utils.MLog;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.UiUtil;
import com.bradarix.utils.ui.BaseListView;
import com.bradarix.utils.ui.onBaseViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Must be given a listener through setListener before any row is toggled, because lock and unlock
 * tasks call it unconditionally.
 */
public class FragmentAllApps extends Fragment {

	private final String TAG = FragmentAllApps.class.getSimpleName();

	private AppEditText mSearchEditText;
	private BaseListView mBaseListView;

	private Context mContext;

	private Activity mActivity;

	/**
	 * Holds only AppInfoData rows that match the current search text; it is rebuilt on each
	 * non-empty query.
	 */
	private ArrayList<Object> mSearchList;
	private View mListLayout;
	private Resources mRes;
	private LinearLayout mProgressWheelLayout;

	/**
	 * Receives addPackage and removePackage callbacks after each database write so other screens
	 * can mirror the change.
	 */
	private FragmentLock.AppLockListener mAllAppsListener;

	/**
	 * Mixes String section titles with AppInfoData rows, and the row builder chooses the layout by
	 * the element's type.
	 */
	private ArrayList<Object> mList;// 总的list

	/**
	 * Both lists are filled by the loader thread and only read on the handler's thread after
	 * message 1 arrives.
	 */
	private ArrayList<Object> mTempRecommandList;
	private ArrayList<Object> mTempAppList;

	/**
	 * A single worker runs lock and unlock writes one at a time, in the order the rows were
	 * tapped.
	 */
	private ExecutorService mSingleThreadPool;
	/**
	 * A copy-on-write list because the loader thread, the executor and the UI thread all read or
	 * change it at once.
	 */
	private List<PackageTable> mLockList = new CopyOnWriteArrayList<PackageTable>();

	private View mCardView;

	private PreferenceUitl mPreferenceUitl;

	/**
	 * One launcher app; isLock is refreshed from mLockList each time its row is bound, and tips is
	 * the row subtitle.
	 */
	public class AppInfoData {
		String appName;
		String appPackage;
		public Bitmap appIcon;
		boolean isLock;
		boolean isSystem = false;
		String tips;
	}

	/**
	 * Kept across view recreation so setup and loading run only once per fragment instance.
	 */
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_fragment_all_apps, null);
			onCreateView();
		}
		// A view can have only one parent, so a cached view still attached to an old container is
		// detached before it is returned.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * Must be called before rows are toggled, because the background tasks call the listener
	 * without a null check.
	 */
	void setListener(FragmentLock.AppLockListener appsListener) {
		this.mAllAppsListener = appsListener;
	}

	/**
	 * The order matters: init creates the lists and preferences that initView needs, and initData
	 * posts to the list view and handler set up before it.
	 */
	private void onCreateView() {

		mContext = getActivity();
		init();
		initView();
		initSearch();
		initData();
		initService();
	}

	private void initService() {
	}

	/**
	 * Stored as the row layout's tag so the click handler reaches both the app data and its lock
	 * icon without a lookup.
	 */
	public class ListItemData {
		AppInfoData appInfo;
		ImageView lockImg;
	}

	private void init() {
		mActivity = getActivity();
		mRes = getResources();
		mPreferenceUitl = PreferenceUitl.getInstance(mContext);
		mList = new ArrayList<Object>();
		mSearchList = new ArrayList<Object>();
		mTempRecommandList = new ArrayList<Object>();
		mTempAppList = new ArrayList<Object>();
		mSingleThreadPool = Executors.newSingleThreadExecutor();
	}

	private void initView() {

		mProgressWheelLayout = (LinearLayout) mView.findViewById(R.id.progress_wheel_layout);
		mListLayout = mView.findViewById(R.id.layout_list);

		mBaseListView = (BaseListView) mView.findViewById(R.id.pack_baseList);
		// The list starts bound to the empty mList and gets content only when the loader's message
		// 1 arrives.
		mBaseListView.setBaseCondition(mList);
		mBaseListView.setLayoutResId(R.layout.layout_lock_list_item);

		// Runs before any data loads, so a tip card, if shown, is the first thing above the rows.
		showCardTipsView();

		mBaseListView.setBaseListViewListener(new onBaseViewListener() {

			// Returns false for every position; clicks are handled by each row layout's own
			// listener.
			@Override
			public boolean isEnabled(List<Object> base, int position) {
				return false;
			}

			@Override
			public void onListItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

			@Override
			public View onCreateItemView(List<Object> baseList, int position, View convertView,
					ViewGroup parent) {

				View itemView = null;

				Object obj = baseList.get(position);

				// Section titles are inflated fresh and never reuse convertView.
				if (obj instanceof String) {
					itemView = UiUtil.inflatView(mContext, R.layout.listview_app_item_head);
					TextView headerName = (TextView) itemView.findViewById(R.id.list_head_text);
					headerName.setText((String) obj);
					//去掉第一个item内的 上边距
					if(position != 0){
						// Titles below the first get a 10 dp top margin to separate them from the
						// rows above.
						RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.list_head_item);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
						params.setMargins(0, UiUtil.dip2px(mContext, 10), 0, 0);
						itemLayout.setLayoutParams(params);
					}
				} else {
					AppInfoData appData = (AppInfoData) baseList.get(position);
					ImageView appIconView = (ImageView) convertView.findViewById(R.id.imageView1);
					// A recycled view that was a section title has no imageView1, so a new app row
					// is inflated in its place.
					if (appIconView == null) {
						convertView = UiUtil.inflatView(mContext, R.layout.layout_lock_list_item);
						appIconView = (ImageView) convertView.findViewById(R.id.imageView1);
					}
					// A failure while setting the icon is logged, and the row is still bound
					// without it.
					try {
						appIconView.setBackgroundDrawable(new BitmapDrawable(mContext
								.getResources(), appData.appIcon));
					} catch (Exception e) {
						e.printStackTrace();
					}
					TextView appNameText = (TextView) convertView.findViewById(R.id.textView1);
					appNameText.setText(appData.appName);
					TextView itemTipsView = (TextView) convertView.findViewById(R.id.tips_text);
					itemTipsView.setText(appData.tips);
					// Taken from mLockList rather than the cached flag, so rows reflect locks
					// removed elsewhere once the list refreshes.
					appData.isLock = existInLockList(appData.appPackage);
					ImageView itemLock = (ImageView) convertView.findViewById(R.id.item_lock);
					setLockState(appData, itemLock);

					ListItemData itemData = new ListItemData();
					itemData.appInfo = appData;
					itemData.lockImg = itemLock;

					LinearLayout itemLayout = (LinearLayout) convertView
							.findViewById(R.id.list_item_layout);
					itemLayout.setBackgroundDrawable(mRes
							.getDrawable(R.drawable.lock_item_main_selector));
					// Overwritten on every bind, so a recycled row always points at the app it now
					// shows.
					itemLayout.setTag(itemData);
					itemView = convertView;

					itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// On API 21 and above, a toggle only happens when
							// OpUtils.checkAppNeedPermission returns true; otherwise
							// LockMainActivity is asked to show its permission dialog and the
							// state stays the same.
							if (android.os.Build.VERSION.SDK_INT >= 21) {
								if (OpUtils.checkAppNeedPermission()) {
									packItemClick(arg0);
								} else {
									if (getActivity() == null) {
										return;
									}
									if (getActivity() instanceof LockMainActivity) {
										((LockMainActivity) getActivity()).showAppNeedPermissionDialog();
									}
								}
							} else {
								packItemClick(arg0);
							}
						}

						private void packItemClick(View arg0) {
							ListItemData itemData = (ListItemData) arg0.getTag();
							// The flag and icon flip at once on the UI thread, before the database
							// write finishes.
							itemData.appInfo.isLock = !itemData.appInfo.isLock;
							setLockState(itemData.appInfo, itemData.lockImg);
							String packageName = itemData.appInfo.appPackage;
							if (itemData.appInfo.isLock) {
								final PackageTable data = new PackageTable();
								data.setPackagename(itemData.appInfo.appPackage);
								data.setPackagetips(itemData.appInfo.tips);
								// Locking writes off the UI thread; the PackageTable is built
								// beforehand from the row's package and tips.
								mSingleThreadPool.execute(new Runnable() {
									
									@Override
									public void run() {

										// Checked again on the worker so two quick taps cannot
										// insert the same package twice.
										if (!existInLockList(packageName)){
											mLockList.add(data);
											// The DAO returns the new row id as a long, which is
											// narrowed to int before being stored on the entry.
											int id = (int) PackageDatabase.getInstance(mContext).getPackageDao().insert(data);
											data.setId(id);
											// The listener runs on the handler's thread, not on
											// the executor.
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													mAllAppsListener.addPackage(data);
												}
											});
											MLog.e(TAG,"mSingleThreadPool 00  id = " + data.getId() + " packageName = " + data.getPackagename());
											// getActivity can be null here if the fragment has
											// been detached, and then the instanceof test is false
											// and the call is skipped.
											if (getActivity() instanceof LockMainActivity) {
												((LockMainActivity) getActivity()).addPackageName(packageName);
											}
										}
									}
								});
							} else {
								// The stored entry is found on the UI thread at tap time; if none
								// matches, the worker does nothing.
								final PackageTable data = existObjInLockList(itemData.appInfo.appPackage);
								
								mSingleThreadPool.execute(new Runnable() {
									
									@Override
									public void run() {
										
										if (data != null) {
											 PackageDatabase.getInstance(mContext).getPackageDao().delete(data);
											mLockList.remove(data);
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													mAllAppsListener.removePackage(data);
												}
											});
											MLog.e(TAG,"mSingleThreadPool 11 id = " + data.getId() + " packageName = " + data.getPackagename());
											if (getActivity() instanceof LockMainActivity) {
												((LockMainActivity) getActivity()).removePackageName(packageName);
											}
										}
									}
								});
							}
						}
					});
				}

				return itemView;
			}
		});
	}

	private void showCardTipsView() {
		// Both flags default to true, so the help card shows first, and the power-save card
		// appears only after the help card has been dismissed.
		if (mPreferenceUitl.getBoolean("show_card_view", true)) {
			showCardHelp();
		} else if (mPreferenceUitl.getBoolean("show_power_save_view", true)) {
			showCardPowerSave();
		}
	}

	/**
	 * Builds the power-save tip card with both buttons; either one clears its flag so the card
	 * won't return, but only OK leads on to the accessibility prompt.
	 */
	private void showCardPowerSave() {
		mCardView = UiUtil.inflatView(mContext, R.layout.layout_tips);
		mBaseListView.addHeaderView(mCardView);
		TextView mTitle = (TextView) mCardView.findViewById(R.id.lock_tips_title);
		TextView mSubTitle = (TextView) mCardView.findViewById(R.id.lock_tips_subtitle);
		TextView mCancle = (TextView) mCardView.findViewById(R.id.lock_tips_cancel);
		TextView mOk = (TextView) mCardView.findViewById(R.id.lock_tips_ok);
		mCancle.setVisibility(View.VISIBLE);
		mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved before the animation, so the card stays gone even if the screen closes
				// mid-animation.
				mPreferenceUitl.saveBoolean("show_power_save_view", false);
				handleCardAnim(mCardView, CardAnimation.ANIM_TYPE_POWER_SAVE, CardAnimation.ANIM_TYPE_POS_CANCEL);
			}
		});
		mTitle.setText(R.string.setting_accessibilty_power_save);
		mSubTitle.setText(R.string.setting_accessibilty_power_save_tips);
		mOk.setText(R.string.tab_three_app);
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreferenceUitl.saveBoolean("show_power_save_view", false);
				handleCardAnim(mCardView, CardAnimation.ANIM_TYPE_POWER_SAVE, CardAnimation.ANIM_TYPE_POS_OK);
			}
		});
	}

	/**
	 * Builds the help card; its single OK button clears the flag and opens the user guide once the
	 * card has animated out.
	 */
	private void showCardHelp() {
		mCardView = UiUtil.inflatView(mContext, R.layout.layout_tips);
		mBaseListView.addHeaderView(mCardView);
		TextView mSubTitle = (TextView) mCardView.findViewById(R.id.lock_tips_subtitle);
		mSubTitle.setText(getString(R.string.help_ques_1) + "\n" + getString(R.string.help_ques_2));
		View mOk = mCardView.findViewById(R.id.lock_tips_ok);
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreferenceUitl.saveBoolean("show_card_view", false);
				handleCardAnim(mCardView, CardAnimation.ANIM_TYPE_HELP, CardAnimation.ANIM_TYPE_POS_OK);
			}
		});
	}

	/*************************************************************************
	 * description: 卡片消失的动画
	 **************************************************************************/
	private void handleCardAnim(View view, int type, int pos) {
		// 设定一个动画
		Animation animLR = AnimationUtils.loadAnimation(mContext, R.anim.card_out);
		// The listener records which card and which button, so onAnimationEnd knows what to do
		// after the card is gone.
		animLR.setAnimationListener(new CardAnimation(type, pos));
		view.startAnimation(animLR);
	}

	/**
	 * The type and button constants share the values 1 and 2 but belong to separate sets and are
	 * compared only within their own set.
	 */
	public class CardAnimation implements Animation.AnimationListener {

		public static final int ANIM_TYPE_HELP = 1;
		public static final int ANIM_TYPE_POWER_SAVE = 2;

		public static final int ANIM_TYPE_POS_OK = 1;
		public static final int ANIM_TYPE_POS_CANCEL = 2;

		private int mType;
		private int mPos;

		public CardAnimation(int type, int pos) {
			this.mType = type;
			this.mPos = pos;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// 动画结束，移除卡片
		@Override
		public void onAnimationEnd(Animation animation) {
			// Removes the card from the list once the exit animation ends, whichever card it was.
			mBaseListView.removeHeaderView(mCardView);
			if (ANIM_TYPE_HELP == this.mType) {
				Intent userHelp = new Intent(mContext, UserHelpActivity.class);
				// Marks the guide launch so it is kept out of the recents list.
				LockUtil.setExcludeFromRecents(userHelp);
				mContext.startActivity(userHelp);// 跳到用户指南
				mActivity.overridePendingTransition(R.anim.transition_left_in,
						R.anim.transition_left_out);
			} else if (ANIM_TYPE_POWER_SAVE == this.mType) {
				if (this.mPos == ANIM_TYPE_POS_OK) {
					// 去开启
					if (!OpUtils.isAccessibilitySettingsOn()) {
						// The dialog is only offered if accessibility is not yet on.
						showPowerSaveOPen(getActivity());
					}
				}
			}
		}
	}

	/**
	 * Does nothing if the activity is gone or finishing; otherwise the activity is cast to
	 * BaseActivity to show its OK/Cancel dialog.
	 */
	private void showPowerSaveOPen(final Activity context) {
		if (context != null && !context.isFinishing()) {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				activity.showOKCancelDialog(context,
						R.string.setting_accessibilty_power_save,
						R.string.setting_accessibilty_power_save_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Negative just closes the dialog, and only Positive goes on to
								// the settings flow.
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									case DialogInterface.BUTTON_POSITIVE:
										startToPermissionGuide();
										break;
								}
							}
						});
			}
		}
	}

	/**
	 * Opens system accessibility settings, then 500 ms later starts PermissionGuideActivity with
	 * type 1 and request code 100 on top of it, with no transition.
	 */
	private void startToPermissionGuide() {
		startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Intent in = new Intent(mActivity, PermissionGuideActivity.class);
						in.putExtra("PermissionGuideType", 1);
						mActivity.startActivityForResult(in, 100);
						mActivity.overridePendingTransition(0, 0);
					}
				});

			}
		}, 500);
	}

	/**
	 * The cursor stays hidden until the field is tapped and is hidden again once composing ends.
	 */
	private void initSearch() {
		mSearchEditText = (AppEditText) this.mView.findViewById(R.id.pack_clearText);
		mSearchEditText.setCursorVisible(false);
		mSearchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mSearchEditText.setCursorVisible(true);
			}
		});

		mSearchEditText.setOnFinishComposingListener(new AppEditText.OnFinishComposingListener() {

			@Override
			public void finishComposing() {
				mSearchEditText.setCursorVisible(false);
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke refilters the full list at once.
				searchFill(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Loading runs on a plain thread so database and package manager queries stay off the UI
	 * thread.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lock list loads first, so rows bound after message 1 already know their lock
				// state.
				getDataBaseList();
				
				getAppsHighLev();
				getAppsInfoByType();
			}
		}).start();

	}

	/**
	 * Chooses the locked or unlocked icon from the flag alone.
	 */
	private void setLockState(AppInfoData itemData, ImageView itemLock) {
		if (itemData.isLock) {
			itemLock.setBackgroundDrawable(mRes.getDrawable(R.drawable.btn_l_lock));
		} else {
			itemLock.setBackgroundDrawable(mRes.getDrawable(R.drawable.btn_l_onlock));
		}
	}

	/**
	 * An empty or null name is never counted as locked. Otherwise this is a linear scan of
	 * mLockList for the first entry with the same package name.
	 */
	private boolean existInLockList(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		boolean isExist = false;

		for (PackageTable temp : mLockList) {
			if (packageName.equals(temp.getPackagename())) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	/**
	 * Returns the same PackageTable instance held in mLockList, so a later remove(data) takes out
	 * that exact entry.
	 */
	private PackageTable existObjInLockList(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}

		PackageTable result = null;

		for (PackageTable temp : mLockList) {
			if (packageName.equals(temp.getPackagename())) {
				result = temp;
				break;
			}
		}

		return result;

	}

	/**
	 * Category lists that pick the subtitle for suggested apps; no package appears in more than
	 * one of them.
	 */
	private String[] mMmsApp = new String[] {
			"com.android.mms",
			"com.android.messaging", "com.google.android.apps.messaging" };
	private String[] mPayApp = new String[] {
			"com.eg.android.AlipayGphone", "com.paypal.android.p2pmobile", "hk.alipay.wallet",
			"com.google.android.apps.walletnfcrel", "com.unionpay",
			"com.samsung.android.spay", "com.octopuscards.nfc_reader" };
	private String[] mSecurityApp = new String[] {
			"com.android.settings", "com.google.android.apps.photos", "com.miui.gallery" };

	/**
	 * Replaces the in-memory lock list with every stored entry.
	 */
	private void getDataBaseList() {
		List<PackageTable> list = PackageDatabase.getInstance(mContext).getPackageDao().getAllPackage();

		mLockList.clear();
		mLockList.addAll(list);
	}

	/**
	 * Runs on the loader thread: each launcher activity is put into either the suggested list or
	 * the general list, and message 1 is sent when done.
	 */
	private void getAppsInfoByType() {
		PackageManager mPackageman = mContext.getPackageManager();

		Intent it = new Intent(Intent.ACTION_MAIN, null);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = mContext.getPackageManager().queryIntentActivities(it, 0);
		// Apps with several launcher activities resolve more than once, so the duplicate check
		// below keeps each package to one row.
		for (ResolveInfo resolveInfo : mApps) {
			String packName = resolveInfo.activityInfo.packageName;
			String appName = resolveInfo.loadLabel(mPackageman).toString();

			Bitmap bit = AppIconHelper.getAppIcon(mPackageman, packName);

			// The order of the && checks matters: isMatchRecommand adds to the suggested list as a
			// side effect, so it runs only for packages not yet placed, and this app's own
			// package, though placed there if suggested, is never added to the general list.
			if (!isMatchHasPack(packName) && !isMatchRecommand(packName, appName, bit)
					&& !packName.equals(mContext.getPackageName())) {
				AppInfoData data = new AppInfoData();
				data.appName = appName;
				data.appPackage = packName;
				data.appIcon = bit;
				try {
					// Apps with FLAG_SYSTEM get the system subtitle and the rest get the
					// installed-app subtitle.
					if ((mContext.getPackageManager().getPackageInfo(packName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
						data.isSystem = true;
						data.tips = mRes.getString(R.string.tips_system_app);
					} else {
						data.tips = mRes.getString(R.string.tips_soft_app);
					}
					// Reached only when getPackageInfo succeeds; if it throws, the app is left
					// out.
					mTempAppList.add(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Hands off to the handler's thread, which builds mList and shows it.
		mHandler.sendEmptyMessage(1);

	}

	private void getAppsHighLev() {
	}

	/**
	 * Checks both temporary lists; for example, a package seen first as suggested returns true on
	 * its second launcher activity.
	 */
	private boolean isMatchHasPack(String packName) {
		boolean result = false;
		// Works on a copy of both lists joined together.
		List<Object> listed = new ArrayList<Object>(mTempAppList);
		listed.addAll(mTempRecommandList);
		for (int i = 0; i < listed.size(); i++) {
			AppInfoData data = (AppInfoData) listed.get(i);
			if (data != null) {
				if (packName.equals(data.appPackage)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Packages shown under the suggested header when installed.
	 */
	private String[] mRrecommandApp = new String[] {
			"com.android.settings", "com.whatsapp", "com.android.mms", "com.tencent.mm",
			"com.facebook.katana", "com.facebook.orca", "jp.naver.line.android", "com.kakao.talk",
			"com.twitter.android", "com.instagram.android", "com.tencent.mobileqqi", "com.tencent.mobileqq",
			"com.sina.weibotab", "com.duowan.mobile", "com.android.messaging", "com.skype.rover",
			"com.immomo.momo", "com.sonyericsson.conversations", "com.google.android.talk",
			"com.p1.mobile.putong", "com.jiayuan", "net.iaround",
			"com.eg.android.AlipayGphone", "com.paypal.android.p2pmobile", "hk.alipay.wallet",
			"com.google.android.apps.walletnfcrel", "com.unionpay", "com.samsung.android.spay",
			"com.octopuscards.nfc_reader", "com.google.android.gm", "com.skype.m2",
			"com.verizon.messaging.vzmsgs", "com.miui.gallery", "com.google.android.apps.photos","com.snapchat.android",
			"com.facebook.lite", "com.facebook.mlite"
			};

	/**
	 * Builds a suggested row only when the package is listed in mRrecommandApp, picking its
	 * subtitle by category, and returns whether it did.
	 */
	private boolean isMatchRecommand(String packageName, String appName, Bitmap bit) {
		boolean isMatch = false;
		for (String packName : mRrecommandApp) {
			if (packageName.equals(packName)) {
				AppInfoData data = new AppInfoData();
				data.appName = appName;
				data.appPackage = packageName;
				data.appIcon = bit;
				// Each category loop sets the subtitle on a match; since the category lists do not
				// overlap, at most one of them applies. For example, com.android.settings gets the
				// security subtitle.
				boolean tipsMatch = false;
				for (String temPack : mMmsApp) {
					if (packageName.equals(temPack)) {
						data.tips = mRes.getString(R.string.protect_mms_info);
						tipsMatch = true;
						break;
					}
				}

				for (String temPack : mPayApp) {
					if (packageName.equals(temPack)) {
						data.tips = mRes.getString(R.string.protect_pay_info);
						tipsMatch = true;
						break;
					}
				}

				for (String temPack : mSecurityApp) {
					if (packageName.equals(temPack)) {
						data.tips = mRes.getString(R.string.protect_security_info);
						tipsMatch = true;
						break;
					}
				}

				// A suggested app outside every category gets the generic protect subtitle.
				if (!tipsMatch) {
					data.tips = mRes.getString(R.string.protect_app_info);
				}

				// Added here, so the caller must not add it to the general list as well.
				mTempRecommandList.add(data);

				isMatch = true;

			}
		}

		return isMatch;
	}

	/**
	 * Built when the fragment is created, so messages are handled on that thread's looper, where
	 * views may be touched.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
				// What 1 does: hides the progress layout and shows the list once loading ends.
				case 1:
					mProgressWheelLayout.setVisibility(View.GONE);
					mListLayout.setVisibility(View.VISIBLE);

					String headerText;
					// The suggested header is added only when at least one suggested app is
					// installed; the general header is always added, even with no general apps.
					if (mTempRecommandList != null && mTempRecommandList.size() > 0) {
						headerText = mRes.getString(R.string.update_my_recommand);
						mList.add(headerText);
						mList.addAll(mTempRecommandList);
					}
					headerText = mRes.getString(R.string.update_pwd_base);
					mList.add(headerText);

					mList.addAll(mTempAppList);

					mBaseListView.setBaseCondition(mList);
					mBaseListView.notifyDataSetChanged();
					break;
				// What 2 does: shows the current search results.
				case 2:
					mBaseListView.setBaseCondition(mSearchList);
					mBaseListView.notifyDataSetChanged();
					break;
				// What 3 does: restores the full list when the search text is cleared.
				case 3:
					mBaseListView.setBaseCondition(mList);
					mBaseListView.notifyDataSetChanged();
					break;
			}
			// Returning false means the message was not fully consumed here, so the Handler may
			// still pass it to handleMessage.
			return false;
		}
	});

	/**
	 * Removes the first entry with a matching package name from mLockList only; the database is
	 * not touched here.
	 */
	void removePackage(PackageTable packageTable) {
		for (int i = 0; i < mLockList.size(); i++) {
			PackageTable data = mLockList.get(i);
			if (data.getPackagename().equals(packageTable.getPackagename())) {
				mLockList.remove(data);
				break;
			}
		}
		// The refresh rebinds visible rows, and since isLock is recomputed on bind, the removed
		// app's icon shows unlocked.
		mBaseListView.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An empty query restores the full list, and otherwise a case-insensitive substring match is
	 * done on app names.
	 */
	private void searchFill(String para) {
		if (!TextUtils.isEmpty(para)) {
			mSearchList.clear();
			for (Object obj : mList) {
				if (obj instanceof AppInfoData) {
					AppInfoData model = (AppInfoData) obj;
					// For example, the query MA lowers to ma, which matches Camera and Mail but
					// not Clock; section titles are skipped.
					if (model.appName.toLowerCase().contains(para.toLowerCase())) {
						mSearchList.add(model);
					}
				}
			}
			// The list change goes through the handler, not straight to the view.
			mHandler.sendEmptyMessage(2);
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}

}
