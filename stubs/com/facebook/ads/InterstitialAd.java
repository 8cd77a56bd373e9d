// Stand-in for Facebook Audience Network's interstitial: loads report no fill, so it is never
// loaded and showing it does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements NoFill.Holder {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public AdListener getListener() {
        return listener;
    }

    public void loadAd() {
        NoFill.report(this);
    }

    public void destroy() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
