/*
 * Sets a password-protection question and answer and stores both in preferences. A boolean intent
 * extra, keyed by TAG, picks between two modes. In settings mode the stored values are filled in,
 * the toolbar gets a title and a back arrow, and saving or going back just closes the screen.
 * Otherwise the toolbar shows a skip menu item, and both saving and a confirmed skip open
 * LockMainActivity and finish this screen.
 */
package com.bradarix.privacy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.ToastUtil;

//密码保护问题
public class SecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the intent extra key for mFromSetting, so callers must put the extra under the
     * key "SecurityActivity".
     */
    private final String TAG = "SecurityActivity";

    private EditText mPwdEditText;
    private EditText mPwdQueText;

    /**
     * True when the screen was opened from settings; it decides the toolbar, the menu, the back
     * key and where the screen goes after saving.
     */
    private boolean mFromSetting;

    private String mSecurityQues;
    private String mSecurityAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        setStatusBarCompat(R.color.first_set_status_bar);
        init();
        initView();
    }

    private void init() {
        mFromSetting = getIntent().getBooleanExtra(TAG, false);
        // Both stored values default to an empty string, so a fresh setup leaves the fields empty
        // even in settings mode.
        mSecurityQues = mPreferenceUitl.getString(Constant.protectPwdQue(), "");
        mSecurityAnswer = mPreferenceUitl.getString(Constant.protectPwdContent(), "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The skip item is inflated only outside settings mode; returning true still shows the
        // options menu, which is empty in settings mode.
        if (!mFromSetting) {
            getMenuInflater().inflate(R.menu.menu_security_no_set, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_security_no_set) {
            noSetSecurity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        Button okButton = (Button) findViewById(R.id.security_btn_svae);
        mPwdQueText = (EditText) findViewById(R.id.securit_question_edit);
        mPwdEditText = (EditText) findViewById(R.id.securit_answer_edit);
        okButton.setOnClickListener(this);
        if (mFromSetting) {
            if (!TextUtils.isEmpty(mSecurityQues)) {
                mPwdQueText.setText(mSecurityQues);
                // Moves the cursor to the end of the filled-in question.
                mPwdQueText.setSelection(mSecurityQues.length());
            }
            if (!TextUtils.isEmpty(mSecurityAnswer)) {
                mPwdEditText.setText(mSecurityAnswer);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Outside settings mode, the toolbar becomes the action bar with its title hidden, so only
        // the skip menu item shows.
        if (!mFromSetting) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else {
            toolbar.setTitle(R.string.security_setting_text);
            toolbar.setNavigationIcon(R.drawable.ic_arrow);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> animFinish());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.security_btn_svae) {
            // The question must not be empty. It is checked as typed, so spaces count as content.
            if (TextUtils.isEmpty(mPwdQueText.getEditableText().toString())) {
                ToastUtil.makeText(mContext, R.string.securit_must_set_question);
                return;
            }
            // The answer needs at least one non-space character. For example, "   " shows
            // security_must_content, "" shows securit_must_set_answer, and "abc" is saved.
            String content = mPwdEditText.getEditableText().toString();
            if (!TextUtils.isEmpty(content.trim())) {
                mPreferenceUitl.saveString(Constant.protectPwdQue(), mPwdQueText.getEditableText().toString());
                // The answer is stored as typed, without trimming.
                mPreferenceUitl.saveString(Constant.protectPwdContent(), content);
                ToastUtil.makeText(mContext, R.string.securit_set_success);
                setCompleteSecurity();
            } else {
                if (content.length() > 0) {
                    ToastUtil.makeText(mContext, R.string.security_must_content);
                } else {
                    ToastUtil.makeText(mContext, R.string.securit_must_set_answer);
                }
            }
        }
    }

    /**
     * In settings mode skipping just closes the screen; otherwise a confirm dialog is shown only
     * while the activity is alive and not finishing.
     */
    private void noSetSecurity() {
        if (mFromSetting) {
            animFinish();
        } else {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            showOKCancelDialog(this, R.string.tips_text, R.string.security_not_need_set_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button goes on to LockMainActivity; any other button just
                    // closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(mContext, LockMainActivity.class);
                        LockUtil.setExcludeFromRecents(intent);
                        mContext.startActivity(intent);
                        overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                        finish();
                        // Runs after finish is called, while the activity is still around, so the
                        // keyboard is hidden as the screen closes.
                        hideKeyBoard();
                    }
                }
            });
        }
    }

    /**
     * After a successful save: settings mode closes the screen; the setup flow goes on to
     * LockMainActivity, excluded from recents, and finishes this screen.
     */
    private void setCompleteSecurity() {
        if (mFromSetting) {
            animFinish();
        } else {
            Intent intent = new Intent(mContext, LockMainActivity.class);
            LockUtil.setExcludeFromRecents(intent);
            startActivity(intent);
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
            finish();
            hideKeyBoard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only in settings mode; during setup the default back handling
        // applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mFromSetting) {
            animFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getCurrentFocus returns null when no view has focus; the exception that follows is caught
     * and printed, so hiding the keyboard never stops the flow.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
