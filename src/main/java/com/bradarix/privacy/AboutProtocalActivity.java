package com.bradarix.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import common.util.assets.AssetReader;

import java.io.UnsupportedEncodingException;

public class AboutProtocalActivity extends BaseActivity {
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)this.findViewById(2131231081);
        toolbar.setTitle(2131623983);
        toolbar.setNavigationIcon(2131165317);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    private void loadProtocol() {
        TextView textView = (TextView)this.findViewById(2131230959);
        AssetReader reader = AssetReader.getInstance();
        Context context = this.assetPath;
        byte[] bytes = reader.readBytes(context, "protocal.txt");

        try {
            String text = new String(bytes, "UTF-8");
            StringBuffer buffer = new StringBuffer();
            buffer.append(text);
            buffer.append("\n");
            textView.setText(buffer.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427357);
        this.setupToolbar();
        this.loadProtocol();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key
        if (event.getKeyCode() == 4) {
            this.onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
