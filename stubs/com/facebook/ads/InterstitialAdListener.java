// Stand-in for Facebook Audience Network's interstitial listener: displayed and dismissed beside
// the events of every ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
