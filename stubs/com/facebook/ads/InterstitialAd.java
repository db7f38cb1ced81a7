// Stand-in for the Facebook Audience Network SDK: an interstitial that is never loaded; loadAd() reports onError.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    // Never loaded, so there is nothing to show.
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
