/*
 * Shows three camouflage choices (none, mask, exception) and marks the one stored in preferences.
 * onResume reloads the stored type and redraws the check marks, so a choice made on MaskActivity
 * or ExceptionActivity shows up when the user comes back. Choosing none is saved here and the lock
 * service is started again through LockUtil. Choosing mask or exception saves nothing here and
 * only opens that option's own screen.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.PreferenceUitl;

public class MaskSelectActivity extends BaseActivity {

    private View noneLayout;
    private View noneChoice;
    private View maskLayout;
    private View maskChoice;
    private View exceptionLayout;
    private View exceptionChoice;
    /**
     * Loaded from preferences in every onResume; until then it holds Java's default 0.
     */
    private int camouflageType;

    /**
     * Assigned in init, and onResume reads it, so init has to run in onCreate before the first
     * resume.
     */
    private PreferenceUitl mPreferenceUitl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_select);
        // The order matters: initButton attaches listeners to the views that initView looks up.
        init();
        initView();
        initButton();
    }

    private void init() {
        mPreferenceUitl = PreferenceUitl.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.senior_mask_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
    }

    private void initView() {
        noneLayout = findViewById(R.id.senior_none);
        noneChoice = findViewById(R.id.senior_none_choice);

        maskLayout = findViewById(R.id.senior_mask);
        maskChoice = findViewById(R.id.senior_mask_choice);

        exceptionLayout = findViewById(R.id.senior_exception);
        exceptionChoice = findViewById(R.id.senior_exception_choice);
    }

    private void initButton() {

        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the option that is already chosen does nothing, so the save and the
                // service restart happen only on a real change.
                if (camouflageType != Constant.CF_NONE) {
                    camouflageType = Constant.CF_NONE;
                    // The new type is saved and the check marks are redrawn before
                    // LockUtil.StartLockService runs.
                    mPreferenceUitl.saveInt(Constant.camouflageType(), camouflageType);
                    setCFChoice();
                    LockUtil.StartLockService(mActivity);
                }
            }
        });
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask type is not saved here; MaskActivity is opened, and the stored value is
                // read again in onResume when this screen returns.
                if (camouflageType != Constant.CF_MASK) {
                    Intent intent = new Intent(mActivity, MaskActivity.class);
                    LockUtil.setExcludeFromRecents(intent);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                }
            }
        });

        exceptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the mask option: ExceptionActivity is opened, and the type shown here
                // changes only if that screen stores it.
                if (camouflageType != Constant.CF_EXCEPTION) {
                    Intent intent = new Intent(mActivity, ExceptionActivity.class);
                    LockUtil.setExcludeFromRecents(intent);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // CF_NONE is the fallback, so a type that was never saved shows "none" as chosen.
        camouflageType = mPreferenceUitl.getInt(Constant.camouflageType(), Constant.CF_NONE);
        setCFChoice();
    }

    /**
     * Hides all three marks through setCFView, then shows the one that matches camouflageType; a
     * value that matches none of the three cases leaves every mark hidden.
     */
    private void setCFChoice() {
        setCFView();
        switch (camouflageType) {
            case Constant.CF_NONE:
                noneChoice.setVisibility(View.VISIBLE);
                break;
            case Constant.CF_EXCEPTION:
                exceptionChoice.setVisibility(View.VISIBLE);
                break;
            case Constant.CF_MASK:
                maskChoice.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setCFView() {
        // INVISIBLE rather than GONE keeps each mark's space in the layout, so the rows do not
        // shift when the choice changes.
        noneChoice.setVisibility(View.INVISIBLE);
        maskChoice.setVisibility(View.INVISIBLE);
        exceptionChoice.setVisibility(View.INVISIBLE);
    }
}
