// Stand-in for the Facebook Audience Network SDK: what an interstitial reports besides AdListener's events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
