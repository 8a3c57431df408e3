// Stand-in for Google Mobile Ads (AdMob): hears that MobileAds.initialize completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
