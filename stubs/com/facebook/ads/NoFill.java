// Stand-in for Facebook Audience Network's ad server, which is not here: a load reports no fill
// later on the main thread, to the listener that the ad holds by then.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {

    interface Holder extends Ad {
        AdListener getListener();
    }

    static void report(final Holder ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad.getListener();
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
