// Stand-in for Unity LevelPlay's interstitial (not served to this build). A load fills when the
// ad unit id is non-empty and fails otherwise, answered on the main looper. A show runs displayed
// then closed, and the ad is no longer ready; once displayed it reports its impression data
// (ImpressionData.forAdUnit) to IronSource's impression data listeners. No UI, no network.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener = null;
    private volatile boolean ready = false;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fills = adUnitId != null && !adUnitId.isEmpty();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = fills;
                if (listener == null) return;
                if (fills) {
                    listener.onAdLoaded(new LevelPlayAdInfo(adUnitId));
                } else {
                    listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, 626, "No ad unit id"));
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId);
                if (!wasReady) {
                    listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 627, "No ad to show"), info);
                    return;
                }
                listener.onAdDisplayed(info);
                IronSource.onImpression(ImpressionData.forAdUnit("interstitial", adUnitId));
                listener.onAdClosed(info);
            }
        });
    }
}
