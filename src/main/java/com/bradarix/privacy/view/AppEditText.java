/*
 * Sends one signal, finishComposing, to an optional listener from two paths: the IME done action,
 * and the back key seen in onKeyPreIme before the keyboard handles it. Neither path consumes the
 * event, so the keyboard and the default handling still act on it.
 */
package com.bradarix.privacy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An EditText that tells its listener when typing is finished: the keyboard is closed with back or
 * the editor action is done.
 */
public class AppEditText extends EditText {
    private OnFinishComposingListener mFinishComposingListener;

    public AppEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishComposing();
                }
                // false lets the default handling of the editor action run as well.
                return false;
            }
        });
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        mFinishComposingListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one back press fires once instead of on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finishComposing();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private void finishComposing() {
        // With no listener set, both paths do nothing.
        if (mFinishComposingListener != null) {
            mFinishComposingListener.finishComposing();
        }
    }

    public interface OnFinishComposingListener {
        void finishComposing();
    }
}
