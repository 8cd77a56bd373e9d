// Stand-in for Facebook Audience Network: an ad placement.
package com.facebook.ads;

public interface Ad {
}
