// Stand-in for Facebook Audience Network's interstitial: loads (a) report no fill, so it is never
// loaded (c) and showing it (d) does nothing; b destroys it.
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

    public void a() {
        NoFill.report(this);
    }

    public void b() {
    }

    public boolean c() {
        return false;
    }

    public boolean d() {
        return false;
    }
}
