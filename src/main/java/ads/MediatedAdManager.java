package ads;

import android.os.Bundle;

import com.garrora.bubbleshooter.Ads.AdManager;
import com.garrora.bubbleshooter.Ads.AdRevenueTracker;
import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adcore.AdInstance;
import adcore.AdProvider2;
import adcore.InterstitialListener;
import adcore.RewardedListener;

/**
 * Google Mobile Ads provider for interstitial and rewarded ads. SDK init state and the ANR level
 * are static, so all instances and subclasses share them; ad state belongs to each instance.
 */
public class MediatedAdManager implements AdProvider2, AdInstance
{
    private static boolean initialized;
    private static boolean initializing;
    private static final Object initLock = new Object();       // guards initialized + initializing
    private static long initStartTime;
    private static final Object anrLock = new Object();
    /**
     * At level 4 both load methods return false without issuing a request.
     */
    private static int anrLevel;                               // 0=unknown, 1..3=measured, 4=ad loading disabled

    /**
     * True only once the SDK's completion callback has run; set back to false if the init thread
     * throws.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    // Runs the blocking SDK initialization; called from the init thread.
    static void initInBackground() {
        initMobileAds();
    }

    /// Starts async initialization if not already initialized or in progress.
    /// Safe to call multiple times — subsequent calls are no-ops.
    public static void startInitialization(final int anrRate) {
        // Returns at once while a start is in progress or finished. The flags are cleared again
        // only when the init thread throws.
        if (initialized || initializing) return;
        synchronized (initLock) { initializing = true; }

        // Init thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    initInBackground();
                } catch (Exception ignored) {
                    // Reset both flags so a later call can retry the initialization.
                    synchronized (initLock) {
                        initialized = false;
                        initializing = false;
                    }
                }
            }
        }).start();

        // Watchdog thread — if no timing was measured within 6 seconds, assume the worst level
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(6000);
                    int notify = 0;
                    synchronized (anrLock) {
                        // Only a still-unmeasured level is overwritten, so a timing from
                        // initMobileAds that lands first wins. The listener is called outside the
                        // lock.
                        if (anrLevel == 0) {
                            anrLevel = 4;
                            notify = anrLevel;
                        }
                    }
                    // notify stays 0 when a level was already measured, so nothing is reported
                    // twice from here.
                    if (notify != 0) {
                        AdManager.onUserANRRateDetected(notify);
                    }
                } catch (Exception ignored) {}
            }
        }).start();
    }

    private static void initMobileAds() {
        // Taken just before initialize(), so the elapsed time below covers only how long that call
        // blocked this thread.
        initStartTime = System.currentTimeMillis();
        MobileAds.initialize(BubbleShooterIce.getInstance(), new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                synchronized (initLock) {
                    // Both flags change together under the lock, so startInitialization won't
                    // begin a second init after this runs.
                    initialized = true;
                    initializing = false;
                }
                AdManager.onMediationInitCompleted();
            }
        });

        int notify = 0;
        // Classify the device by how long initialize() blocked the calling thread.
        synchronized (anrLock) {
            long elapsed = System.currentTimeMillis() - initStartTime;
            // Example: 800 ms gives level 1, 1500 ms level 2, 4000 ms level 3, and exactly 5100 ms
            // level 4.
            if (elapsed <= 800) {
                anrLevel = 1; // fast
            } else if (elapsed < 2000) {
                anrLevel = 2;
            } else if (elapsed < 5100) {
                anrLevel = 3;
            } else {
                // Blocked for 5.1s or more: ad loading gets disabled
                anrLevel = 4;
            }
            notify = anrLevel;
        }
        if (notify != 0) {
            AdManager.onUserANRRateDetected(notify);
        }
    }

    ///
    ///Inttersitial
    ///

    protected String interstitialAdId = null;
    private InterstitialListener interstitialListener = null;
    private final Object interstitialLock = new Object();
    /**
     * Set by the load callback or by the repair path in loadInterstitial. Cleared as soon as a
     * show starts, so it means loaded and not yet shown.
     */
    private boolean interstitialLoaded = false;
    /**
     * Set just before show() and reset only when a new ad loads or the drop path in
     * loadInterstitial runs. Dismissal leaves it set.
     */
    private boolean interstitialShowing = false;
    private long interstitialRequestTime = 0;   // when the current load request started
    private long interstitialLoadedTime = 0;     // when ad object actually arrived (interstitialLock guarded)

