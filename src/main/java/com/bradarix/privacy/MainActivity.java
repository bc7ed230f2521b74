/*
 * Routes each launch without any UI of its own: if the isSetLock preference is false or missing it
 * opens first-time pattern setup, otherwise it opens the unlock screen excluded from recents, and
 * then it finishes so it does not stay on the back stack.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.bradarix.privacy.util.Constant;
import com.bradarix.privacy.util.LockUtil;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent;
        boolean isSetLock = mPreferenceUitl.getBoolean(Constant.isSetLock(), false);
        if (!isSetLock) {
            mIntent = new Intent(mContext, FirstSetPatternActivity.class);
        } else {
            mIntent = new Intent(mContext, AppUnLockActivity.class);
            LockUtil.setExcludeFromRecents(mIntent);
        }
        startActivity(mIntent);
        finish();
    }
}
