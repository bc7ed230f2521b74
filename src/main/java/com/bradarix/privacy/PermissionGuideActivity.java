/*
 * Shows a short guide for granting a permission and closes itself two seconds after it is created.
 * An int extra picks which of two hint texts is shown.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class PermissionGuideActivity extends BaseActivity {

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        // After 2000 ms the activity finishes unless it is already finishing, for example because
        // the user left it first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        }, 2000L);
        TextView textView = (TextView) findViewById(R.id.permission_guide_text);
        // A missing extra or 0 shows the usage-access text; any other value shows the service
        // text.
        int extra = getIntent().getIntExtra("PermissionGuideType", 0);
        if (extra == 0) {
            textView.setText(R.string.permission_guide_usgaccess);
        } else {
            textView.setText(R.string.permission_guide_service);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports to LockApplication through exitActivity that this activity is being destroyed.
        LockApplication.getInstance().exitActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the closing animation.
        overridePendingTransition(0, 0);
    }

}
