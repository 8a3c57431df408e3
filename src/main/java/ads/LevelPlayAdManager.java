/*
 * Adapts the IronSource LevelPlay mediation SDK to the game's ad interfaces for interstitial and
 * rewarded ads, and starts SDK init. initAds must run first: it picks one of two rewarded listener
 * kinds, registers the impression listener and starts LevelPlay.init on a worker thread, whose
 * callbacks set the static init flags and report to AdManager. SDK callbacks record load state
 * under stateLock or rewardLock, then switch to the UI thread through
 * BubbleShooterIce.runOnUiThread, where the on* methods update state and call the registered
 * InterstitialListener or RewardedListener. Load and ready checks add two timers on top of the
 * SDK: a 2-minute window for an outstanding request, and a 50-minute age after which a loaded ad
 * counts as stale.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.garrora.bubbleshooter.Ads.AdManager;
import com.garrora.bubbleshooter.Ads.AdRevenueTracker;
import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import adcore.AdInstance;
import adcore.AdProvider;
import adcore.AdProvider2;
import adcore.InterstitialListener;
import adcore.RewardedListener;

import java.util.Arrays;
import java.util.List;

public class LevelPlayAdManager implements AdProvider2, AdInstance, AdProvider {
    /**
     * Guards the static initialized and initializing flags, which every instance shares and which
     * the init worker thread and the SDK init callbacks write.
     */
    private static final Object initLock = new Object();
    /**
     * Fixed by initAds before any rewarded listener is registered; when false, loadRewarded does
     * nothing and rewarded staleness and request timeouts never fire.
     */
    private boolean useManualRewardedListener = false;
    /**
     * Static, so initAds on any instance returns at once while init is running or done;
     * LevelPlayBannerAd reads it through isInitialized before loading.
     */
    private static boolean initialized = false;
    private static boolean initializing = false;
    /**
     * Set at the start of initIronSource and read right after LevelPlay.init returns, so the
     * elapsed time covers only how long that call took to return on the worker thread.
     */
    private static long initStartTimeMillis = 0;
    private static int initDurationBucket = 0; // 0=unknown, 1=<=800ms, 2=<2000ms, 3=<5100ms, 4=longer
    /**
     * Guards initDurationBucket, which the worker thread writes and loadRewarded and
     * isRewardedReady read; bucket 4 makes both return false for as long as the process runs.
     */
    private static final Object durationLock = new Object();

    public static boolean isInitialized() {
        return initialized;
    }

    private boolean adsEnabled = false;
    private final Object stateLock = new Object();
    private boolean interstitialLoaded = false;
    /**
     * Time the last interstitial load request was issued, or 0 when none is outstanding;
     * isInterstitialRequestTimedOut compares it to a 2-minute window.
     */
    private long interstitialRequestTime = 0;
    /**
     * Time the current interstitial was first seen ready, or 0; isInterstitialStale compares it to
     * 3,000,000 ms, which is 50 minutes.
     */
    private long interstitialLoadTime = 0;
    private String interstitialId = null;
    /**
     * Created lazily on the first loadInterstitial and reused for every later load and show.
     */
    private LevelPlayInterstitialAd interstitialAd = null;
    private InterstitialListener interstitialListener = null;

    /**
     * Shared by both rewarded registration methods, so only the first one to run registers a
     * listener for this instance.
     */
    private boolean rewardedListenersRegistered = false;
    /**
     * Guards rewardedLoaded, rewardedLoadTime and rewardedRequestTime, which SDK callbacks write
     * off the UI thread.
     */
    private final Object rewardLock = new Object();
    private boolean rewardedLoaded = false;
    private long rewardedLoadTime = 0;
    private long rewardedRequestTime = 0;
    /**
     * rewardPending and rewardClosed pair the reward and close callbacks, which may arrive in
     * either order; onRewarded and onRewardedClosed resolve them.
     */
    private boolean rewardPending = false;
    private boolean rewardClosed = false;
    private RewardedListener rewardedListener = null;

    private boolean impressionListenerRegistered = false;

    /**
     * Registers the SDK's manual rewarded listener, used when loadRewarded drives loads itself.
     * Each callback updates state under rewardLock on the SDK's thread, then forwards to the
     * matching on* method on the UI thread.
     */
    private void registerManualRewardedListener() {
        if (rewardedListenersRegistered) {
            return;
        }
        rewardedListenersRegistered = true;

        IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                // The load time starts the 50-minute stale clock, and clearing the request time
                // closes the 2-minute timeout window.
                synchronized (rewardLock) {
                    rewardedLoaded = true;
                    rewardedLoadTime = System.currentTimeMillis();
                    rewardedRequestTime = 0;
                }
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedLoaded();
                    }
                });
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                // A failed load clears all three, so the next loadRewarded issues a new request at
                // once instead of waiting out the timeout.
                synchronized (rewardLock) {
                    rewardedLoaded = false;
                    rewardedLoadTime = 0;
                    rewardedRequestTime = 0;
                }
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedLoadFailed();
                    }
                });
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedOpened();
                    }
                });
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedShowFailed();
                    }
                });
            }

            @Override
            public void onAdClicked(com.ironsource.mediationsdk.model.Placement placement, AdInfo adInfo) {
            }

            // The reward goes through onRewarded, which may hold it until the close callback
            // arrives.
            @Override
            public void onAdRewarded(com.ironsource.mediationsdk.model.Placement placement, AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewarded();
                    }
                });
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedClosed();
                    }
                });
            }
        });
    }

    /**
     * Registers the automatic rewarded listener, which only tracks availability: it touches
     * neither load time nor request time, and in this mode isRewardedStale and
     * isRewardedRequestTimedOut always return false.
     */
    private void registerRewardedListener() {
        if (rewardedListenersRegistered) {
            return;
        }
        rewardedListenersRegistered = true;

        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                synchronized (rewardLock) {
                    rewardedLoaded = true;
                }
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedLoaded();
                    }
                });
            }

            // When the SDK reports no ad available, the listener is told a load failed.
            @Override
            public void onAdUnavailable() {
                synchronized (rewardLock) {
                    rewardedLoaded = false;
                }
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedLoadFailed();
                    }
                });
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedOpened();
                    }
                });
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedShowFailed();
                    }
                });
            }

            @Override
            public void onAdClicked(com.ironsource.mediationsdk.model.Placement placement, AdInfo adInfo) {
            }

            @Override
            public void onAdRewarded(com.ironsource.mediationsdk.model.Placement placement, AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewarded();
                    }
                });
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedClosed();
                    }
                });
            }
        });
    }

    /**
     * Forwards each impression's data to AdRevenueTracker; the flag keeps a retry of initAds after
     * a failed init from adding a second listener.
     */
    private void registerImpressionListener() {
        if (impressionListenerRegistered) {
            return;
        }
        impressionListenerRegistered = true;
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                AdRevenueTracker.trackImpressionData(impressionData);
            }
        });
    }

    /**
     * Sets the SDK's test-suite metadata, then opens its test suite over the BubbleShooterIce
     * activity.
     */
    public static void enableTestSuite() {
        IronSource.setMetaData("is_test_suite", "enable");
        IronSource.launchTestSuite(BubbleShooterIce.getInstance());
    }

    /**
     * Maps the shared consent code to the SDK: 1 grants, 2 withholds, and any other value leaves
     * the SDK's consent as it was.
     */
    public static void setConsent(int consent) {
        if (consent == 1) {
            IronSource.setConsent(true);
        } else if (consent == 2) {
            IronSource.setConsent(false);
        }
    }

    /**
     * On the first call, builds the interstitial with the cached id and wires each callback to the
     * matching on* method on the UI thread; later calls return at once.
     */
    private void ensureInterstitialAd() {
        if (interstitialAd != null) {
            return;
        }
        interstitialAd = new LevelPlayInterstitialAd(getInterstitialId());
        interstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialLoaded();
                    }
                });
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError adError) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialLoadFailed();
                    }
                });
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialDisplayed();
                    }
                });
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialDisplayFailed();
                    }
                });
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialDismissed();
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread that initAds starts; rewarded and banner are the legacy formats,
     * matching the IronSource calls used here and in LevelPlayBannerAd, while interstitials use
     * LevelPlayInterstitialAd.
     */
    private void initIronSource(boolean forceInit) {
        initStartTimeMillis = System.currentTimeMillis();
        List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED, LevelPlay.AdFormat.BANNER);
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(LDJniHelper.getIronSourceAppKey()).withLegacyAdFormats(legacyAdFormats).build();
        LevelPlay.init(BubbleShooterIce.getInstance(), initRequest, new LevelPlayInitListener() {
            @Override
            public void onInitFailed(LevelPlayInitError levelPlayInitError) {
                // Clearing both flags lets a later initAds call try again.
                synchronized (initLock) {
                    initialized = false;
                    initializing = false;
                }
                AdManager.onMediationInitFailed();
            }

            @Override
            public void onInitSuccess(LevelPlayConfiguration levelPlayConfiguration) {
                synchronized (initLock) {
                    initialized = true;
                    initializing = false;
                }
                AdManager.onMediationInitCompleted();
            }
        });
        // For example, if LevelPlay.init returns after 1500 ms, durationMs fails the <=800 test
        // and passes <2000, so bucket 2 is stored and sent to AdManager.
        int bucketToSend;
        synchronized (durationLock) {
            long durationMs = System.currentTimeMillis() - initStartTimeMillis;
            if (durationMs <= 800) {
                initDurationBucket = 1;
            } else if (durationMs < 2000) {
                initDurationBucket = 2;
            } else if (durationMs < 5100) {
                initDurationBucket = 3;
            } else {
                initDurationBucket = 4;
            }
            bucketToSend = initDurationBucket;
        }
        if (bucketToSend != 0) {
            AdManager.onUserANRRateDetectedIronSource(bucketToSend);
        }
    }


    /**
     * True once a loaded interstitial is more than 3,000,000 ms past its load time; an ad loaded
     * at t and checked at t + 3,000,001 ms is stale.
     */
    public boolean isInterstitialStale() {
        try {
            if (interstitialLoaded && System.currentTimeMillis()-interstitialLoadTime > 3000000) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same 50-minute rule for rewarded ads, applied only in manual mode, because only the manual
     * listener and loadRewarded stamp rewardedLoadTime.
     */
    public boolean isRewardedStale() {
        if (!useManualRewardedListener) {
            return false;
        }
        try {
            if (rewardedLoaded && System.currentTimeMillis()-rewardedLoadTime > 3000000) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs on the UI thread after the ad closes; clearing the loaded state keeps
     * isInterstitialReady false until a later load.
     */
    public void onInterstitialDismissed() {
        synchronized (stateLock) {
            interstitialLoadTime = 0;
            interstitialLoaded = false;
        }
        if (interstitialListener != null) {
            interstitialListener.onInterstitialClosed(this);
        }
    }

    /**
     * Also clears the request time, so the next loadInterstitial issues a new request instead of
     * waiting out the 2-minute window.
     */
    public void onInterstitialLoadFailed() {
        synchronized (stateLock) {
            interstitialLoadTime = 0;
            interstitialLoaded = false;
            interstitialRequestTime = 0;
        }
        if (interstitialListener != null) {
            interstitialListener.onInterstitialLoadFailed(this);
        }
    }

    /**
     * Only clears the loaded state; no listener is told about a display failure.
     */
    public void onInterstitialDisplayFailed() {
        synchronized (stateLock) {
            interstitialLoadTime = 0;
            interstitialLoaded = false;
        }
    }

    public void onInterstitialLoaded() {
        synchronized (stateLock) {
            interstitialRequestTime = 0;
            interstitialLoaded = true;
            interstitialLoadTime = System.currentTimeMillis();
        }
        if (interstitialListener != null) {
            interstitialListener.onInterstitialLoaded(this);
        }
    }

    public void onInterstitialDisplayed() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialDisplayed(this);
        }
    }

    /**
     * Close half of the reward handshake: if the reward already arrived, onRewardEarned fires
     * before onRewardedClosed. Otherwise rewardClosed stays true, so a later onRewarded still
     * grants the reward. showRewarded resets both flags before each show.
     */
    public void onRewardedClosed() {
        rewardClosed = true;
        if (rewardPending) {
            rewardPending = false;
            rewardClosed = false;
            if (rewardedListener != null) {
                rewardedListener.onRewardEarned(this);
            }
        }
        if (rewardedListener != null) {
            rewardedListener.onRewardedClosed(this);
        }
    }

    /**
     * Reward half of the handshake: a reward that arrives after close is granted at once, and one
     * that arrives before close is held in rewardPending until onRewardedClosed.
     */
    public void onRewarded() {
        rewardPending = true;
        if (rewardClosed) {
            rewardPending = false;
            rewardClosed = false;
            if (rewardedListener != null) {
                rewardedListener.onRewardEarned(this);
            }
        }
    }

    public void onRewardedLoadFailed() {
        if (rewardedListener != null) {
            rewardedListener.onRewardedLoadFailed(this);
        }
    }

    public void onRewardedShowFailed() {
        if (rewardedListener != null) {
            rewardedListener.onRewardedShowFailed(this);
        }
    }

    public void onRewardedLoaded() {
        if (rewardedListener != null) {
            rewardedListener.onRewardedLoaded(this);
        }
    }

    public void onRewardedOpened() {
        if (rewardedListener != null) {
            rewardedListener.onRewardedOpened(this);
        }
    }

    /**
     * True when a request has been outstanding more than 120,000 ms. It then clears the request
     * time, so only the first call after expiry returns true; loadInterstitial relies on this to
     * send a fresh request.
     */
    @Override
    public boolean isInterstitialRequestTimedOut() {
        try {
            if (interstitialRequestTime > 0 && System.currentTimeMillis() - interstitialRequestTime > 120000.0) {
                interstitialRequestTime = 0;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    /**
     * Rewarded version of the 2-minute check, run under rewardLock and only in manual mode; it
     * also clears the request time when it fires.
     */
    @Override
    public boolean isRewardedRequestTimedOut() {
        if (!useManualRewardedListener) {
            return false;
        }
        try {
            synchronized (rewardLock) {
                if (rewardedRequestTime > 0 && System.currentTimeMillis() - rewardedRequestTime > 120000.0) {
                    rewardedRequestTime = 0;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true while a load request is in flight, whether just issued or still inside its
     * 2-minute window. Returns false when rewarded ads are off (bucket 4 or automatic mode), when
     * an ad is already available (after reporting it as loaded), or on any exception.
     */
    @Override
    public boolean loadRewarded(boolean muted) {
        synchronized (durationLock) {
            if (initDurationBucket == 4) {
                return false;
            }
        }
        if (!useManualRewardedListener) {
            return false;
        }
        try {
            // A stale ad's time is cleared, so an ad the SDK still holds is stamped afresh below.
            if (isRewardedStale()) {
                synchronized (rewardLock) {
                    rewardedLoaded = false;
                    rewardedLoadTime = 0;
                }
            }
            if (!IronSource.isRewardedVideoAvailable()) {
                // A request still inside its window is not repeated: one sent at t returns true at
                // t + 90,000 ms without a new request, but at t + 130,000 ms the timeout clears it
                // and a new request follows.
                if (rewardedRequestTime > 0 && !isRewardedRequestTimedOut()) {
                    return true;
                }
                synchronized (rewardLock) {
                    rewardedLoaded = false;
                    rewardedLoadTime = 0;
                    rewardedRequestTime = System.currentTimeMillis();
                }
                IronSource.loadRewardedVideo();
                return true;
            }

            synchronized (rewardLock) {
                rewardedLoaded = true;
                // Keeps the first sighting time, so staleness counts from when the ad first became
                // available, or from this call once a stale ad was cleared above.
                if (rewardedLoadTime == 0) {
                    rewardedLoadTime = System.currentTimeMillis();
                }
            }
            // An ad the SDK already holds is reported to the listener straight away, without
            // waiting for an SDK callback.
            if (rewardedListener != null) {
                rewardedListener.onRewardedLoaded(this);
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void setRewardedListener(RewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    @Override
    public int getRewardedProviderId() {
        return 14;
    }

    @Override
    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    @Override
    public int getInterstitialProviderId() {
        return 14;
    }

    /**
     * Resets the reward handshake before each show, so flags left by an earlier show cannot grant
     * or hold a reward for this one; in manual mode the loaded state is cleared because the ad is
     * used up.
     */
    @Override
    public boolean showRewarded(boolean muted) {
        try {
            if (IronSource.isRewardedVideoAvailable()) {
                rewardPending = false;
                rewardClosed = false;
                if (useManualRewardedListener) {
                    synchronized (rewardLock) {
                        rewardedLoaded = false;
                        rewardedLoadTime = 0;
                    }
                }
                IronSource.showRewardedVideo();
                return true;
            } else {
                // When the SDK has no ad, the local loaded state is cleared so isRewardedReady
                // returns false.
                synchronized (rewardLock) {
                    rewardedLoaded = false;
                    rewardedLoadTime = 0;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true only when an earlier request is still inside its 2-minute window. Every other
     * path returns false: an ad already ready (reported to the listener), or a newly issued loadAd
     * whose result comes back through onInterstitialLoaded or onInterstitialLoadFailed.
     */
    @Override
    public boolean loadInterstitial(boolean muted) {
        try {
            // Check if previous ad is now stale and reset state to attempt reload
            if (isInterstitialStale()) {
                synchronized (stateLock) {
                    interstitialLoaded = false;
                    interstitialLoadTime = 0;
                }
                interstitialRequestTime = 0;
            }

            // A local copy, so the null check and isAdReady act on the same object.
            LevelPlayInterstitialAd ad = interstitialAd;
            if (ad != null && ad.isAdReady()) {
                synchronized (stateLock) {
                    interstitialLoaded = true;
                    if (interstitialLoadTime == 0) {
                        interstitialLoadTime = System.currentTimeMillis();
                    }
                }
                interstitialRequestTime = 0;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialLoaded(this);
                }
                return false;
            }
            // The interstitial object is created only here, on the first load that finds no ready
            // ad.
            if (interstitialAd == null) {
                ensureInterstitialAd();
            }
            if (interstitialRequestTime > 0 && !isInterstitialRequestTimedOut()) {
                return true;
            }
            interstitialRequestTime = System.currentTimeMillis();
            synchronized (stateLock) {
                interstitialLoaded = false;
                interstitialLoadTime = 0;
            }
            interstitialAd.loadAd();
        } catch (Exception e) {
            // A failed attempt clears the request time, so the next call tries again at once.
            interstitialRequestTime = 0;
        }
        return false;
    }

    /**
     * False when init fell in bucket 4; otherwise needs a loaded ad that is not past 50 minutes,
     * and staleness counts only in manual mode.
     */
    @Override
    public boolean isRewardedReady() {
        synchronized (durationLock) {
            if (initDurationBucket == 4) {
                return false;
            }
        }
        synchronized (rewardLock) {
            if (!rewardedLoaded || isRewardedStale()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Needs the ad object, the loaded flag and an age under 50 minutes; unlike showInterstitial,
     * it does not ask the SDK's isAdReady.
     */
    @Override
    public boolean isInterstitialReady() {
        synchronized (stateLock) {
            if (interstitialAd == null || !interstitialLoaded || isInterstitialStale()) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }


    /**
     * Shows only if the SDK reports the ad ready. The loaded state is cleared before showAd, so
     * isInterstitialReady is false while the ad is up and a new load is needed afterwards.
     */
    @Override
    public boolean showInterstitial(boolean muted) {

        try {
            LevelPlayInterstitialAd ad = interstitialAd;
            if (ad != null && ad.isAdReady()) {
                synchronized (stateLock) {
                    interstitialLoaded = false;
                    interstitialLoadTime = 0;
                }
                interstitialAd.showAd(BubbleShooterIce.getInstance());
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns at once when init is running or done. The rewarded listener mode is fixed by the
     * first call that registers a listener, so a retry after a failed init keeps the earlier mode.
     */
    public void initAds(int anrRate, boolean useManualRewarded, boolean bannerEnabled) {
        if (initialized || initializing) return;
        synchronized (initLock) {
            initializing = true;
        }
        if (!rewardedListenersRegistered) {
            useManualRewardedListener = useManualRewarded;
        }
        if (useManualRewardedListener) {
            registerManualRewardedListener();
        } else {
            registerRewardedListener();
        }
        registerImpressionListener();

        // Init runs off the calling thread; an exception thrown by initIronSource resets the flags
        // and reports failure, just as onInitFailed does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initIronSource(bannerEnabled);
                } catch (Exception e) {
                    synchronized (initLock) {
                        initialized = false;
                        initializing = false;
                    }
                    AdManager.onMediationInitFailed();
                }
            }
        }).start();
    }


    /**
     * Fetched through LDJniHelper on first use and cached; a null result is fetched again on the
     * next call.
     */
    public String getInterstitialId() {
        if (interstitialId == null) {
            interstitialId = LDJniHelper.getIronSourceInterstitialID();
        }
        return interstitialId;
    }
}
