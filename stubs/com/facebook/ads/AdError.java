// Stand-in for Facebook Audience Network's error; the only one here is no fill.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();
}
