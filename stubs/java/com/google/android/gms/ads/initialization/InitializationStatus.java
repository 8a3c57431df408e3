// Stand-in for Google Mobile Ads (AdMob): the outcome of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
