/*
 * Hosts the main three-tab screen, where a ViewPager backed by LockFragmentPagerAdapter shows
 * three fragments and three tab TextViews plus a sliding indicator line follow the selected page.
 * onCreate runs init, which sets up the pager and its listener, and then initView, which assigns
 * and wires the tab TextViews that the listener recolours. init also binds AppLockService through
 * the application context. The resulting ILockService proxy lets addPackageName and
 * removePackageName forward requests while connected, and onDestroy unbinds it. Back-key exit, the
 * options menu and two one-off dialogs, each gated on usage access, are handled here too.
 */
package com.bradarix.privacy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.OpUtils;
import com.bradarix.utils.ToastUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class LockMainActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;

    /**
     * Indicator line under the tabs; init sizes it to one tab width, and it is slid horizontally
     * with translationX as pages scroll.
     */
    private View mLineView;

    /**
     * Width of one tab slot in pixels, the display width divided by 3 with integer division; a
     * 1080 px display gives 360.
     */
    private int mLineWith;

    private TextView mTabText1;

    private TextView mTabText2;

    private TextView mTabText3;

    /**
     * Time of the last back press that showed the exit toast; it is 0 until the first press, so
     * the first press always shows the toast.
     */
    private long mCurrentTimeMillis;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so every caller
     * checks it before use.
     */
    private ILockService mILockService;
    /**
     * Callback given to bindService; it turns the raw binder into the ILockService interface.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mILockService = ILockService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName name) {
            mILockService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_main);
        setStatusBarCompat(R.color.first_set_status_bar);
        init();
        initView();
    }


    /**
     * Binds through the application context, not this activity, so onDestroy must unbind with that
     * same context and this same connection object.
     */
    private void bindAppService() {
        Intent intent = new Intent(mContext, AppLockService.class);
        LockApplication.applicationContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private void init() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mLineView = findViewById(R.id.line);
        // Each of the three tabs takes a third of the display width; the line is resized to match,
        // and requestLayout applies the new width.
        mLineWith = getWindowManager().getDefaultDisplay().getWidth() / 3;
        mLineView.getLayoutParams().width = mLineWith;
        mLineView.requestLayout();

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        LockFragmentPagerAdapter adapter = new LockFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard so it does not stay open from the page being left.
                hideInput();
                // Highlights the selected page's tab with tab_text_p and dims the other two with
                // tab_text_n; positions outside 0 to 2 change nothing.
                switch (position) {
                    case 0:
                        mTabText1.setTextColor(mRes.getColor(R.color.tab_text_p));
                        mTabText2.setTextColor(mRes.getColor(R.color.tab_text_n));
                        mTabText3.setTextColor(mRes.getColor(R.color.tab_text_n));
                        break;
                    case 1:
                        mTabText1.setTextColor(mRes.getColor(R.color.tab_text_n));
                        mTabText2.setTextColor(mRes.getColor(R.color.tab_text_p));
                        mTabText3.setTextColor(mRes.getColor(R.color.tab_text_n));
                        break;
                    case 2:
                        mTabText1.setTextColor(mRes.getColor(R.color.tab_text_n));
                        mTabText2.setTextColor(mRes.getColor(R.color.tab_text_n));
                        mTabText3.setTextColor(mRes.getColor(R.color.tab_text_p));
                        break;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Move the tab indicator line along with the page scroll
                float x = mLineWith * position + positionOffsetPixels / 3;
				// A duration of 0 moves the line at once, so it tracks the finger. With mLineWith
				// 360, position 0 and an offset of 540 px, x = 0 + 540 / 3 = 180, which is halfway
				// across the first tab.
				ViewPropertyAnimator.animate(mLineView).translationX(x).setDuration(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        // The service binding, the rating prompt and the get-start dialog run on every onCreate,
        // after the pager is ready.
        bindAppService();
        showRateForUser();
        showGetStartDia();
    }

    private void initView() {
        mTabText1 = (TextView) findViewById(R.id.tab1_btn);
        mTabText2 = (TextView) findViewById(R.id.tab2_btn);
        mTabText3 = (TextView) findViewById(R.id.tab3_btn);
        mTabText1.setOnClickListener(this);
        mTabText2.setOnClickListener(this);
        mTabText3.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each tab maps to its page index; when the page actually changes, setCurrentItem leads to
        // onPageSelected, which recolours the tabs.
        hideInput();
        switch (v.getId()) {
            case R.id.tab1_btn:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab2_btn:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tab3_btn:
                mViewPager.setCurrentItem(2);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches return true and consume the key, so default back handling never finishes
        // the activity; leaving goes through LockApplication.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 1.5 seconds exits the app
            if (System.currentTimeMillis() - mCurrentTimeMillis > 1500) {
                ToastUtil.makeText(mContext, R.string.exit_lock_app);
                mCurrentTimeMillis = System.currentTimeMillis();
            } else {
                LockApplication.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lock_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each menu id is tested on its own, and the event is always passed on to the superclass
        // afterwards. The About and Theme screens are started excluded from recents and with a
        // left slide transition.
        if (menuItem.getItemId() == R.id.menu_help) {
            OpUtils.toUserPermission(this);
        }
        if (menuItem.getItemId() == R.id.menu_about) {
            Intent mIntent = new Intent(mContext, AboutActivity.class);
            LockUtil.setExcludeFromRecents(mIntent);
            mContext.startActivity(mIntent);
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
        }

        if (menuItem.getItemId() == R.id.menu_share) {
            LockUtil.shareText(mContext, "", mActivity.getString(R.string.menu_share_content));
        }

        if (menuItem.getItemId() == R.id.menu_them) {
            Intent mIntent = new Intent(mContext, ThemeActivity.class);
            LockUtil.setExcludeFromRecents(mIntent);
            mContext.startActivity(mIntent);
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
        }
		if (menuItem.getItemId() == R.id.menu_rate) {
			fiveStarRate(mActivity);
		}
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes bindAppService using the same context. The catch absorbs the exception that
        // unbindService throws when the connection is not registered.
        try {
            if (mServiceConnection != null) {
                LockApplication.applicationContext.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts launches made while usage access is granted, stored under "logintime". The first such
     * launch reads 0 and saves 1. The second reads 1, shows the rating dialog and saves 2. Later
     * launches keep counting without prompting.
     */
    private void showRateForUser() {
        if (OpUtils.isUsageAccess()) {
            int login = mPreferenceUitl.getInt("logintime", 0);
            if (login == 1) {
                fiveStarRate(mActivity);
            }
            login++;
            mPreferenceUitl.saveInt("logintime", login);
        }
    }


    public void showAppNeedPermissionDialog() {
        // On API levels below Lollipop the method does nothing.
        boolean android_L = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (android_L) {
            OpUtils.toUserPermission(this);
        }
    }
	
	

    /**
     * Shown only while usage access is missing and the "showGetStartDia" flag is still true. The
     * dialog is not cancelable, and only its get-start button clears the flag and closes it, so it
     * returns on each onCreate until that button is pressed.
     */
    private void showGetStartDia() {
        if (OpUtils.isUsageAccess()) {
            return;
        }
        if (mPreferenceUitl.getBoolean("showGetStartDia", true)) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(R.string.tips_text).setView(R.layout.dialog_app_getstart);
            mBuilder.setCancelable(false);
            final AlertDialog dialog = mBuilder.create();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
            // Does not show the dialog once the activity is finishing, because showing a dialog on
            // a finishing activity can fail with a bad window token.
            if (mActivity.isFinishing()) {
                return;
            }
            // The custom view from setView is inflated only when the dialog is shown, so the
            // findViewById lookups below must come after show().
            dialog.show();
            Button getstart_btn = (Button) dialog.findViewById(R.id.btn_app_getstart);
            if (getstart_btn != null) {
                getstart_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPreferenceUitl.saveBoolean("showGetStartDia", false);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            TextView privacy_policy = (TextView) dialog.findViewById(R.id.privacy_policy);
            if (privacy_policy != null) {
                privacy_policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LockUtil.toPrivacyPolicy(mActivity);
                    }
                });
                TextPaint paint = privacy_policy.getPaint();
                // setFlags replaces every paint flag, so anti-aliasing has to be turned back on in
                // the next line.
                paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                paint.setAntiAlias(true);
                privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }


    public void removePackageName(String packageName) {
        try {
            // While the service is not connected, the request is dropped without notice, and a
            // RemoteException is only logged.
            if (mILockService != null) {
                mILockService.removePackageName(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addPackageName(String packageName) {
        try {
            // Same contract as removePackageName: it does nothing while disconnected, and remote
            // failures are only logged.
            if (mILockService != null) {
                mILockService.addPackageName(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            // peekDecorView returns null if the decor view does not exist yet, and then no hide is
            // attempted.
            View v = getWindow().peekDecorView();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }


    /**
     * Gives the three fragments by position, 0 FragmentLock, 1 FragmentSenior and 2 FragmentSetup,
     * and the count stays fixed at 3 to match the three tabs and the indicator math.
     */
    private static class LockFragmentPagerAdapter extends FragmentPagerAdapter {
        LockFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new FragmentLock();
            } else if (position == 1) {
                return new FragmentSenior();
            } else if (position == 2) {
                return new FragmentSetup();

            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every item as changed, so the ViewPager asks the adapter again
            // whenever notifyDataSetChanged is called.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }


}
