/*
 * Stand-in for the fingerprint identify library, which no registry here serves: written from this app's
 * callers. It hands on to android.hardware.fingerprint.FingerprintManager.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private final Context mContext;
    private FingerprintManager mFingerprintManager;
    private BaseFingerprint.ExceptionListener mExceptionListener;
    private CancellationSignal mCancellationSignal;
    private boolean mSupportAndroidL;

    public FingerprintIdentify(Context context) {
        mContext = context;
    }

    public void setSupportAndroidL(boolean supportAndroidL) {
        mSupportAndroidL = supportAndroidL;
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
    }

    /**
     * This stub only uses the platform FingerprintManager from Android 6.0 on, whereas the library
     * can also try vendor fingerprint SDKs; mSupportAndroidL is stored but never read here.
     */
    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            onException(e);
        }
    }

    private void onException(Throwable e) {
        if (mExceptionListener != null) {
            mExceptionListener.onCatchException(e);
        }
    }

    public boolean isHardwareEnable() {
        try {
            return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    public boolean isRegisteredFingerprint() {
        try {
            return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    /**
     * Listens for a finger; after maxTimes fingers that do not match, or on a lockout, it fails.
     */
    public void startIdentify(final int maxTimes, final BaseFingerprint.IdentifyListener listener) {
        if (!isFingerprintEnable()) {
            return;
        }
        cancelIdentify();
        mCancellationSignal = new CancellationSignal();
        try {
            mFingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                private int mFailedTimes;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    mFailedTimes++;
                    if (mFailedTimes >= maxTimes) {
                        cancelIdentify();
                        listener.onFailed(false);
                    } else {
                        listener.onNotMatch(maxTimes - mFailedTimes);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT;
                    listener.onFailed(locked);
                }
            }, null);
        } catch (Throwable e) {
            onException(e);
            listener.onStartFailedByDeviceLocked();
        }
    }

    public void cancelIdentify() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