    private InterstitialAd interstitialAd = null;

    /**
     * Load callback. It clears the pending request time so later loads don't wait on it, and it
     * stamps the arrival time for the 50-minute expiry. The listener is called outside the lock.
     */
    public void onInterstitialLoaded(InterstitialAd ad) {
        interstitialAd = ad;
        interstitialShowing = false;
        synchronized (interstitialLock) {
            interstitialRequestTime = 0;
            interstitialLoaded = true;
            interstitialLoadedTime = System.currentTimeMillis();
        }

        InterstitialListener li = interstitialListener;
        if(li != null) {
           li.onInterstitialLoaded(this);
        }
    }

    /**
     * Clears all state, so the next loadInterstitial starts a fresh request instead of waiting
     * on this one.
     */
    public void onInterstitialLoadFailed(LoadAdError adError) {
        interstitialAd = null;
        synchronized (interstitialLock) {
            interstitialLoadedTime = 0;
            interstitialLoaded = false;
            interstitialRequestTime = 0;
        }
        InterstitialListener li = interstitialListener;
        if(li != null) {
            li.onInterstitialLoadFailed(this);
        }
    }

    public void onInterstitialShown() {
        InterstitialListener li = interstitialListener;
        if(li != null) {
            li.onInterstitialDisplayed(this);
        }
    }

    /**
     * The shown ad is discarded after dismissal, so a new load is needed before the next show. An
     * ad loaded while it was on screen has reset interstitialShowing and is kept.
     */
    public void onInterstitialDismissed() {
        if (interstitialShowing) {
            interstitialAd = null;
            synchronized (interstitialLock) {
                interstitialLoadedTime = 0;
                interstitialLoaded = false;
            }
        }
        InterstitialListener li = interstitialListener;
        if(li != null) {
            li.onInterstitialClosed(this);
        }
    }

    /**
     * Only the flags are cleared, and no listener is told. interstitialAd stays set with
     * interstitialShowing true, so the next load or show call drops it.
     */
    public void onInterstitialShowFailed() {
        synchronized (interstitialLock) {
            interstitialLoadedTime = 0;
            interstitialLoaded = false;
        }
    }

    @Override
    public void setInterstitialListener(InterstitialListener dl){
        interstitialListener = dl;
    }

    @Override
    public int getInterstitialProviderId(){
        return 10;
    }

    @Override
    public boolean isInterstitialReady() {
        synchronized (interstitialLock) {
            // All four must hold: an ad object exists, it is not being shown, the loaded flag is
            // set, and it is under 50 minutes old. Expiry is checked inside the lock because it
            // reads interstitialLoadedTime.
            return interstitialAd != null && !interstitialShowing
                && interstitialLoaded && !isInterstitialExpired();
        }
    }

    @Override
    public boolean isInterstitialRequestTimedOut() {
        // A stale request is cleared so a new one can be made.
        try {
            // Example: 2*60*1000 = 120000 ms, so a request still pending 120001 ms after it
            // started is stale. The check also zeroes the request time, so calling it changes
            // state.
            if (interstitialRequestTime > 0 &&
                (System.currentTimeMillis()-interstitialRequestTime) > 2*60*1000) {
                interstitialRequestTime = 0;
                return true;
            }
        }catch(Exception ignored){}

        return false;
    }

    public boolean isInterstitialExpired() {
        try {
            // 50*60*1000 = 3000000 ms. While interstitialLoaded is false, for example once a show
            // has started, the ad never counts as expired here.
            if (interstitialAd != null && interstitialLoaded &&
                (System.currentTimeMillis() - interstitialLoadedTime) > 50*60*1000)
                // 50 minutes
                return true;
        }catch(Exception ignored){}

        return false;
    }

    public String getInterstitialAdId() {
        // Fetched from the native side once and cached. A null result is fetched again on the next
        // call.
        if(interstitialAdId == null) interstitialAdId = LDJniHelper.getAdmobInterstitialID();
        return interstitialAdId;
    }

