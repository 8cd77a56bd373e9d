// Stand-in for Facebook Audience Network's settings: registering a test device does nothing, as
// no ad is ever served here.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
