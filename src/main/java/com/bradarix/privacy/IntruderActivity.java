/*
 * Reads and writes two preferences through mPreferenceUitl, under keys from IntruderUtil: whether
 * intruder capture is on, and the index of the chosen number of wrong tries. The button flips the
 * on flag and, when turning it on without both permissions, asks for camera and storage access.
 * The menu item opens a single-choice dialog that stores the index. After each change refreshView
 * reads both values back, so the button text and toolbar subtitle show what is stored.
 */
package com.bradarix.privacy;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradarix.privacy.camera.IntruderUtil;

/**
 * Intruder photo settings: capture on or off, and after how many wrong tries a photo is taken.
 */
public class IntruderActivity extends BaseActivity {

    /** The choices of wrong tries; the stored index i means i + 1 tries. */
    public static final int[] SCAN_ERROR = new int[]{
            R.string.intrude_scan_input_num_1,
            R.string.intrude_scan_input_num_2,
            R.string.intrude_scan_input_num_3};

    /**
     * hasPermissions is true only when both entries are granted; the request passes them together
     * with request code 1.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Button mOpenBtn;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_set);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.intrude_take_pick);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        mOpenBtn = (Button) findViewById(R.id.intrude_open_btn);
        mOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the stored one negated, with false as the default, so the first
                // tap turns capture on. It is saved before the permission request, whatever the
                // user answers.
                boolean open = !mPreferenceUitl.getBoolean(IntruderUtil.openIntruder(), false);
                mPreferenceUitl.saveBoolean(IntruderUtil.openIntruder(), open);
                // Permission is asked for only when switching on; switching off never prompts.
                if (open && !hasPermissions()) {
                    ActivityCompat.requestPermissions(IntruderActivity.this, PERMISSIONS, 1);
                }
                refreshView();
            }
        });
        refreshView();
    }

    /**
     * Returns false at the first entry not granted and true only when every one is granted.
     */
    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void refreshView() {
        boolean open = mPreferenceUitl.getBoolean(IntruderUtil.openIntruder(), false);
        // The button names the action, not the state: it reads close while capture is on.
        mOpenBtn.setText(open ? R.string.intrude_scan_close : R.string.intrude_scan_open);
        // The subtitle puts the label of the chosen count into intrude_scan_text; with index 1 the
        // second label is used, meaning two wrong tries.
        mToolbar.setSubtitle(getString(R.string.intrude_scan_text, getString(SCAN_ERROR[chosenIndex()])));
    }

    /**
     * With nothing stored, the default is SCAN_ERROR.length - 1 = 2, the third choice. Any stored
     * value must stay in 0..2, because refreshView indexes SCAN_ERROR with it.
     */
    private int chosenIndex() {
        return mPreferenceUitl.getInt(IntruderUtil.getIntruderIndex(), SCAN_ERROR.length - 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_intruder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_intruder_set) {
            // Labels are built in SCAN_ERROR order, so the dialog position which equals the index
            // to store.
            String[] items = new String[SCAN_ERROR.length];
            for (int i = 0; i < SCAN_ERROR.length; i++) {
                items[i] = getString(SCAN_ERROR[i]);
            }
            new AlertDialog.Builder(this).setTitle(R.string.intrude_scan_input_num)
                    .setSingleChoiceItems(items, chosenIndex(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saved before refreshView so the subtitle reads the new value; the
                            // dialog closes after one pick.
                            mPreferenceUitl.saveInt(IntruderUtil.getIntruderIndex(), which);
                            refreshView();
                            dialog.dismiss();
                        }
                    }).show();
        }
        // super's result is returned for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }
}
