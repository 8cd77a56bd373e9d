// Stand-in for Facebook Audience Network's ad listener: onError, loaded (c), clicked (d) and
// impression (e).
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
