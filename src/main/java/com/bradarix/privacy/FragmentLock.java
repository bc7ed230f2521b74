/*
 * Hosts two tabs, all apps and locked apps, by swapping the matching child fragment into
 * R.id.container. It links the two children through AppLockListener. A package locked in the
 * all-apps list is added to the locked list, and one unlocked in the locked list is removed from
 * the all-apps list. The root view and both children are built once and kept, and pause and resume
 * are passed on only to the child being shown.
 */
package com.bradarix.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bradarix.privacy.db.PackageTable;

public class FragmentLock extends Fragment implements View.OnClickListener {

    private View mView;

    private Context mContext;

    private FragmentAllApps mFragmentAllApps;
    private FragmentLockApps mFragmentLockApps;
    private Fragment mContent;

    private FragmentManager mFragmentManager;
    private TextView mTabAllApps, mTabLockApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and init run only on the first call; later calls return the same
        // view, children and listeners.
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_fragment_lock, null);
            onCreateView();
        }

        ViewGroup parent = (ViewGroup) mView.getParent();

        // The kept view may still be attached to a parent from the previous call, and a view can
        // have only one parent, so it is detached first.
        if (null != parent) {
            parent.removeView(mView);
        }

        return mView;
    }

    private void onCreateView() {
        init();
    }

    private void init() {
        mTabAllApps = (TextView) mView.findViewById(R.id.tab_all_apps_btn);
        mTabAllApps.setOnClickListener(this);
        mTabLockApps = (TextView) mView.findViewById(R.id.tab_lock_apps_btn);
        mTabLockApps.setOnClickListener(this);
        // mContext must be set before switchContent, which reads tab colours through it.
        mContext = getActivity();
        mFragmentAllApps = new FragmentAllApps();
        mFragmentLockApps = new FragmentLockApps();
        mFragmentManager = getChildFragmentManager();
        switchContent(mFragmentAllApps);
        // Lock and unlock events from the all-apps list are forwarded to the locked list so both
        // stay in sync.
        mFragmentAllApps.setListener(new AppLockListener() {

            @Override
            public void addPackage(PackageTable packageTable) {
                mFragmentLockApps.addPackage(packageTable);
            }

            @Override
            public void removePackage(PackageTable packageTable) {
                mFragmentLockApps.removePackage(packageTable);
            }
        });
        // addPackage is left empty, so only removals made in the locked list travel back to the
        // all-apps list.
        mFragmentLockApps.setListener(new AppLockListener() {
            @Override
            public void addPackage(PackageTable packageTable) {

            }

            @Override
            public void removePackage(PackageTable packageTable) {
                mFragmentAllApps.removePackage(packageTable);
            }

        });
    }

    private void switchContent(Fragment fragment) {
        mContent = fragment;
        // commitAllowingStateLoss lets the swap commit even after the state has been saved,
        // accepting that the change may not survive a restore.
        mFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        // The shown tab gets the "p" background and text colours and the other tab the "n" ones.
        if (fragment instanceof FragmentAllApps) {
            mTabAllApps.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_bg_p_color));
            mTabAllApps.setTextColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_text_p));
            mTabLockApps.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_bg_n_color));
            mTabLockApps.setTextColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_text_n));
        } else {
            mTabAllApps.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_bg_n_color));
            mTabAllApps.setTextColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_text_n));
            mTabLockApps.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_bg_p_color));
            mTabLockApps.setTextColor(mContext.getResources()
                    .getColor(R.color.applock_tab_bottom_text_p));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the fragment being shown gets the forwarded pause; the hidden one is not told.
        if (mContent != null)
            mContent.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContent != null)
            mContent.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_all_apps_btn:
                // Tapping the tab already shown does nothing, so the fragment is not replaced with
                // itself.
                if (!(mContent instanceof FragmentAllApps)) {
                    switchContent(mFragmentAllApps);
                }
                break;
            case R.id.tab_lock_apps_btn:
                if (!(mContent instanceof FragmentLockApps)) {
                    switchContent(mFragmentLockApps);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback each child uses to tell FragmentLock that a package was locked or unlocked.
     */
    public interface AppLockListener {
        void addPackage(PackageTable packageTable);

        void removePackage(PackageTable packageTable);
    }

}
