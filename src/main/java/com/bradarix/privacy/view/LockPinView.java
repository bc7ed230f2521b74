/*
 * Drives a four-digit PIN keypad on a layout inflated elsewhere: twelve buttons (digits, a back
 * key and a delete key) and four dot images. Each digit press appends that button's label to
 * mPassword and fills the dot at the new last index. processOther runs after every press outside
 * the delete branch. When the fourth digit arrives, the subclass's operationGetPassword receives
 * the PIN and, unless setResetState(true) was called, the entry is cleared 500 ms later.
 * setFlag(false) makes every press be ignored until it is set back to true.
 */
package com.bradarix.privacy.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bradarix.privacy.R;

public abstract class LockPinView {

    /**
     * Background for all twelve buttons, applied in initView and replaced by setNumBack.
     */
    private int tvBgRes = R.drawable.pin_btn_selector;
    private boolean mFlage = true;
    private boolean isResetState = false;
    private ImageView[] mDots;
    private Context mContext;
    private Resources mRes;
    private String mPassword;
    private int PWD_LENGTH = 4;
    /**
     * Index 0 is the empty-dot drawable and index 1 the filled-dot drawable.
     */
    private int[] mSelectDrawable = new int[]{
            R.drawable.ic_dot_n, R.drawable.ic_dot_p
    };
    private View mView;
    /**
     * Labels for the ten digit buttons: indices 0–8 go to buttons 1–9 and index 9 to the 0 button.
     */
    private String[] mNum = new String[10];

