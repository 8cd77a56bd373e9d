// Stand-in for Google Mobile Ads' banner view: an empty view whose loads report no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements AdRequest.AdHolder {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
