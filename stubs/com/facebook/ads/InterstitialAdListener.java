// Stand-in for Facebook Audience Network's interstitial listener: displayed (a) and dismissed (b)
// beside the events of every ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void a(Ad ad);

    void b(Ad ad);
}