    /**
     * No extras here, so the request carries no network extras bundle. ValueAdManager overrides
     * this.
     */
    public Bundle getInterstitialExtras() { return null; }

    /**
     * Returns true when a request was issued or one is still pending. Returns false when loading
     * is disabled, when an ad is already held (after announcing it again), or when setup threw.
     */
    @Override
    public boolean loadInterstitial(boolean muted)
    {
        // ANR guard: skip loading when anrLevel==4.
        synchronized (anrLock) {
            if (anrLevel == 4) return false;
        }
        // Any exception in here clears the pending request time and returns false, so the next
        // call can retry.
        try {
            // In-memory ad expired or already shown — drop it
            if(interstitialAd != null && (isInterstitialExpired() || interstitialShowing)) {
                interstitialAd = null;
                synchronized (interstitialLock) {
                    interstitialLoaded = false;
                    interstitialLoadedTime = 0;
                }
                interstitialRequestTime = 0;
                interstitialShowing = false;
            }
            if(interstitialAd != null) {
                // Ad still in memory — repair the flags and report it as loaded.
                synchronized (interstitialLock) {
                    interstitialLoaded = true;
                }
                interstitialRequestTime = 0;
                InterstitialListener li = interstitialListener;
                if (li != null) {
                    li.onInterstitialLoaded(this);
                }
                return false;
            }

            // A stale request has its time zeroed by isInterstitialRequestTimedOut, so execution
            // falls through and issues a new one.
            if (interstitialRequestTime > 0 && !isInterstitialRequestTimedOut()) {
                 // A request already seems active and not stale
                 return true;
            }

            // Set before load(), so a repeated call sees a pending request and returns without
            // loading again.
            interstitialRequestTime = System.currentTimeMillis();
            synchronized (interstitialLock) {
                interstitialLoaded = false;
                interstitialLoadedTime = 0;
            }

            long startTime = System.currentTimeMillis();
            // 0 mutes ad audio and 1 is full volume. The setting applies to the SDK as a whole,
            // not just this ad.
            MobileAds.setAppVolume(muted ? 0 : 1);
            Bundle extras = getInterstitialExtras();
            AdRequest adRequest = extras == null ? new AdRequest.Builder().build() :
                    new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            InterstitialAd.load(
                BubbleShooterIce.getInstance(),
                getInterstitialAdId(),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                      onInterstitialLoaded(loadedAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        onInterstitialLoadFailed(adError);
                    }
                });

            synchronized (anrLock) {
                // A level 3 device is moved to level 4 if building and issuing this request
                // blocked the caller for more than 5.1 s. Levels 1 and 2 are never changed here.
                if (anrLevel == 3 && (System.currentTimeMillis() - startTime) > 5100) {
                    anrLevel = 4;
                    AdManager.onUserANRRateDetected(4);
                }
            }
        }catch(Exception ignored){interstitialRequestTime = 0; return false;}

