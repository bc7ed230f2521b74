/*
 * Shows the about screen. The toolbar arrow leaves through animFinish, the version text comes from
 * BuildConfig, and a tap on protocal_text starts AboutProtocalActivity with a left slide.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.LockUtil;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_about);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        TextView verText = (TextView) findViewById(R.id.ver_text);
        // VERSION_NAME is set by the build, so the shown text follows each build without edits
        // here.
        verText.setText(BuildConfig.VERSION_NAME);
        findViewById(R.id.protocal_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutProtocalActivity.class);
                LockUtil.setExcludeFromRecents(intent);
                startActivity(intent);
                // It must follow startActivity directly to replace the default transition;
                // FragmentSenior uses the same pair when it opens its rows.
                overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
            }
        });
    }
}
