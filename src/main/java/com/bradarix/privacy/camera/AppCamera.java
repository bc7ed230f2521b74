package com.bradarix.privacy.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.bradarix.privacy.IntruderActivity;
import com.bradarix.utils.FileUtil;
import com.bradarix.utils.PreferenceUitl;

/**
 * 闯入者检测，拍照与显示
 */
public class AppCamera {
    private String TAG = "AppCamera";
    private Activity mActivity;

    //判断是否授权
    private boolean mCameraCheck = true;

    //目录文件
    private String mCaptureDir;

    //是否抓拍成功
    private boolean mSucCapture = false;

    //是否打开闯入者功能
    private boolean mOpenIntruder;

    //下一次拍照的序号
    private int mCaptureIndex;

    private Camera mCamera;

    //处理拍照消息
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    captureImage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }
    });

    /**
     * 初始化
     *
     * @param activity
     */
    public AppCamera(Activity activity) {
        mActivity = activity;
        int cameraPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ((cameraPermission == PackageManager.PERMISSION_GRANTED) && (storagePermission == PackageManager.PERMISSION_GRANTED)) {
            //有权限
        } else {
            mCameraCheck = false;
        }
        // 判断是否启动
        mCaptureDir = FileUtil.getInstance().getExternalFilesDir(mActivity, "image");
        mOpenIntruder = PreferenceUitl.getInstance(mActivity).getBoolean(IntruderUtil.openIntruder(), false);
        //读取保存在sp中的index值
        mCaptureIndex = PreferenceUitl.getInstance(mActivity).getInt(IntruderUtil.getIntruderIndex(),
                IntruderActivity.SCAN_ERROR.length - 1)+1;
    }

    public void handleWrongNumber(int wrongNum) {
        if (mOpenIntruder && mCameraCheck && !mSucCapture && wrongNum >= mCaptureIndex) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 拍照
     */
    public void captureImage() {
        releaseCamera();
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        mCamera = Camera.open(cameraId);
        try {
            mCamera.setPreviewTexture(new SurfaceTexture(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // 以拍照时间（毫秒）为文件名，IntruderPicActivity 按此读取
                FileUtil.getInstance().SaveDataBySd(mCaptureDir + System.currentTimeMillis(), data);
                mSucCapture = true;
                PreferenceUitl.getInstance(mActivity).saveBoolean(IntruderUtil.getCaptureNew(), true);
                releaseCamera();
            }
        });
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void onResume() {
        mSucCapture = false;
    }

    public void onPause() {
        releaseCamera();
    }
}
