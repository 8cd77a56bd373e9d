// Stand-in for Facebook Audience Network's banner view: an empty view whose loads report no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements NoFill.Holder {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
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
}
