/*
 * Shows a help screen listing up to four permission-related settings, one row per entry, and lets
 * the user open the system screen for each. onCreate builds the rows once through addItemView,
 * which stores each row view in mViewArray keyed by its index. onResume then calls
 * checkPermission, which looks rows up by that key and switches each button between a disabled
 * "already enabled" look and an active "set now" look. Every button carries its row index as a
 * tag, and onClick routes that index to the matching settings launcher.
 */
package com.bradarix.privacy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.OpUtils;
import com.bradarix.privacy.util.OsUtils;

public class UserPermissionActivity extends BaseActivity implements View.OnClickListener  {
	/**
	 * Title and tip resources share one index space with the PERMISSION_ constants below: 0 usage
	 * access, 1 battery, 2 overlay, 3 background running. Both arrays must stay the same length
	 * and order, since initView loops over mUserPerTitle.length and reads mUserPerTips with the
	 * same index.
	 */
	private final int[] mUserPerTitle = new int[] { R.string.user_permission_app_access_title,
			R.string.user_permission_battery_title,R.string.user_permission_overlay_title,R.string.user_permission_runtime_title};
	private final int[] mUserPerTips = new int[] { R.string.user_permission_app_access_text,
			R.string.user_permission_battery_text,R.string.user_permission_overlay_text,R.string.user_permission_runtime_text};

	private Handler mHandler =new Handler();
	
	/**
	 * These values serve as array positions, as keys into mViewArray and as button tags read back
	 * in onClick; PERMISSION_OVERLAY is also the request code for the overlay settings screen.
	 */
	private static final int PERMISSION_USAGE_ACCESS=0;
	private static final int PERMISSION_BATTERY=1;
	private static final int PERMISSION_OVERLAY=2;
	private static final int PERMISSION_BACKGROUND_RUNTIME=3;
	
