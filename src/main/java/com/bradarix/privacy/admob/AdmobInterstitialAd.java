package com.bradarix.privacy.admob;

import android.content.Context;

/**
 * 管理admob广告
 */
public class AdmobInterstitialAd {
    private Context mContext;
    private final String MY_AD_UNIT_ID;
    private AdmobListener mAdmobListener;

    public AdmobInterstitialAd(Context context, AdmobListener admobListener) {
        MY_AD_UNIT_ID = "";
    }

    private void admobPageAds() {

    }

    public void showPageAds() {

    }
}