    public LockPinView(Context mContext, View view) {
        this.mContext = mContext;
        this.mView = view;
        initNum(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"});
        init();
        initView();
    }

    public LockPinView(Context mContext, View view, String[] num) {
        this.mContext = mContext;
        this.mView = view;
        // The caller's array is used as is, not copied, and must hold at least ten labels because
        // the click handler reads indices up to 9.
        this.mNum = num;
        init();
        initView();
    }

    private void init() {
        mRes = mContext.getResources();
        // Four dots, matching PWD_LENGTH, so mPassword.length() - 1 is always a valid dot index
        // while typing.
        mDots = new ImageView[4];
        mPassword = "";
    }

    private void initView() {
        mDots[0] = mView.findViewById(R.id.dot_0);
        mDots[1] = mView.findViewById(R.id.dot_1);
        mDots[2] = mView.findViewById(R.id.dot_2);
        mDots[3] = mView.findViewById(R.id.dot_3);
        View[] tv = new View[12];
        tv[0] = mView.findViewById(R.id.tv_1);
        tv[1] = mView.findViewById(R.id.tv_2);
        tv[2] = mView.findViewById(R.id.tv_3);
        tv[3] = mView.findViewById(R.id.tv_4);
        tv[4] = mView.findViewById(R.id.tv_5);
        tv[5] = mView.findViewById(R.id.tv_6);
        tv[6] = mView.findViewById(R.id.tv_7);
        tv[7] = mView.findViewById(R.id.tv_8);
        tv[8] = mView.findViewById(R.id.tv_9);
        tv[9] = mView.findViewById(R.id.tv_fh);
        tv[10] = mView.findViewById(R.id.tv_0);
        tv[11] = mView.findViewById(R.id.tv_ht);
        for (int i = 0; i < 12; i++) {
            tv[i].setBackgroundResource(tvBgRes);
            tv[i].setOnClickListener(listener);
        }
        // 跳过返回键(下标 9)，其余按钮显示对应数字
        for (int j = 0; j < 11; j++) {
            if (j < 9) {
                ((Button) tv[j]).setText(mNum[j]);
            } else if (j > 9) {
                ((Button) tv[j]).setText(mNum[j - 1]);
            }
        }
    }

    /**
     * Replaces the dot drawables and redraws every dot as empty, but leaves mPassword alone. Dots
     * for digits already typed therefore look empty until the next press.
     */
    public void setSelectDrawable(int[] mSelectDrawable) {
        this.mSelectDrawable = mSelectDrawable;
        for (int i = 0; i < mDots.length; i++) {
            mDots[i].setBackgroundDrawable(mRes.getDrawable(mSelectDrawable[0]));
        }
    }

    /**
     * Call right after appending a digit: after the second digit, for example, mDots[1] becomes
     * filled.
     */
    private void setIvsBack() {
        if (mDots[mPassword.length() - 1] != null)
            mDots[mPassword.length() - 1].setBackgroundDrawable(mRes.getDrawable(mSelectDrawable[1]));
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mFlage) {
                return;
            }
            // The back key only logs and changes nothing.
            if (v.getId() == R.id.tv_fh) {
                System.out.println("返回");
                return;
            }

            // When mPassword is empty, a delete press skips this branch and reaches the else-if
            // below. The switch matches no digit there, but processOther still runs.
            if (mPassword.length() > 0 && v.getId() == R.id.tv_ht) {

                int index = mPassword.length();
                // Example: "123" gives index 3, mPassword becomes "12", and mDots[2] goes back to
                // empty.
                mPassword = mPassword.substring(0, index - 1);
                System.out.println("删除");
                if (mDots[index - 1] != null)
                    mDots[index - 1].setBackgroundDrawable(mRes.getDrawable(mSelectDrawable[0]));
            } else if (mPassword.length() < PWD_LENGTH) {
                switch (v.getId()) {
                    case R.id.tv_1:
                        mPassword += mNum[0];
                        setIvsBack();
                        break;
                    case R.id.tv_2:
                        mPassword += mNum[1];
                        setIvsBack();
                        break;
                    case R.id.tv_3:
                        mPassword += mNum[2];
                        setIvsBack();
                        break;
                    case R.id.tv_4:
                        mPassword += mNum[3];
                        setIvsBack();
                        break;
                    case R.id.tv_5:
                        mPassword += mNum[4];
                        setIvsBack();
                        break;
                    case R.id.tv_6:
                        mPassword += mNum[5];
                        setIvsBack();
                        break;
                    case R.id.tv_7:
                        mPassword += mNum[6];
                        setIvsBack();
                        break;
                    case R.id.tv_8:
                        mPassword += mNum[7];
                        setIvsBack();
                        break;
                    case R.id.tv_9:
                        mPassword += mNum[8];
                        setIvsBack();
                        break;
                    case R.id.tv_0:
                        mPassword += mNum[9];
                        setIvsBack();
                        break;
                }

                processOther();

                if (mPassword.length() == PWD_LENGTH) {
                    operationGetPassword(mPassword);
                    //重置状态
                    if (!isResetState) {
                        // The Handler is created on the thread that handles the click, so the
                        // reset also runs there. It comes 500 ms later, so the fourth filled dot
                        // stays visible briefly before all dots clear.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetState();
                            }
                        }, 500);
                    }
                }
            }
        }
    };

    /**
     * Public so that a subclass that turned off automatic reset can clear the entry itself, for
     * example after a failed check.
     */
    public void resetState() {
        mPassword = "";
        resetIvs();
    }

    private void resetIvs() {
        for (int i = 0; i < mDots.length; i++) {
            if (mDots[i] != null)
                mDots[i].setBackgroundDrawable(mRes.getDrawable(mSelectDrawable[0]));
        }
    }

    public abstract void operationGetPassword(String password);

    /**
     * Hook for subclasses, empty here. It runs after every press that is not the back key and does
     * not take the delete branch, before the length check.
     */
    public void processOther() {

    }

    public void setFlag(boolean flag) {
        mFlage = flag;
    }

    /**
     * When true, a full PIN is left on screen and the caller has to call resetState.
     */
    public void setResetState(boolean isResetState) {
        this.isResetState = isResetState;
    }

    private void initNum(String[] num) {
        for (int i = 0; i < num.length; i++) {
            mNum[i] = num[i];
        }
    }

    //更改数字按钮背景
    public void setNumBack(int resId) {
        // Stores the new background and reapplies it to all twelve buttons, including the back and
        // delete keys.
        tvBgRes = resId;
        View[] tv = new View[12];
        tv[0] = mView.findViewById(R.id.tv_1);
        tv[1] = mView.findViewById(R.id.tv_2);
        tv[2] = mView.findViewById(R.id.tv_3);
        tv[3] = mView.findViewById(R.id.tv_4);
        tv[4] = mView.findViewById(R.id.tv_5);
        tv[5] = mView.findViewById(R.id.tv_6);
        tv[6] = mView.findViewById(R.id.tv_7);
        tv[7] = mView.findViewById(R.id.tv_8);
        tv[8] = mView.findViewById(R.id.tv_9);
        tv[9] = mView.findViewById(R.id.tv_fh);
        tv[10] = mView.findViewById(R.id.tv_0);
        tv[11] = mView.findViewById(R.id.tv_ht);
        for (int i = 0; i < 12; i++) {
            tv[i].setBackgroundResource(tvBgRes);
        }
    }

}