	private SparseArray mViewArray=new SparseArray();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpermission);
        init();
        initView();
    }
    
    /**
     * 初始化
     */
    private void init() {
    	Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.menu_help);
		toolbar.setNavigationIcon(R.drawable.ic_arrow);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});
	}
    
    private void initView(){
    	LinearLayout itemLayout=(LinearLayout)findViewById(R.id.layout_user_permisson_item_parent);
        for(int i=0;i<mUserPerTitle.length;i++){
        	addItemView(itemLayout,i);
        }
        //特殊厂商提供特殊提示
        ImageView img=(ImageView)findViewById(R.id.user_permisson_image);
        if(OsUtils.isXiaomi()){
        	findViewById(R.id.user_permisson_background_run_set).setVisibility(View.VISIBLE);
        	img.setBackgroundResource(R.drawable.permission_xm);
        }else if(OsUtils.isHuawei()){
        	findViewById(R.id.user_permisson_background_run_set).setVisibility(View.VISIBLE);
        	img.setBackgroundResource(R.drawable.permission_hw);
        }
    }
    
    /**
     * 添加item
     * @param itemLayout
     * @param index
     */
    private void addItemView(LinearLayout itemLayout, int index){
    	// Below API 23 the battery and overlay rows are dropped, and below API 29 overlay is
    	// dropped too, so overlay appears only from API 29 up. Example: on API 26, rows 0, 1 and 3
    	// are added.
    	if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			//6.0以下不显示这个
			if(index==PERMISSION_BATTERY) return;
			if(index==PERMISSION_OVERLAY) return;
		}
    	if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
			if(index==PERMISSION_OVERLAY) return;
		}
    	View view=View.inflate(this, R.layout.layout_user_permssion_item, null);
        TextView titleTextView = (TextView)view.findViewById(R.id.title);
        TextView tipsTextView = (TextView)view.findViewById(R.id.tips);
        final TextView btnTextView = (TextView)view.findViewById(R.id.btn);
        
        // The background-running row gets a usable button only when OsUtils.isExistBrand() is
        // true; otherwise the button is hidden and an extra sentence is appended to the tip, so
        // the row only informs.
        if(index==PERMISSION_BACKGROUND_RUNTIME){
        	if(OsUtils.isExistBrand()){
        		setExistBrandRuntimeText(tipsTextView, btnTextView, mUserPerTips[index]);
        	}else{
        		btnTextView.setVisibility(View.GONE);
				tipsTextView.setText(getResources().getString(mUserPerTips[index])+"\n"+getResources().getString(R.string.user_permission_runtime_text_append));
        	}
        }else{
        	btnTextView.setVisibility(View.VISIBLE);
			tipsTextView.setText(mUserPerTips[index]);
        }
        
        titleTextView.setText(mUserPerTitle[index]);
        btnTextView.setTag(index);
        btnTextView.setOnClickListener(this);
        itemLayout.addView(view);
        
        mViewArray.put(index, view);
    }
    
    /**
     * 设置后台运行 说明文案
     * @param textView
     */
    private void setExistBrandRuntimeText(TextView textView,TextView btnView,int res){
    	// Starts from the generic tip and appends at most one brand line, chosen by the first
    	// brand check that matches; with no match the generic text stands alone, but the button is
    	// still made visible.
    	String text=getResources().getString(res);
    	if(OsUtils.isVIVO()){
            text+="\n"+getResources().getString(R.string.user_permission_runtime_vivo);
        }else if(OsUtils.isOPPO()){
            text+="\n"+getResources().getString(R.string.user_permission_runtime_oppo);
        }else if(OsUtils.isSamsung()){
            text+="\n"+getResources().getString(R.string.user_permission_runtime_samsung);
        }
        btnView.setVisibility(View.VISIBLE);
    	textView.setText(text);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the buttons reflect anything the user changed in the system
		// settings screens before coming back.
		checkPermission();
	}
    
    /**
     * 检测
     */
    private void checkPermission(){
    	//usage
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			checkBtnView(PERMISSION_USAGE_ACCESS);
			if(OsUtils.isXiaomi())
    			checkBtnView(PERMISSION_BACKGROUND_RUNTIME);
		}
		
		//battery
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			checkBtnView(PERMISSION_BATTERY);
		}
		
		//overlay
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
			
			checkBtnView(PERMISSION_OVERLAY);
		}
    }
    
    /**
     * 刷新 权限显示状态
     * @param key
     */
    private void checkBtnView(int key){
    	View view=(View) mViewArray.get(key);
		TextView btnView=(TextView)view.findViewById(R.id.btn);
		// A row counts as granted only when the check paired with its key passes. The
		// background-running key also needs the brand check to pass, so on other brands it always
		// takes the else branch.
		if((key==PERMISSION_USAGE_ACCESS&&OpUtils.isUsageAccess())
				||(key==PERMISSION_BATTERY&&isIgnoringBatteryOptimizations())
				||(key==PERMISSION_OVERLAY&&OpUtils.isOverLay())
				||(key==PERMISSION_BACKGROUND_RUNTIME&&OsUtils.isXiaomi()&&OsUtils.canBackgroundStart(UserPermissionActivity.this))){
			// Granted rows get a disabled, backgroundless button in the title colour. Otherwise
			// the button is re-enabled with its selector and white text, which matters because a
			// resume can flip a row either way.
			btnView.setEnabled(false);
			btnView.setText(R.string.user_permission_had_enabled);
			btnView.setBackgroundDrawable(null);
			btnView.setTextColor(getResources().getColor(R.color.setting_text_title));
		}else{
			btnView.setEnabled(true);
			btnView.setText(R.string.user_permission_quickly_set);
			btnView.setBackgroundResource(R.drawable.about_btn_selector);
			btnView.setTextColor(getResources().getColor(android.R.color.white));
		}
    }
     
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			animFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn){
			int index=(Integer) v.getTag();
			if(index==PERMISSION_USAGE_ACCESS){
					if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					toUsageAccess();
				}
			}else if(index==PERMISSION_BATTERY){
				requestIgnoreBatteryOptimizations();
			} else if (index == PERMISSION_BACKGROUND_RUNTIME) {
				toBackgroundRuntime();
            }else if(index == PERMISSION_OVERLAY) {
                toOverLay();
            }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    private void toOverLay(){
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The overlay settings screen opens only while drawing over other apps is not yet
			// allowed; once it is allowed, the click does nothing.
			if (!Settings.canDrawOverlays(this)) {
				//若没有权限，提示获取.
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), PERMISSION_OVERLAY);
			}
		}
    }

	/**
	 * 去开启 UsageAccess权限启用
	 */
	private void toUsageAccess(){
		// Opens the usage access settings through OpUtils, then 500 ms later starts
		// PermissionGuideActivity with request code 100 and no transition animation.
		OpUtils.toUsageAccess(mActivity);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mActivity, PermissionGuideActivity.class);
						mActivity.startActivityForResult(intent, 100);
						mActivity.overridePendingTransition(0, 0);
					}
				});
			}
		},500);
	}
	

    /**
     * Ignore power saving
     * @return
     */
    private boolean isIgnoringBatteryOptimizations() {
        // Returns false below API 23 or when no PowerManager is available, so on such devices the
        // battery row never shows as enabled.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null&&android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }
    
    /**
     * Any exception from starting the exemption request screen is caught and only printed, so the
     * click then has no visible effect.
     */
    @TargetApi(Build.VERSION_CODES.M)
	public void requestIgnoreBatteryOptimizations() {
    	try {
	        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
		        //设置–>电池–>电池优化
		        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		        intent.setData(Uri.parse("package:" + getPackageName()));
		        startActivity(intent);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    private void toBackgroundRuntime(){
    	// Opens the settings screen for the first brand check that matches, in the order shown; on
    	// any other device the click does nothing.
    	if(OsUtils.isHuawei()){
    		OsUtils.goHuaweiSetting();
    	}else if(OsUtils.isSamsung()){
    		OsUtils.goSamsungSetting();
    	}else if(OsUtils.isXiaomi()){
    		OsUtils.goXiaomiSetting();
    	}else if(OsUtils.isVIVO()){
    		OsUtils.goVIVOSetting();
    	}else if(OsUtils.isOPPO()){
    		OsUtils.goOPPOSetting();
    	}
    }
}
