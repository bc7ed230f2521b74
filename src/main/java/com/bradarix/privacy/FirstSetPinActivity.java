/*
 * Walks the user through choosing a PIN and then typing it again to confirm it. Both LockPinView
 * instances pass each entry to onCipherProcessing, which uses mPinType to decide the step. On the
 * first step the entry is kept in mPassWord and an animation swaps to the second layout. On the
 * second step, a matching entry stores the lock type and PIN in preferences, marks the lock as
 * set, starts AppLockService and opens SecurityActivity. init() must run before initView(),
 * because initView attaches listeners to the animations that init loads.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.OsUtils;
import com.bradarix.privacy.view.LockPinView;
import com.bradarix.utils.MLog;

public class FirstSetPinActivity extends BaseActivity{

    private String TAG = "FirstSetPinActivity";

    private TextView setPdTitleTips;

    /* 主layout*/
    private RelativeLayout mFristLayout, mSecondLayout;

    private Animation layout_anim_in;
    private Animation layout_anim_out;

    /**
     * Step markers for mPinType, which starts at PIN_FIRST and only ever moves to PIN_SECOND; it
     * is never reset, so after a mismatch the user stays on the confirm step.
     */
    public static int PIN_FIRST = 1;
    public static int PIN_SECOND = 2;
    private int mPinType = PIN_FIRST;
    /**
     * First entry, held in memory only; it reaches preferences only after the second entry matches
     * it.
     */
    private String mPassWord;

    private LockPinView mPinLock1;
    private LockPinView mPinLock2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_set_pin_password);
        setStatusBarCompat(R.color.first_set_status_bar);
        init();
        initView();

    }

    /**
     * Loads the layout animations that initView later attaches listeners to, so it has to run
     * first.
     */
    private void init() {
        layout_anim_out = AnimationUtils.loadAnimation(this, R.anim.layout_anim_out);
        layout_anim_in  = AnimationUtils.loadAnimation(this, R.anim.layout_anim_in);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_pin_patter, menu);
        MenuItem changePassword = menu.findItem(R.id.menu_change_pwd);
        changePassword.setTitle(R.string.change_patter_pwd);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Switching to pattern setup finishes this activity, so Back does not return to a half-set
        // PIN.
        if(R.id.menu_change_pwd == id) {
            Intent intent = new Intent(mContext, FirstSetPatternActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {

        mFristLayout = findViewById(R.id.set_first_pwd_layout);
        mSecondLayout = findViewById(R.id.set_second_pwd_layout);
        // The confirm layout stays hidden until a first PIN has been entered.
        mSecondLayout.setVisibility(View.GONE);
        setPdTitleTips = findViewById(R.id.set_pwd_tip);
        setPdTitleTips.setText(R.string.draw_set_pin_password);

        initPinPwdFirstView();
        initPinPwdSecondView();

        layout_anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first layout is hidden only when its slide-out ends, so it stays visible
                // while it animates away.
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
                // Only after the confirm layout has slid in does the tip change to the confirm
                // prompt.
                mSecondLayout.setVisibility(View.VISIBLE);
                setPdTitleTips.setText(R.string.make_sure_pin_password);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void initPinPwdFirstView() {

        View view = findViewById(R.id.set_first_pwd_layout);
        // Its processOther restores the normal tip colour and first-step text, undoing an error
        // tip's red colour.
        mPinLock1 = new LockPinView(mContext, view) {
            @Override
            public void operationGetPassword(String pd) {
                onCipherProcessing(pd);
            }

            @Override
            public void processOther() {
                setPdTitleTips.setTextColor(mRes.getColor(R.color.draw_normal_text));
                setPdTitleTips.setText(R.string.draw_set_pin_password);
            }
        };

    }

    private void initPinPwdSecondView() {

        View view = findViewById(R.id.set_second_pwd_layout);
        // Same wiring as the first view, except that processOther restores the confirm-step text
        // instead.
        mPinLock2 = new LockPinView(mContext, view) {
            @Override
            public void operationGetPassword(String pd) {
                onCipherProcessing(pd);

            }

            @Override
            public void processOther() {
                setPdTitleTips.setTextColor(mRes.getColor(R.color.draw_normal_text));
                setPdTitleTips.setText(R.string.make_sure_pin_password);
            }
        };

    }

    protected void onCipherProcessing(String pwd) {
        MLog.i(TAG, "pwd entered");
        if (mPinType == PIN_FIRST) {
            mPassWord = pwd;
            // The confirm layout is made visible before its slide-in starts, so the animation is
            // seen as it plays.
            mSecondLayout.setVisibility(View.VISIBLE);
            mSecondLayout.startAnimation(layout_anim_in);
            mFristLayout.startAnimation(layout_anim_out);

            mPinType = PIN_SECOND;
        } else if (mPinType == PIN_SECOND) {
            // Example: first entry "1234", second "1243" takes the else branch and shows a red,
            // shaking tip; mPassWord stays "1234", so the next entry is compared with it again.
            if (pwd.equals(mPassWord)) {
                mPinLock2.setResetState(true);

                // The lock type and the PIN are written first, and the is-set flag after them.
                mPreferenceUitl.saveInt(Constant.setPwdType(), Constant.PIN);
                mPreferenceUitl.saveString(Constant.getPinPwd(), mPassWord);

                setPdTitleTips.setTextColor(mRes.getColor(R.color.draw_normal_text));
                setPdTitleTips.setText(R.string.set_success_password);
                mPreferenceUitl.saveBoolean(Constant.isSetLock(), true);

                // The service is started only after all three preference writes.
                OsUtils.startService(mContext,new Intent(mContext, AppLockService.class));
                toProtectActivity();

            } else {
                setPdTitleTips.setTextColor(mRes.getColor(R.color.password_error_tip));
                setPdTitleTips.setText(R.string.need_match_pin);
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
                setPdTitleTips.startAnimation(shake);
            }
        }
    }

    private void toProtectActivity() {
        Intent intent = new Intent(mContext, SecurityActivity.class);
        LockUtil.setExcludeFromRecents(intent);
        startActivity(intent);
        finish();
        // Called right after finish() so the slide-left transition applies to this exit.
        overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
    }

}
