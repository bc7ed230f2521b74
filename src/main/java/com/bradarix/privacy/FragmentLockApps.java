/*
 * Shows the locked packages and unlocks one when its row is tapped. A background thread reads
 * every stored package into mLockList. Message 1 then copies that list into mList, which backs the
 * list view, on the handler's thread. On API 21 and up, a tap needs usage access, or the host
 * LockMainActivity is asked to show a permission dialog. The database delete runs on the
 * single-thread executor. Removing the row and notifying the listener are posted back to the
 * handler, and message 2 then refreshes the list. addPackage and removePackage let FragmentLock
 * keep mList in step with the all-apps list.
 */
package com.bradarix.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradarix.privacy.db.PackageDatabase;
import com.bradarix.privacy.db.PackageTable;
import com.bradarix.privacy.util.AppIconHelper;
import com.bradarix.privacy.util.OpUtils;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.ui.BaseListView;
import com.bradarix.utils.ui.onBaseViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentLockApps extends Fragment {

    private final String TAG = "FragmentLockApps";

    private View mView;
    private Context mContext;
    private BaseListView mBaseListView;
    private PreferenceUitl mPreferenceUitl;
    private Resources mRes;

    /**
     * Filled once by the background load and read only when message 1 copies it into mList.
     */
    private List<PackageTable> mLockList = new ArrayList<PackageTable>();
    private PackageManager mPackageManager;
    private Activity mActivity;
    private TextView mNoRecordText;
    /**
     * The rows the list view draws; handler code, addPackage and removePackage change it.
     */
    private ArrayList<Object> mList;
    private FragmentLock.AppLockListener mListener;
    /**
     * Single thread, so deletes run one at a time in the order the rows were tapped.
     */
    private ExecutorService mSingleThreadPool;

    /**
     * Created with the field, so it uses the looper of the thread that builds the fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1, initial load: mList is cleared and refilled from mLockList, so a
                // second message 1 would not duplicate rows.
                case 1:
                    mBaseListView.setVisibility(View.VISIBLE);
                    mList.clear();
                    mList.addAll(mLockList);
                    setNoRecordVisible();
                    mBaseListView.setBaseCondition(mList);
                    mBaseListView.notifyDataSetChanged();
                    break;
                // Message 2: mList has already been changed, so only the empty-text state and the
                // list are refreshed.
                case 2:
                    setNoRecordVisible();
                    mBaseListView.setBaseCondition(mList);
                    mBaseListView.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return false;
        }

        private void setNoRecordVisible() {
            // An empty mList shows the "no record" text; a null mList hides it.
            if (mList != null && mList.size() == 0) {
                mNoRecordText.setVisibility(View.VISIBLE);
            } else {
                mNoRecordText.setVisibility(View.GONE);
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Same view caching as FragmentLock: init, initView and initData run only when the view is
        // first created.
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_fragment_lock_apps, null);
            onCreateView();
        }

        ViewGroup parent = (ViewGroup) mView.getParent();

        if (null != parent) {
            parent.removeView(mView);
        }

        return mView;
    }

    public void setListener(FragmentLock.AppLockListener appsListener) {
        this.mListener = appsListener;
    }

    private void onCreateView() {

        // mContext is set before init, which passes it to PreferenceUitl.getInstance.
        mContext = getActivity();
        init();
        initView();
        initData();
    }

    private void init() {
        mActivity = getActivity();
        mRes = getResources();
        mPackageManager = mActivity.getPackageManager();
        mPreferenceUitl = PreferenceUitl.getInstance(mContext);
        mList = new ArrayList<Object>();
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    private void initView() {
        mNoRecordText = (TextView) mView.findViewById(R.id.no_record_text);
        mBaseListView = (BaseListView) mView
                .findViewById(R.id.pack_baseList);
        // The list view is bound to the empty mList before any data arrives; message 1 fills it
        // later.
        mBaseListView.setBaseCondition(mList);
        mBaseListView.setLayoutResId(R.layout.layout_lock_list_item);
        mBaseListView.setBaseListViewListener(new onBaseViewListener() {

            @Override
            public void onListItemClick(AdapterView<?> parentView, View itemView, int position,
                                        long id) {
            }


            @Override
            public View onCreateItemView(List<Object> mClassList, int position,
                                         View mConvertView, ViewGroup parent) {

                // Rows past the end of mList, or holding no package name, are returned as given
                // without being filled in.
                if (position < mList.size()) {
                    PackageTable packageTable = (PackageTable) mList.get(position);
                    if (packageTable != null && packageTable.getPackagename() != null) {
                        createListItem(mConvertView, packageTable);
                    }
                }

                return mConvertView;
            }

            @Override
            public boolean isEnabled(List<Object> references, int position) {
                // Returning false turns off the list's own item click; taps are handled by each
                // row layout's click listener.
                return false;
            }

            private void createListItem(View view, PackageTable packageTable) {

                Bitmap bitmaps = null;

                String label = null;
                // If the package is no longer installed, NameNotFoundException leaves both the
                // icon and the label null, so the row shows a blank title.
                try {
                    ApplicationInfo applicationInfo = mPackageManager
                            .getApplicationInfo(
                                    packageTable.getPackagename(),
                                    PackageManager.GET_META_DATA);
                    bitmaps = AppIconHelper.getAppIcon(mPackageManager,
                            packageTable.getPackagename());
                    label = (String) mPackageManager
                            .getApplicationLabel(applicationInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                ImageView imgAppIcon = (ImageView) view
                        .findViewById(R.id.imageView1);
                try {
                    imgAppIcon.setBackgroundDrawable(new BitmapDrawable(
                            mContext.getResources(), bitmaps));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView textTitle = (TextView) view
                        .findViewById(R.id.textView1);
                textTitle.setText(label);

                TextView textTips = (TextView) view
                        .findViewById(R.id.tips_text);
                textTips.setText(packageTable.getPackagetips());

                ImageView imageLock = (ImageView) view.findViewById(R.id.item_lock);
                imageLock.setBackgroundDrawable(mRes.getDrawable(R.drawable.btn_l_lock));

                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.list_item_layout);
                linearLayout.setBackgroundDrawable(mRes.getDrawable(R.drawable.lock_item_main_selector));
                // The tag carries the row's PackageTable into the click handler.
                linearLayout.setTag(packageTable);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On API 21 and up an unlock needs usage access; without it, only a
                        // LockMainActivity host reacts by showing the dialog, and any other host
                        // does nothing.
                        if(Build.VERSION.SDK_INT >= 21){
                            if(OpUtils.isUsageAccess()){
                                packItemClick(view);
                            }else{
                                if(getActivity() == null){
                                    return;
                                }
                                if(getActivity() instanceof LockMainActivity){
                                    ((LockMainActivity)getActivity()).showAppNeedPermissionDialog();
                                }
                            }
                        }else{
                            packItemClick(view);
                        }

                    }

                    private void packItemClick(View view) {
                        final PackageTable data = (PackageTable) view.getTag();
                        if (data != null) {
                            mSingleThreadPool.execute(new Runnable() {
                                public void run() {
                                    // The delete runs on the executor thread, off the handler's
                                    // thread.
                                    PackageDatabase.getInstance(mContext).getPackageDao().delete(data);
                                    // The row removal and listener call are posted to the handler
                                    // because mList and the sibling list are changed there.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mList.remove(data);
                                            mListener.removePackage(data);
                                        }
                                    });
                                    if (getActivity() instanceof LockMainActivity) {
                                        ((LockMainActivity) getActivity()).removePackageName(data.getPackagename());
                                    }
                                    // This message is queued after the runnable posted above, so
                                    // the refresh sees the row already removed.
                                    mHandler.sendEmptyMessage(2);
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * The initial read uses its own thread, separate from the delete executor.
     */
    private void initData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                getDataBaseList();
            }
        }).start();
    }

    private void getDataBaseList() {
        List<PackageTable> list = PackageDatabase.getInstance(mContext).getPackageDao().getAllPackage();
        // The rows are appended, not replaced; the cached view means this runs only once per
        // fragment.
        mLockList.addAll(list);
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Called through FragmentLock when the all-apps list locks a package; it does nothing until
     * this fragment's view exists.
     */
    void addPackage(PackageTable table) {
        if (null != mView && null != mList) {
            mList.add(table);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Matching by package name, not object identity, because the caller's PackageTable can be a
     * different instance. Only the first match is removed, e.g. two rows for "a.b" leave one.
     */
    void removePackage(PackageTable table) {
        if (null != mView && null != mList) {
            for (int i = 0; i < mList.size(); i++) {
                PackageTable packageTable = (PackageTable) mList.get(i);
                if (packageTable.getPackagename().equals(table.getPackagename())) {
                    mList.remove(packageTable);
                    break;
                }
            }
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
