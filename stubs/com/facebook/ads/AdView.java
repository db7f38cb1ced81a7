// Stand-in for the Facebook Audience Network SDK: an empty banner view whose loadAd() always reports onError, so the app's fallback shows.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No fill"));
        }
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
