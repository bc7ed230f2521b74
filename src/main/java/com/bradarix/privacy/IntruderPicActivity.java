/*
 * Lists the intrusion pictures stored in the app's external "image" directory as a two-column
 * grid, newest first, and lets the user open one full size or delete pictures. Each onResume calls
 * getImgdata, which clears mCpImgList and refills it on a background thread, then posts EV_REFRESH
 * or EV_NODATA to mHandler so that the grid or the empty-state text is shown on the main thread.
 * CaptureAdapter binds a copy of that list and shares the mIsSelectEdit flag with the activity: a
 * long press turns selection mode on, taps then delete files, and Back turns it off.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradarix.privacy.util.ImageLoaderEx;
import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.DateUtil;
import com.bradarix.utils.FileUtil;
import com.bradarix.utils.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 入侵拍照页面
 */
public class IntruderPicActivity extends BaseActivity {
    /**
     * Empty-state text, which EV_NODATA shows in place of the grid.
     */
    private TextView mCpTipText;
    private RecyclerView mRecyclerView;

    /**
     * Holds its own copy of the list, taken in setCaptureAdapter, so deletions in selection mode
     * change only that copy and the files on disk, not mCpImgList.
     */
    private CaptureAdapter mCaptureAdapter;
    /**
     * Filled by getImgdata's worker thread and emptied at the start of each reload; the adapter
     * copies it only when EV_REFRESH is handled.
     */
    private List<ImgBean> mCpImgList;

    /**
     * Message codes for mHandler. EV_REFRESH means at least one picture with a parsable name was
     * found; EV_NODATA covers a missing directory, an empty or unreadable listing, and a listing
     * with no numeric file names.
     */
    private final int EV_REFRESH = 1;
    private final int EV_NODATA = 2;

