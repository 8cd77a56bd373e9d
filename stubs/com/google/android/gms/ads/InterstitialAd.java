// Stand-in for Google Mobile Ads' interstitial: its loads report no fill, so it is never loaded
// and never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.AdHolder {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(this);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
