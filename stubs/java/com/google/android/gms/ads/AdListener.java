// Stand-in for Google Mobile Ads' banner listener (AdMob is not served to this build).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