    /**
     * True while in selection mode. A long press on any item sets it; Back or deleting the last
     * item clears it. onBindViewHolder shows the select marker on every item only while it is set.
     */
    private boolean mIsSelectEdit = false;//是否多选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_pic);
        // init must run before initView, because initListView hands mCpImgList and mCaptureAdapter
        // to the RecyclerView.
        init();
        initView();
    }

    private void init() {
        mCpImgList = new ArrayList<>();
        mCaptureAdapter = new CaptureAdapter();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.intrude_take_pick);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_intruder_pic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens IntruderActivity, kept out of the recent-apps list by LockUtil, with the left
            // slide transition; the item is still passed on to the superclass afterwards.
            case R.id.menu_intruder_into_set:
                Intent intent = new Intent(mActivity, IntruderActivity.class);
                LockUtil.setExcludeFromRecents(intent);
                mActivity.startActivity(intent);
                if (mActivity != null) {
                    mActivity.overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        initToolBar();
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once in onCreate means a picture deleted in
        // IntruderPreviewPicActivity is gone when the user comes back.
        getImgdata();
    }

    private void initListView() {
        mCpTipText = (TextView) findViewById(R.id.capture_img_show_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.capture_intruder_img_recycler);
        // Two-column grid; the 10 dp gap is converted to pixels for SpaceItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(UiUtil
                .dip2px(mContext, 10)));
        // The list is still empty at this point, so the grid starts with no items until the first
        // EV_REFRESH. It also means mCpList is never null when the RecyclerView first asks for a
        // count.
        mCaptureAdapter.setCaptureAdapter(mCpImgList);
        mRecyclerView.setAdapter(mCaptureAdapter);
    }

    private void getImgdata() {
        // Resolved on the calling thread before the worker starts; the worker only touches the
        // file system, the list and mHandler.
        final String captureDir = FileUtil.getInstance().getExternalFilesDir(mActivity, "image");
        mCpImgList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(captureDir);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            // Only plain files whose whole name parses as a long are kept, and
                            // that name doubles as the picture's time value. A file named "abc"
                            // throws NumberFormatException, is skipped, and is never shown.
                            if (!f.isDirectory()) {
                                String path = f.getName();
                                if (path != null) {
                                    try {
                                        ImgBean imgBean = new ImgBean();
                                        // The path is built by plain concatenation, so it names
                                        // the file only when captureDir already ends with a
                                        // separator.
                                        imgBean.img = captureDir + path;
                                        imgBean.date = Long.parseLong(path);
                                        mCpImgList.add(imgBean);
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                        }
                        if (mCpImgList.size() > 0) {
                            // Sorts in descending order of date. Names "100", "300" and "200" are
                            // listed as 300, 200, 100, so the newest picture comes first.
                            Collections.sort(mCpImgList, new Comparator<ImgBean>() {
                                @Override
                                public int compare(ImgBean o1, ImgBean o2) {
                                    return o2.date.compareTo(o1.date);
                                }
                            });
                            // Results go through mHandler because views may only be touched on the
                            // main thread, where the handler was created.
                            mHandler.sendEmptyMessage(EV_REFRESH);
                        } else {
                            mHandler.sendEmptyMessage(EV_NODATA);
                        }
                    } else {
                        mHandler.sendEmptyMessage(EV_NODATA);
                    }
                } else {
                    mHandler.sendEmptyMessage(EV_NODATA);
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode, Back only leaves selection mode and hides the markers. The event is
        // consumed, so the activity stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mIsSelectEdit) {
                mIsSelectEdit = false;
                mCaptureAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built during field initialisation on the main thread, so it is bound to the main Looper and
     * handleMessage runs there. EV_REFRESH copies the finished list into the adapter and redraws
     * it; EV_NODATA hides the grid and shows the tip text. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EV_REFRESH:
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mCpTipText.setVisibility(View.GONE);
                    mCaptureAdapter.setCaptureAdapter(mCpImgList);
                    mCaptureAdapter.notifyDataSetChanged();
                    break;
                case EV_NODATA:
                    mRecyclerView.setVisibility(View.GONE);
                    mCpTipText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Grid adapter over a private snapshot of the picture list. Binding reads the activity's
     * mIsSelectEdit to decide what a tap does.
     */
    class CaptureAdapter extends RecyclerView.Adapter<CaptureAdapter.CpImgViewHolder> {
        private List<ImgBean> mCpList;

        /**
         * Copies the given list, so later changes to mCpImgList are not seen until this is called
         * again.
         */
        public void setCaptureAdapter(List<ImgBean> mData) {
            this.mCpList = new ArrayList<>(mData);
        }

        @Override
        public CpImgViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View view = UiUtil.inflatView(mContext, R.layout.layout_intruder_pic_item);
            CpImgViewHolder viewHolder = new CpImgViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CpImgViewHolder holder, final int position) {
            // Guards against a position beyond the snapshot; a holder at such a position is left
            // as it was.
            if (position < mCpList.size()) {
                final ImgBean bean = mCpList.get(position);
                ImageLoaderEx.getInstance().displayFromSDCard(bean.img, holder.cp_img);
                holder.cp_text_date.setText(DateUtil.getDateTime(bean.date));
                // Listeners are set on every bind so they refer to the bean at the current
                // position, since recycled holders move between positions. A long press switches
                // every item into selection mode by redrawing the whole grid.
                holder.cp_img_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mIsSelectEdit = true;
                        CaptureAdapter.this.notifyDataSetChanged();
                        return true;
                    }
                });
                holder.cp_img_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selection mode a tap removes the item from the snapshot and deletes
                        // its file at once, with no confirmation. Deleting the last item leaves
                        // selection mode and posts EV_NODATA to show the empty tip.
                        if (mIsSelectEdit) {
                            mCpList.remove(bean);
                            File f = new File(bean.img);
                            if (f.exists()) {
                                f.delete();
                            }
                            CaptureAdapter.this.notifyDataSetChanged();
                            if (mCpList.size() == 0) {
                                mIsSelectEdit = false;
                                mHandler.sendEmptyMessage(EV_NODATA);
                            }
                        } else {
                            // Outside selection mode, a tap opens the full-size view. It passes
                            // the path as "pic_path" and the date as a long under "pic_time",
                            // which IntruderPreviewPicActivity reads back.
                            Intent it1 = new Intent(mContext, IntruderPreviewPicActivity.class);
                            it1.putExtra("pic_path", bean.img);
                            it1.putExtra("pic_time", bean.date);
                            LockUtil.setExcludeFromRecents(it1);
                            startActivity(it1);
                            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
                        }
                    }
                });
                // Every bound item shows or hides its select marker according to the shared flag.
                if (mIsSelectEdit) {
                    holder.cp_img_select.setVisibility(View.VISIBLE);
                } else {
                    holder.cp_img_select.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mCpList.size();
        }

        class CpImgViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout cp_img_layout;
            private ImageView cp_img;
            private ImageView cp_img_select;
            private TextView cp_text_date;

            public CpImgViewHolder(View itemView) {
                super(itemView);
                cp_img_layout = itemView
                        .findViewById(R.id.cp_img_layout);
                cp_img = itemView.findViewById(R.id.cp_img);
                cp_img_select = itemView.findViewById(R.id.cp_img_select);
                cp_text_date = itemView.findViewById(R.id.cp_text_date);

            }
        }
    }

    /**
     * One picture entry. img is the full file path; date is the value parsed from the file name,
     * used both as the sort key and for the date text.
     */
    public class ImgBean {
        public String img;
        public Long date;
    }
}
