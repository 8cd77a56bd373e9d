// Stand-in for Google Mobile Ads' ad request. There is no ad server here: every request ends in
// ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Reports no fill later on the main thread, to the listener that the ad holds by then.
     */
    static void reportNoFill(final AdHolder ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface AdHolder {
        AdListener getAdListener();
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
