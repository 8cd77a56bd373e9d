// Stand-in for Facebook Audience Network's settings: registering a test device does nothing, as
// no ad is ever served here.
package com.facebook.ads;

public class e {

    public static void a(String deviceIdHash) {
    }
}
