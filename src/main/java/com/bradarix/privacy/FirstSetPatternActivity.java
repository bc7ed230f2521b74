/*
 * Two-step pattern setup: the first drawing is kept in memory, and a second drawing must match it
 * exactly before anything is saved. Both PatternLockView listeners pass their drawn string to
 * onCipherProcessing, which uses mPatterType to decide whether the string is a new candidate or a
 * confirmation. The change between steps is animated, and the animation listeners hide the first
 * layout and retitle the screen once they end. On a match, the pattern, the lock type and the
 * lock-set flag go to preferences, AppLockService starts and SecurityActivity opens in place of
 * this screen.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.privacy.util.OsUtils;
import com.bradarix.utils.MLog;

import java.util.List;

/**
 * 设置图案锁
 */
public class FirstSetPatternActivity extends BaseActivity {
    public static int PATTER_FIRST = 1;
    public static int PATTER_SECOND = 2;

    private static final String TAG = "FirstSetPatternActivity";

    private RelativeLayout mFirstLayout;
    private RelativeLayout mSecondLayout;
    private TextView mSetPdTitleTips;
    private Animation mLayoutAnimOut;
    private Animation mLayoutAnimIn;

    private String mPassWord;
    /**
     * Moves from PATTER_FIRST to PATTER_SECOND once an accepted first pattern is stored, and never
     * goes back. A mismatch on confirmation keeps both the step and mPassWord, so the user retries
     * only the second drawing.
     */
    private int mPatterType = PATTER_FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_first_set_patter_password);
        this.setStatusBarCompat(R.color.first_set_status_bar);
        this.init();
        this.initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.menu_change_pin_patter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item switches to PIN setup and finishes this screen, so nothing entered here is
        // kept.
        if (id == R.id.menu_change_pwd) {
            startActivity(new Intent(mContext, FirstSetPinActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mLayoutAnimOut = AnimationUtils.loadAnimation(this, R.anim.layout_anim_out);
        mLayoutAnimIn = AnimationUtils.loadAnimation(this, R.anim.layout_anim_in);
        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        ActionBar ac = getSupportActionBar();
        if (ac != null) {
            ac.setDisplayShowTitleEnabled(false);
        }
    }

    private void initView() {
        mFirstLayout = (RelativeLayout) this.findViewById(R.id.set_first_pwd_layout);
        mSecondLayout = (RelativeLayout) this.findViewById(R.id.set_second_pwd_layout);
        // The confirmation area starts hidden and is revealed by onCipherProcessing when the
        // first pattern is accepted.
        mSecondLayout.setVisibility(View.GONE);
        mSetPdTitleTips = (TextView) this.findViewById(R.id.set_pwd_tip);
        mSetPdTitleTips.setText(R.string.draw_patter_password);
        this.initAnimation();
        this.initPatternFirstView();
        this.initPatternSecondView();
    }

    private void initAnimation() {
        mLayoutAnimOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Runs after the slide-out, so the first area disappears only once its animation has
            // ended.
            @Override
            public void onAnimationEnd(Animation animation) {
                mFirstLayout.setVisibility(View.GONE);
            }
        });

        mLayoutAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The title changes to the confirmation prompt only when the second area has finished
            // sliding in.
            @Override
            public void onAnimationEnd(Animation animation) {
                mSecondLayout.setVisibility(View.VISIBLE);
                mSetPdTitleTips.setText(R.string.make_sure_patter_password);
            }
        });
    }

    private void initPatternFirstView() {
        final PatternLockView patternLockView = (PatternLockView) findViewById(R.id.lock_pattern_view_first);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                MLog.d(TAG, "Pattern drawing started");
                // Starting a new drawing resets the tip to the normal colour and prompt, which
                // clears any error shown by the last attempt.
                mSetPdTitleTips.setTextColor(mRes.getColor(R.color.draw_normal_text));
                mSetPdTitleTips.setText(R.string.draw_patter_move_tips);

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                MLog.d(TAG, "Pattern progress");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                final String password = PatternLockUtils.patternToString(patternLockView, pattern);
                MLog.d(TAG, "Pattern complete");
                // Both views call the same check, which reads mPatterType rather than which view
                // fired; the result only picks the view's display mode.
                if (onCipherProcessing(password)) {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                } else {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }

            }

            @Override
            public void onCleared() {
                MLog.d(TAG, "Pattern has been cleared");
            }
        });
    }

    private void initPatternSecondView() {
        final PatternLockView patternLockView = (PatternLockView) findViewById(R.id.lock_pattern_view_second);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                MLog.d(TAG, "Pattern drawing started");
                mSetPdTitleTips.setTextColor(mRes.getColor(R.color.draw_normal_text));
                mSetPdTitleTips.setText(R.string.draw_patter_move_tips);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                MLog.d(TAG, "Pattern progress");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                final String password = PatternLockUtils.patternToString(patternLockView, pattern);
                MLog.d(TAG, "Pattern complete");
                if (onCipherProcessing(password)) {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                } else {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onCleared() {
                MLog.d(TAG, "Pattern has been cleared");

            }
        });
    }

    protected boolean onCipherProcessing(String password) {
        if (mPatterType == PATTER_FIRST) {
            // A string shorter than four characters gets an error tip and the step stays
            // PATTER_FIRST. For example, a three-character string fails and a four-character one
            // passes.
            if (password == null || password.length() < 4) {
                mSetPdTitleTips.setTextColor(mRes.getColor(R.color.password_error_tip));
                mSetPdTitleTips.setText(R.string.draw_less_four_point);
                return false;
            } else {
                mPassWord = password;
                // The second area is made visible before its slide-in starts so the animation can
                // be seen; the in-animation listener then sets it visible again and updates the
                // title.
                mSecondLayout.setVisibility(View.VISIBLE);
                mFirstLayout.startAnimation(mLayoutAnimOut);
                mSecondLayout.startAnimation(mLayoutAnimIn);
                mPatterType = PATTER_SECOND;
                return true;
            }
        } else if (mPatterType == PATTER_SECOND) {
            // The comparison is an exact string match against the first pattern. On failure the
            // tip shakes and shows the error colour, and mPassWord is kept for the next try.
            if (!password.equals(mPassWord)) {
                mSetPdTitleTips.setText(R.string.need_match_patter);
                mSetPdTitleTips.setTextColor(mRes.getColor(R.color.password_error_tip));
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.anim_shake);
                mSetPdTitleTips.startAnimation(shake);
                return false;
            } else {
                // The lock type, pattern string and isSetLock flag are all stored before
                // AppLockService starts, so the service is launched only after the settings are in
                // place.
                mPreferenceUitl.saveInt(Constant.setPwdType(), Constant.PATTER);
                mPreferenceUitl.saveString(Constant.getPatterPwd(), password);
                mSetPdTitleTips.setTextColor(mRes.getColor(R.color.draw_normal_text));
                mSetPdTitleTips.setText(R.string.set_success_password);
                mPreferenceUitl.saveBoolean(Constant.isSetLock(), true);
                OsUtils.startService(mContext, new Intent(mContext,
                                AppLockService.class));// 设置成功后开启监控服务
                this.toProtectActivity();
                return true;
            }
        }
        // Reached only if mPatterType is neither step, which nothing sets.
        return true;
    }

    private void toProtectActivity(){
        // SecurityActivity is kept out of the recent apps list, and this screen finishes so back
        // does not return to setup.
        Intent it = new Intent(mContext, SecurityActivity.class);
        LockUtil.setExcludeFromRecents(it);
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
    }
}