        return true;
    }
    /**
     * Returns true once show() has been called. What happens next arrives through the full-screen
     * content callbacks.
     */
    @Override
    public boolean showInterstitial(boolean muted)
    {
        try {
            if(interstitialAd != null) {
                // An expired or already-shown ad is dropped without telling the listener.
                if(isInterstitialExpired() || interstitialShowing) {
                    interstitialAd = null;
                    synchronized (interstitialLock) {
                        interstitialLoaded = false;
                        interstitialLoadedTime = 0;
                    }
                    return false;
                }
                // Flags are cleared before showing so isInterstitialReady turns false at once. The
                // ad object is kept until dismissal.
                synchronized (interstitialLock) {
                    interstitialLoaded = false;
                    interstitialLoadedTime = 0;
                }
                MobileAds.setAppVolume(muted ? 0 : 1);
                interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            onInterstitialDismissed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                          onInterstitialShowFailed();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            onInterstitialShown();
                        }
                    });
                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        // Revenue type 2 is interstitial; rewarded uses 1 and banner uses 3.
                        AdRevenueTracker.trackAdValue(adValue, 2);
                    }
                });
                // Set before show(), so isInterstitialReady reports false while the ad is on
                // screen.
                interstitialShowing = true;
                interstitialAd.show(BubbleShooterIce.getInstance());

                return true;
            }
        }catch(Exception ignored){}

        return false;
    }

    ///
    /// VIDEO
    ///

    protected String videoAdId = null;
    private RewardedListener rewardListener = null;
    private final Object rewardLock = new Object();
    private boolean rewardLoaded = false;
    /**
     * Together with rewardDismissed, this records which of the two final callbacks has arrived.
     * Both are reset when a show starts and when the reward is granted.
     */
    private boolean rewardEarned = false;
    private boolean rewardDismissed = false;
    private long rewardRequestTime = 0;   // when the current load request started
    private long rewardLoadedTime = 0;     // when ad object actually arrived (rewardLock guarded)

    private RewardedAd rewardedAd = null;
    private RewardedAd shownRewardedAd = null; // keeps the shown ad until the reward flow completes

    public Bundle getRewardedExtras() { return null; }

    /**
     * Same bookkeeping as onInterstitialLoaded: it clears the pending request, stamps the arrival
     * time and notifies the listener outside the lock.
     */
    public void onRewardedLoaded(RewardedAd ad) {
        rewardedAd = ad;
        rewardRequestTime = 0;
        synchronized (rewardLock) {
            rewardLoaded = true;
            rewardLoadedTime = System.currentTimeMillis();
        }
        RewardedListener li = rewardListener;
        if(li != null) {
            li.onRewardedLoaded(this);
        }
    }
    public void onRewardedLoadFailed(LoadAdError adError) {
        rewardedAd = null;
        rewardRequestTime = 0;
        synchronized (rewardLock) {
            rewardLoaded = false;
            rewardLoadedTime = 0;
        }
        RewardedListener li = rewardListener;
        if(li != null) {
            li.onRewardedLoadFailed(this);
        }
    }
    public void onRewardedShown() {
        RewardedListener li = rewardListener;
        if(li != null) {
            li.onRewardedOpened(this);
        }
    }



    public void onRewardEarned(RewardItem rewardItem) {
        rewardEarned = true;
        // The reward is granted once both the reward and the dismissal have arrived, in either order.
        if (rewardDismissed) {
            rewardEarned = false;
            rewardDismissed = false;
            RewardedListener li = rewardListener;
            if (li != null) {
                li.onRewardEarned(this);
            }
            // The shown ad is released only on a grant. A dismissal without a reward keeps it
            // until the next show replaces it.
            shownRewardedAd = null;
        }
    }

    public void onRewardedDismissed() {
        rewardDismissed = true;
        // The reward is granted once both the reward and the dismissal have arrived, in either order.
        if (rewardEarned) {
            rewardEarned = false;
            rewardDismissed = false;
            RewardedListener li = rewardListener;
            if (li != null) {
                li.onRewardEarned(this);
            }
            shownRewardedAd = null;
        }
        // Closed is always reported. If the reward came first, onRewardEarned precedes it; if the
        // reward arrives later, the grant follows from onRewardEarned.
        RewardedListener li = rewardListener;
        if(li != null) {
            li.onRewardedClosed(this);
        }
    }

    /**
     * The reward flags and shownRewardedAd are left alone here. The next showRewarded resets the
     * flags.
     */
    public void onRewardedShowFailed(AdError adError) {
        RewardedListener li = rewardListener;
        if(li != null) {
            li.onRewardedShowFailed(this);
        }
    }
    @Override
    public void setRewardedListener(RewardedListener rl) {
        rewardListener = rl;
    }

    @Override
    public int getRewardedProviderId()
    {
        return 10;
    }

    @Override
    public boolean isRewardedReady()
    {
        synchronized (rewardLock) {
            // There is no showing flag here, because showRewarded nulls rewardedAd before show()
            // and that makes this false.
            return rewardLoaded && rewardedAd != null && !isRewardedExpired();
        }
    }

    @Override
    public boolean isRewardedRequestTimedOut() {
        // A stale request is cleared so a new one can be made.
        try {
            // Same 120000 ms limit and same reset side effect as the interstitial check.
            if (rewardRequestTime > 0 &&
                (System.currentTimeMillis()-rewardRequestTime) > 2*60*1000) {
                rewardRequestTime = 0;
                return true;
            }
        }catch(Exception ignored){}

        return false;
    }

    public boolean isRewardedExpired() {
        try {
            // Same 3000000 ms (50-minute) limit as interstitials.
            if (rewardedAd != null && rewardLoaded &&
                (System.currentTimeMillis() - rewardLoadedTime) > 50*60*1000)
                // 50 minutes
                return true;
        }catch(Exception ignored){}

        return false;
    }

    /**
     * Same contract as loadInterstitial. A held ad is dropped only on expiry, because a shown
     * rewarded ad has already been moved out of rewardedAd.
     */
    @Override
    public boolean loadRewarded(boolean muted) {
        // ANR guard: skip loading when anrLevel==4.
        synchronized (anrLock) {
            if (anrLevel == 4) return false;
        }
        try {
            // In-memory ad expired — drop it
            if (rewardedAd != null && isRewardedExpired()) {
                rewardedAd = null;
                synchronized (rewardLock) {
                    rewardLoaded = false;
                    rewardLoadedTime = 0;
                }
            }
            if (rewardedAd != null) {
                // Ad still in memory — repair the flags and report it as loaded.
                synchronized (rewardLock) {
                    rewardLoaded = true;
                }
                rewardRequestTime = 0;
                RewardedListener li = rewardListener;
                if (li != null) {
                    li.onRewardedLoaded(this);
                }
                return false;
            }

            if (rewardRequestTime > 0 && !isRewardedRequestTimedOut()) {
                 // A request already seems active and not stale
                 return true;
            }

            rewardRequestTime = System.currentTimeMillis();
            synchronized (rewardLock) {
                rewardLoaded = false;
                rewardLoadedTime = 0;
            }

            long startTime = System.currentTimeMillis();
            MobileAds.setAppVolume(muted ? 0 : 1);
            Bundle extras = getRewardedExtras();
            AdRequest adRequest = extras == null ? new AdRequest.Builder().build() :
                    new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            RewardedAd.load(BubbleShooterIce.getInstance(), getVideoAdId(), adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            onRewardedLoadFailed(adError);
                        }
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            onRewardedLoaded(ad);
                        }
                    });

            synchronized (anrLock) {
                if (anrLevel == 3 && (System.currentTimeMillis() - startTime) > 5100) {
                    anrLevel = 4;
                    AdManager.onUserANRRateDetected(4);
                }
            }
        }catch(Exception ignored){rewardRequestTime = 0; return false;}

        return true;
    }

    public String getVideoAdId() {
        if(videoAdId == null) videoAdId = LDJniHelper.getAdmobVideoID();
        return videoAdId;
    }

    /**
     * The base unit is not secondary; ExtraVideoAdManager returns true.
     */
    public boolean useSecondaryUnit() { return false; }

    /**
     * Returns true once show() has been called. The reward is granted only after both
     * onRewardEarned and onRewardedDismissed have run.
     */
    @Override
    public boolean showRewarded(boolean muted) {
        try {
            if(rewardedAd != null) {
                if(isRewardedExpired()) {
                    // Expired ad: drop it.
                    rewardedAd = null;
                    synchronized (rewardLock) {
                        rewardLoaded = false;
                        rewardLoadedTime = 0;
                    }
                    return false;
                }
                synchronized (rewardLock) {
                    rewardLoaded = false;
                    rewardLoadedTime = 0;
                }
                // Reset on every show, so the grant pairing starts fresh for this ad.
                rewardEarned = false;
                rewardDismissed = false;
                MobileAds.setAppVolume(muted ? 0 : 1);
                rewardedAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                          onRewardedDismissed();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                          onRewardedShowFailed(adError);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            onRewardedShown();
                        }
                    });
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        // Revenue type 1 is rewarded.
                        AdRevenueTracker.trackAdValue(adValue, 1);
                    }
                });
                // Keep a reference to the shown ad until the reward flow completes.
                shownRewardedAd = rewardedAd;
                // Nulled before show(), so isRewardedReady is false and loadRewarded can fetch
                // the next ad while this one is on screen.
                rewardedAd = null;
                shownRewardedAd.show(BubbleShooterIce.getInstance(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        onRewardEarned(rewardItem);
                    }
                });
                return true;
            }
        }catch(Exception ignored){}

        return false;
    }
}
