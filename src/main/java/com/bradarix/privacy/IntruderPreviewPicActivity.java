/*
 * Shows one intrusion picture full size with its capture time and lets the user delete it.
 * initBigView reads the path and time that the list screen passes under "pic_path" and "pic_time".
 * The delete menu item removes the file and closes this screen, and the list screen drops the
 * picture when it reloads in onResume.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.ImageLoaderEx;
import com.bradarix.utils.DateUtil;
import com.bradarix.utils.PreferenceUitl;

import java.io.File;

/**
 * 入侵放大图片
 */
public class IntruderPreviewPicActivity extends BaseActivity {
    private String mPicPath;//图片路径
    /**
     * Time value taken from the picture's file name, formatted by DateUtil for the caption.
     */
    private long mPicDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_preview_pic);
        init();
        initView();
    }

    private void init() {
        // Stored in an inherited field; nothing in this class reads it.
        mPreferenceUitl = PreferenceUitl.getInstance(this);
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
        getMenuInflater().inflate(R.menu.menu_intruder_preview_pic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_intruder_del:
                // Deletes the picture file if it still exists, then closes the screen. Execution
                // then continues into the default branch, which does nothing more.
                File f = new File(mPicPath);
                if (f.exists()) {
                    f.delete();
                }
                animFinish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        initToolBar();
        initBigView();
    }

    private void initBigView() {
        mPicPath = getIntent().getStringExtra("pic_path");
        // The list screen stores the time with putExtra(String, long), so it comes back boxed as a
        // Long and is unboxed into mPicDate.
        mPicDate = (Long) getIntent().getSerializableExtra("pic_time");
        ImageView img = (ImageView) findViewById(R.id.show_big_pic);
        ImageLoaderEx.getInstance().displayFromSDCard(mPicPath, img);
        TextView textPicTime = (TextView) findViewById(R.id.capture_time);
        // The formatted time is inserted into the capture_private_gary_time_big_pic string
        // resource to build the caption.
        String date = mContext.getResources().getString(R.string.capture_private_gary_time_big_pic, DateUtil.getDateTime(mPicDate));
        textPicTime.setText(date);
    }

}
