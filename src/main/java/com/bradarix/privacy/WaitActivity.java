/*
 * Shows a lockout countdown after wrong unlock attempts and moves on to AppUnLockActivity when the
 * wait is over. The stored "wrongNum" count picks a wait length from timeArr, and the stored
 * "punishmentTime" in seconds marks when the wait began. initTimeFormat compares these with the
 * current time and either leaves at once or starts a background thread that counts down once per
 * second, posting formatted text through mHandler to the UI thread. finishAct ends the wait by
 * clearing the stored flags, forwarding this screen's extras and closing it; onStop halts the
 * count and onRestart recomputes it.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.MLog;

public class WaitActivity extends BaseActivity {

    private TextView mTime;
    private TextView mNum;
    /**
     * Indexed by wrongNum - 1, so counts 1 to 3 map to no wait and count 4 maps to 10 s; a count
     * of zero, or of at least the array length, leaves in initTimeFormat without waiting.
     */
    private int[] timeArr = new int[] { 0, 0, 0,  
            10,// 10s 
            30, // 30s
            60,// 1min
            300,// 5min
            600,// 10min
            1800,// 30min
            86400,// 24h 
            }; 
    private int wrongNum = 0;
    private long time;
    /**
     * The countdown thread reads these. A thread keeps looping only while it is still the current
     * mCountThread, so starting a new one in refreshTimeText makes any older thread stop at its
     * next check.
     */
    private volatile boolean isRun = true;
    private volatile Thread mCountThread;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_wait);
        setStatusBarCompat(R.color.wait_color);
        init();
        initView();
    }

    /**
     * 初始化
     */
    private void init() {
        wrongNum = mPreferenceUitl.getInt("wrongNum", 0);
        // Whole seconds, because it is compared directly with the stored punishmentTime.
        time = System.currentTimeMillis() / 1000;
        mBundle=getIntent().getExtras();
    }

    private void initView() {
        mNum = (TextView) findViewById(R.id.wait_title);
        mTime = (TextView) findViewById(R.id.wait_subtitle2);
        mNum.setText(mRes.getString(R.string.error_num_txt1)
                + " " + wrongNum + " "
                + mRes.getString(R.string.error_num_txt2));

        initTimeFormat();
    }

    /**
     * 初始化时间
     */
    private void initTimeFormat() {

        long punishmentTime = mPreferenceUitl.getLong(
                "punishmentTime", 0);
        // 刚开始解锁 还没进行密码错误尝试

         if (punishmentTime > time||wrongNum>=timeArr.length||wrongNum<=0) {
             finishAct();
            return;
        }
        
        if(wrongNum<timeArr.length&&wrongNum>0){
            
            // Example: wrongNum 5 selects 30 s; if 12 s have passed, t is 12 and 18 s remain, so
            // the text starts at 00:18 and the count runs from 18.
            int t=(int)(time-punishmentTime);
            if(t>timeArr[wrongNum-1]) {
                finishAct();
                return;
            }else{
                int lastTime=timeArr[wrongNum-1]-t;
                int s = lastTime>timeArr[wrongNum-1]?timeArr[wrongNum-1]:lastTime;
                // 开启倒计时线程 显示到view 上
                int H=s/3600;
                int M=(s%3600)/60;
                int S=(s%3600)%60;
                StringBuffer sb=new StringBuffer();
                if(H<=0){
                    if(M>9){
                        if(S>9){
                            sb.append(M).append(":").append(S);
                        }else{
                            sb.append(M).append(":0").append(S);
                        }
                    }else{
                        if(S>9){
                            sb.append(0).append(M).append(":").append(S);
                        }else{
                            sb.append(0).append(M).append(":0").append(S);
                        }
                    }
                }else{
                    if(M>9){
                        if(S>9){
                            sb.append(H).append(":").append(M).append(":").append(S);
                        }else{
                            sb.append(H).append(":").append(M).append(":0").append(S);
                        }
                    }else{
                        if(S>9){
                            sb.append(H).append(":0").append(M).append(":").append(S);
                        }else{
                            sb.append(H).append(":0").append(M).append(":0").append(S);
                        }
                    }
                }
                // Shows the first value right away through the handler; the thread then shows each
                // later second.
                Message msg=mHandler.obtainMessage();
                msg.obj=sb.toString(); 
                mHandler.sendMessage(msg);
                refreshTime=s;
                refreshTimeText();
            }  
        }
    }
    /**
     * The stored count is reset only when it has reached the array length; a smaller count stays
     * saved. Setting isRun false and refreshTime to -1 ends the countdown loops before the unlock
     * screen starts.
     */
    private void finishAct(){
        if(wrongNum>=timeArr.length) mPreferenceUitl.saveInt(
                "wrongNum", 0); 
		mPreferenceUitl.saveBoolean("isPunishment", false);
		
		isRun=false;
		refreshTime=-1;
		Intent intent=new Intent(mContext, AppUnLockActivity.class);
		if(mBundle!=null){
			intent.putExtras(mBundle);
		}
		startActivity(intent);
		finish();
    }
    /**
     * Static, so it holds the seconds left for whichever instance set it last.
     */
    private static volatile int refreshTime;
    /**
     * 刷新时间显示值
     */
    private void refreshTimeText(){
        mCountThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The inner loop decrements before showing, so from 18 it shows 17 down to 0 at
                // one-second steps. When it reaches 0 and isRun still holds, finishAct runs on
                // this background thread.
                while(isRun && mCountThread == Thread.currentThread()){
                    while(refreshTime>0 && mCountThread == Thread.currentThread()){
                        refreshTime--;
                        changeTimeFormat(refreshTime);
                        MLog.e("time", refreshTime+"");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if(isRun && mCountThread == Thread.currentThread()){
                        finishAct();
                    }
                }
                
            }
        });
        mCountThread.start();
        
    }
    /**
     * Created with the activity on the UI thread, so handleMessage updates the text there
     * whichever thread sent the message.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mTime.setText(String.valueOf(msg.obj));
        }
    };  
    
    /**
     * 转换 时间格式
     */
    private void changeTimeFormat(int t){
        int H=t/3600;
        int M=(t%3600)/60;
        int S=(t%3600)%60;
        StringBuffer sb=new StringBuffer();
        if(H<=0){
            if(M>9){
                if(S>9){
                    sb.append(M).append(":").append(S);
                }else{
                    sb.append(M).append(":0").append(S);
                }
            }else{
                if(S>9){
                    sb.append(0).append(M).append(":").append(S);
                }else{
                    sb.append(0).append(M).append(":0").append(S);
                }
            }
        }else{
            if(M>9){
                if(S>9){
                    sb.append(H).append(":").append(M).append(":").append(S);
                }else{
                    sb.append(H).append(":").append(M).append(":0").append(S);
                }
            }else{
                if(S>9){
                    sb.append(H).append(":0").append(M).append(":").append(S);
                }else{
                    sb.append(H).append(":0").append(M).append(":0").append(S);
                }
            }
        }
        Message msg=mHandler.obtainMessage();
        msg.obj=sb.toString(); 
        mHandler.sendMessage(msg);
    }
    @Override
    protected void onStop() {
    	// Stops counting while the screen is hidden. onRestart takes a fresh current time and
    	// recomputes the rest from the stored start time, so time spent away still counts.
    	isRun=false;
    	refreshTime=-1;
    	super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRun = true;
        time = System.currentTimeMillis() / 1000;
        initTimeFormat();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME){
            LockUtil.backToLaucher(mContext);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
