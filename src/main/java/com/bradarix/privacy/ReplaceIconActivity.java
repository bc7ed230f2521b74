/*
 * Lets the user pick one of four launcher icons. Each icon is an activity component named after
 * the package name plus a suffix from ICON. The current choice is found by checking which
 * component is not disabled, and onResume highlights it. A click disables all four components,
 * enables the chosen one, kills the background processes of the home-screen apps, posts an
 * EventSetIconBean on EventBus and stores the choice in preferences. ICON, ICON_TEXT, BtIcoms and
 * IngIcoms all use the same indices.
 */
package com.bradarix.privacy;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.bean.EventSetIconBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

//伪装图标
public class ReplaceIconActivity extends BaseActivity {

    public String TAG = getClass().getSimpleName();

    private PackageManager mPkgManager;

    /**
     * The index of the selected icon, set in init from getIndex and changed on each new choice; it
     * is static, so every instance shares it.
     */
    private static int icom;

    public String mPkgName;

    /**
     * BtIcoms holds the clickable layouts and IngIcoms the check marks; both are sized from ICON
     * and filled in initView.
     */
    private View[] BtIcoms;
    private View[] IngIcoms;

    /**
     * Suffixes added to the package name to form component names; index 0 is the fallback when
     * getIndex finds no component in use.
     */
    public static final String[] ICON = new String[]{
            ".NoneActivity",
            ".WeatherActivity",
            ".EmailActivity",
            ".FileActivity",
    };

    /**
     * ICON_TEXT[i] is the label for ICON[i], so both arrays must keep the same length and order.
     */
    public static final int[] ICON_TEXT = new int[]{
            R.string.replace_icon_1,
            R.string.replace_icon_2,
            R.string.replace_icon_3,
            R.string.replace_icon_4,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_icon);
        init();
        initView();
        initTitle();
        initButton();
    }

    private void init() {
        mPkgManager = getPackageManager();
        mPkgName = getPackageName();
        BtIcoms = new View[ICON.length];
        IngIcoms = new View[ICON.length];
        // icom is found before any view exists; setIcomBtn in onResume is what shows it.
        icom = getIndex();
    }

    /**
     * Returns the first index whose component is not explicitly disabled; a component still at its
     * manifest default counts as in use, because getComponentEnabledSetting then returns the
     * default state. For example, with ".NoneActivity" disabled and ".WeatherActivity" enabled, it
     * returns 1; if all four are disabled, it returns 0.
     */
    private int getIndex() {
        for (int i = 0; i < ICON.length; i++) {
            ComponentName aliasName = new ComponentName(mContext, mPkgName + ICON[i]);
            if (mPkgManager.getComponentEnabledSetting(aliasName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return i;
            }
        }
        return 0;
    }

    private void initView() {
        // The order here has to match ICON: 0 default, 1 weather, 2 email, 3 file.
        BtIcoms[0] = findViewById(R.id.icon_default_layout);
        IngIcoms[0] = findViewById(R.id.icon_default_chose);

        BtIcoms[1] = findViewById(R.id.icon_weather_layout);
        IngIcoms[1] = findViewById(R.id.icon_weather_chose);

        BtIcoms[2] = findViewById(R.id.icon_email_layout);
        IngIcoms[2] = findViewById(R.id.icon_email_chose);

        BtIcoms[3] = findViewById(R.id.icon_file_layout);
        IngIcoms[3] = findViewById(R.id.icon_file_chose);
    }

    private void initButton() {
        for (int i = 0; i < BtIcoms.length; i++) {
            // Each listener keeps its own index, which onClick compares with icom.
            BtIcoms[i].setOnClickListener(new MyClickListener(i));
        }
    }

    private void initTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_replace_icon);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
    }

    private void setIcomBtn() {
        for (int i = 0; i < BtIcoms.length; i++) {
            // Resets every button to a flat fixed color with its mark hidden, then highlights only
            // the icom entry.
            BtIcoms[i].setBackgroundColor(0xFF2E3740);
            IngIcoms[i].setVisibility(View.INVISIBLE);
        }
        BtIcoms[icom].setBackgroundResource(R.drawable.replace_icon_bg_rect);
        IngIcoms[icom].setVisibility(View.VISIBLE);
    }

    /**
     * Updates icom and the buttons, disables all four components through displayIcon, then enables
     * the chosen one. Because it is enabled last, only that component is left enabled.
     * DONT_KILL_APP keeps this app running while the components change.
     */
    private void replaceIcom(int index) {
        icom = index;
        setIcomBtn();
        displayIcon();
        mPkgManager.setComponentEnabledSetting(
                new ComponentName(mContext, mPkgName + ReplaceIconActivity.ICON[index]),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        repairIconNotSee();
    }

    /**
     * Disables every ICON component, including the one about to be chosen; replaceIcom enables
     * that one again afterwards.
     */
    private void displayIcon() {
        for (String icon : ICON) {
            mPkgManager.setComponentEnabledSetting(
                    new ComponentName(mContext, mPkgName + icon),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            animFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIcomBtn();
    }

    /**
     * Looks up all activities that handle the home intent and kills the background processes of
     * each one's package. When Build.VERSION.SDK, parsed as an int, is below FROYO, it calls
     * restartPackage on the first package found and stops.
     */
    private void repairIconNotSee() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> list = mPkgManager.queryIntentActivities(intent, 0);
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ResolveInfo info : list) {
            if (info.activityInfo == null) {
                continue;
            }
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                am.restartPackage(info.activityInfo.packageName);
                break;
            } else {
                am.killBackgroundProcesses(info.activityInfo.packageName);
            }

        }
    }

    private class MyClickListener implements View.OnClickListener {

        private MyClickListener(int index) {
            this.index = index;
        }

        private int index;

        @Override
        public void onClick(View v) {
            // Tapping the icon that is already chosen does nothing.
            if (icom != index) {
                replaceIcom(index);
                EventSetIconBean bean = new EventSetIconBean();
                // The chosen icon's label is posted to EventBus subscribers and saved under
                // "UpIconTipsText", and the "isSetUpIcon" flag is set to true.
                bean.text = mRes.getString(ReplaceIconActivity.ICON_TEXT[index]);
                EventBus.getDefault().post(bean);
                mPreferenceUitl.saveBoolean("isSetUpIcon", true);
                mPreferenceUitl.saveString("UpIconTipsText", mRes.getString(ReplaceIconActivity.ICON_TEXT[index]));
            }
        }
    }

}
