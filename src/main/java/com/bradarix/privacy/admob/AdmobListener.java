package com.bradarix.privacy.admob;

/**
 * Admob Listener
 */
public interface AdmobListener {

    /**
     * admob广告未加载
     */
    public void AdUnLoaded();

    /**
     * admob广告关闭
     */
    public void onAdClosed();
}
