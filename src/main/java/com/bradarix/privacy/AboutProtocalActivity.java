/*
 * Shows a protocol text bundled as an app asset on a screen with a back-arrow toolbar. onCreate
 * inflates the layout, installs the toolbar as the action bar, then decodes the asset bytes as
 * UTF-8 into a text view.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.utils.FileUtil;

import java.io.UnsupportedEncodingException;

public class AboutProtocalActivity extends BaseActivity {
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.protocal_toolbar);
        toolbar.setTitle(R.string.about_protocol);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    private void loadProtocol() {
        TextView textView = (TextView)this.findViewById(R.id.icon);
        byte[] bytes = FileUtil.getInstance().LoadDataByAsset(this, "protocal.txt");

        try {
            // If decoding throws, the stack trace is printed and the text view is left unchanged.
            String text = new String(bytes, "UTF-8");
            textView.setText(text + "\n");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the two setup calls, since both look up views in this layout.
        this.setContentView(R.layout.activity_about_protocal);
        this.setupToolbar();
        this.loadProtocol();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed by returning true; every other key goes to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
