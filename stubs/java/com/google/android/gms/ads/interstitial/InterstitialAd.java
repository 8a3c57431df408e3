// Stand-in for Google Mobile Ads' interstitial (AdMob; not served to this build). A load fills
// when the ad unit id is non-empty and fails otherwise, answered on the main looper. A show runs
// shown, then dismissed in a later turn of the main looper; an ad shows once, and once shown it
// reports its unit's price (AdValue.forAdUnit) to the OnPaidEventListener. No UI, no network.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAd {
    /** The ad unit ids and requests loads were asked for, in order; tests read them. */
    public static final List<String> adUnitIds = Collections.synchronizedList(new ArrayList<String>());
    public static final List<AdRequest> requests = Collections.synchronizedList(new ArrayList<AdRequest>());

    private final String adUnitId;
    private FullScreenContentCallback callback = null;
    private OnPaidEventListener paidListener = null;
    private boolean shown = false;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        adUnitIds.add(adUnitId);
        requests.add(request);
        final boolean fills = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No ad unit id", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback cb = callback;
        final OnPaidEventListener paid = paidListener;
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (again) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(4, "The ad was already shown", "com.google.android.gms.ads"));
                    return;
                }
                cb.onAdShowedFullScreenContent();
                if (paid != null) paid.onPaidEvent(AdValue.forAdUnit(adUnitId));
                // The user closes the ad in a later turn of the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }
}
