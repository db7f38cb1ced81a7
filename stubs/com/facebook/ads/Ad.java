// Stand-in for the Facebook Audience Network SDK: an ad that never loads.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
