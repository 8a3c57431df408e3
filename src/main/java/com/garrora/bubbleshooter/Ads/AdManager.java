/*
 * Connects native game code to the ad providers and the consent form through one lazily created
 * AdManager instance. Native code calls the static entry points, which mostly post to the UI
 * thread and run the matching instance method, while results flow back through the native jni
 * methods posted on MainThreadDispatcher. init stores settings and either calls doInit directly or
 * lets the ConsentForm trigger it through onInitRequested. doInit builds the interstitial and
 * video groups and starts mediation, and the delayed completion callback then sets m_isInited and
 * replays prepare requests queued in the meantime. Until then, an available consent form can stand
 * in for a video or interstitial.
 */
package com.garrora.bubbleshooter.Ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garrora.bubbleshooter.BubbleShooterIce;

import consent.ConsentCallback;
import consent.ConsentForm;
import consent.ConsentShowCallback;

import adcore.AdProvider;

import dispatch.MainThreadDispatcher;

import ads.ExtraVideoAdManager;
import ads.FyberConsentHelper;
import ads.HighVideoAdManager;
import ads.InMobiConsentHelper;
import ads.LevelPlayAdManager;
import ads.MediatedAdManager;
import ads.MintegralConsent;
import ads.UnityConsent;
import ads.ValueAdManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {

    /**
     * init reads this, so while it returns true consent is skipped only when the caller passes
     * disable_ad_consent.
     */
    public static boolean staticIsSupportAdConsent() {
        return true;
    }
    public static boolean staticIsSupportAdmobMediation() {
        return true;
    }
    /**
     * Native-side receivers, called here only from runnables posted on MainThreadDispatcher; the
     * consent-driven paths in this class always report slot 0.
     */
    public static native void jniAdANRRateDetected(int rate);
    public static native void jniAdANRRateDetectedIronSource(int rate);
    public static native void jniAdConsentDidObtain(int status);
    public static native void jniAdConsentDidCache();
    public static native void jniAdConsentShowFailed();
    public static native void jniAdConsentUMPUpdateAlertDidCache();


    public static native void jniAdInterstitialDidDismiss(int slot);
    public static native void jniAdInterstitialDidCache(int slot);
    public static native void jniAdInterstitialDidShow(int slot);

    public static native void jniAdVideoDidCache(int slot);
    public static native void jniAdVideoDidShow(int slot);
    public static native void jniAdVideoDidShowFailed(int slot);
    public static native void jniAdVideoDidDismiss(int slot);
    public static native void jniAdVideoDidCacheFailed();
    public static native void jniAdVideoCompleted(int slot);

    /**
     * Created by sharedInstance under __shareAdManagerLock; the static getters read it without the
     * lock and fall back to defaults while it is null.
     */
    private static AdManager __sharedAdManagerInstance  =null;
    private static final Object __shareAdManagerLock  = new Object();
    /**
     * When true, an available consent form counts as a ready video or interstitial before init
     * even if the caller did not accept consent, and a cached form is also announced as cached
     * video and interstitial ads.
     */
    private AtomicBoolean m_forceAdsIncludeConsent = new AtomicBoolean(true);
    /**
     * Guards reads of m_adConsent in the consent queries and the writes of m_isInited and
     * m_isMediationIniting.
     */
    private final Object m_adConsentLock = new Object();
    /**
     * Created once by createAdConsent, either from init when consent is not disabled or from the
     * test helpers; stays null otherwise.
     */
    private ConsentForm m_adConsent = null;
    private boolean m_isAdConsentDisabled = false;
    /**
     * Set when the form reports a cached update before mediation init finished, so
     * adMediationInitCompleted can deliver that event afterwards.
     */
    private boolean m_isAdConsentUpdateCacheWaitingForInit = false;
    private boolean m_isAutoCacheDisabled = false;

    /**
     * Updated by the detection callbacks and checked by isAdDisable, whereas m_lastUserANRRate
     * keeps the rate passed to init and is forwarded to the providers.
     */
    private int m_userANRRate = 0;
    private int m_lastUserANRRate = 0;
    private boolean m_isInited = false;
    /**
     * True from the start of doInit until completion or failure; while set, init keeps its stored
     * settings and doInit does not rebuild providers.
     */
    private boolean m_isMediationIniting = false;
    /**
     * doInit coerces any value other than 1 or 2 to 1.
     */
    private int m_mediation=0;
    /**
     * Only 0 makes doInit try the extra video providers; any other value adds a second mediated
     * provider instead.
     */
    private int m_mediationFill=0;
    private boolean m_isBannerEnabled = false;
    private boolean m_isAdMediationValueEnabled = true;

    /**
     * Both groups stay null until doInit builds them, so every ready, load and show check before
     * that returns false or does nothing.
     */
    private InterstitialGroup m_interstitialGroup = null;
    private VideoGroup m_videoGroup = null;
    /**
     * Receives pause, resume and destroy; it holds only the provider created in doInit's list
     * step, not the providers added to the groups.
     */
    private ArrayList<AdProvider> m_allSupportAds = null;

    // Ads are turned off on a few API 27 devices and for the highest user ANR rate level.
    public static boolean isAdDisable() {
        // Any exception during the checks is swallowed, and the method then reports ads as
        // enabled.
        try {
            if(Build.VERSION.SDK_INT == 27) {
                if (Build.DEVICE != null) {
                    if (Build.DEVICE.contains("HWDRA-MG")
                            || Build.DEVICE.contains("U683CL")
                            || Build.DEVICE.contains("HWCAG-L6737M")) {
                        return true;
                    }
                }
            }

            // Calling sharedInstance here creates the singleton if it does not exist yet.
            if (AdManager.sharedInstance().m_userANRRate == 4) {
                return true;
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns the raw stored setting, which doInit may already have coerced to 1, and returns 0
     * before the singleton exists.
     */
    public static int getAdMediation() {
        AdManager __self = __sharedAdManagerInstance;
        if(__self !=null)
            return __self.m_mediation;
        return 0;
    }
    public static int getUserANRRate() {
        AdManager __self = __sharedAdManagerInstance;
        if(__self !=null)
            return __self.m_userANRRate;
        else
            return 0;
    }

    /**
     * Only the null check is under the lock; m_isInited is read after it is released.
     */
    public static boolean isAdMediationInited() {
        AdManager __self = null;
        synchronized (__shareAdManagerLock) {
            __self = __sharedAdManagerInstance;
            if(__self == null)
                return false;
        }
        return __self.m_isInited;
    }

    /**
     * Moves to the UI thread and then waits a further 500 ms on the main looper before
     * adMediationInitCompleted runs. If the singleton does not exist yet, the event is dropped.
     */
    public static void onMediationInitCompleted() {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (__shareAdManagerLock) {
                    AdManager __self = __sharedAdManagerInstance;
                    if (__self != null) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                __self.adMediationInitCompleted();
                            }
                        },500);
                    }
                }
            }
        });
    }

    /**
     * Same hop and 500 ms delay as the completion path; the failure only clears the initing flag.
     */
    public static void onMediationInitFailed() {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (__shareAdManagerLock) {
                    AdManager __self = __sharedAdManagerInstance;
                    if (__self != null) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                __self.adMediationInitFailed();
                            }
                        },500);
                    }
                }
            }
        });

    }
    /**
     * Double use of the same lock keeps two threads from creating separate instances.
     */
    public static AdManager sharedInstance() {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null) {
                __sharedAdManagerInstance = new AdManager();
            }
            return __sharedAdManagerInstance;
        }
    }

    /**
     * The early return on a missing singleton also skips AdBanner, so the banner gets no lifecycle
     * call before the first sharedInstance.
     */
    public static void onPause(Activity activity) {
        AdManager __self = null;
        synchronized (__shareAdManagerLock) {
            __self = __sharedAdManagerInstance;
            if(__self == null)
                return;
            __self.pause(activity);
        }
        AdBanner.onPause(activity);
    }

    public static void onResume(Activity activity) {
        AdManager __self = null;
        synchronized (__shareAdManagerLock) {
            __self = __sharedAdManagerInstance;
            if(__self == null)
                return;
            __self.resume(activity);
        }
        AdBanner.onResume(activity);
    }

    public static void onDestroy(Context context) {
        AdManager __self = null;
        synchronized (__shareAdManagerLock) {
            __self = __sharedAdManagerInstance;
            if(__self == null)
                return;
            __self.destroy(context);
        }
        AdBanner.onDestroy(context);
    }


    /**
     * The stored rate and the native notification travel on two separate queues, so neither is
     * guaranteed to happen before the other. isAdDisable sees the new rate only after the
     * UI-thread runnable ran.
     */
    public static void onUserANRRateDetected(int rate) {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().m_userANRRate = rate;
            }
        });
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdANRRateDetected(rate);
            }
        });
    }

    public static void onUserANRRateDetectedIronSource(int rate) {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().m_userANRRate = rate;
            }
        });
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdANRRateDetectedIronSource(rate);
            }
        });
    }
    /**
     * Each static consent query reads m_adConsent under the lock, calls the form outside it, and
     * returns false when no form exists.
     */
    public static boolean staticIsConsentOptionsRequired() {
        return AdManager.sharedInstance().isConsentOptionsRequired();
    }
    protected boolean isConsentOptionsRequired() {
        ConsentForm consentForm = null;
        synchronized ( m_adConsentLock) {
            consentForm = m_adConsent;
            if(consentForm == null)
                return false;
        }
        return consentForm.isOptionsRequired();
    }

    public static boolean staticIsConsentRequiredAndReady() {
        return AdManager.sharedInstance().isConsentRequiredAndReady();
    }
    /**
     * Returns false once mediation init has finished, so the consent form is offered as an ad only
     * before init.
     */
    protected boolean isConsentRequiredAndReady() {
        ConsentForm consentForm = null;
        synchronized ( m_adConsentLock) {
            if(m_isInited)
                return false;
            consentForm = m_adConsent;
            if(consentForm == null)
                return false;
        }
        return consentForm.isFormAvailable();
    }

    public static boolean staticIsConsentRejectedAndReadyAgain() {
        return AdManager.sharedInstance().isConsentRejectedAndReadyAgain();
    }
    /**
     * The mirror of the previous check: it can be true only after init.
     */
    protected boolean isConsentRejectedAndReadyAgain() {
        ConsentForm consentForm = null;
        synchronized ( m_adConsentLock) {
            if (!m_isInited)
                return false;

            consentForm = m_adConsent;
            if (consentForm == null)
                return false;
        }
        return consentForm.isReadyAgainAfterReject();
    }
    public static boolean staticIsConsentObtainedAndAccepted() {
        return AdManager.sharedInstance().isConsentObtainedAndAccepted();
    }
    protected boolean isConsentObtainedAndAccepted() {
        ConsentForm consentForm = null;
        synchronized ( m_adConsentLock) {
            consentForm = m_adConsent;
            if(consentForm == null)
                return false;
        }
        return consentForm.isAccepted();
    }

    public static boolean staticIsConsentObtainedAndRejected() {
        return AdManager.sharedInstance().isConsentObtainedAndRejected();
    }
    protected boolean isConsentObtainedAndRejected() {
        ConsentForm consentForm = null;
        synchronized ( m_adConsentLock) {
            consentForm = m_adConsent;
            if(consentForm == null)
                return false;
        }
        return consentForm.isRejected();
    }

    public static void staticForceAllAdsIncludeConsent(boolean forceIncludeConsent) {
        AdManager.sharedInstance().forceAllAdsIncludeConsent(forceIncludeConsent);
    }

    public static boolean staticIsAdVideoCached(boolean accept_consent) {
        return AdManager.sharedInstance().isAdVideoCached(accept_consent);
    }

    /**
     * Readiness is sampled on the caller's thread before the show is posted, so the returned value
     * may differ from the state the UI-thread showAdVideo later sees.
     */
    public static boolean staticShowAdVideo(boolean muted, boolean accept_consent) {
        boolean ready = staticIsAdVideoCached(accept_consent);
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().showAdVideo(muted, accept_consent);
            }
        });
        return ready;
    }

    /**
     * All settings are applied later on the UI thread, and only if no mediation init is already
     * running there.
     */
    public static void staticInit(int mediation, int user_anr_rate, int mediation_fill, boolean disable_ad_consent, boolean disable_auto_cache, boolean enable_banner, boolean enable_ad_mediation_value) {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().init(mediation, user_anr_rate,
                        mediation_fill, disable_ad_consent,
                        disable_auto_cache, enable_banner,
                        enable_ad_mediation_value);
            }
        });
    }

    public static boolean staticIsLoadingAdVideo( ) {
        return AdManager.sharedInstance().isLoadingAdVideo();
    }
    public static void staticPrepareAdVideo(boolean muted) {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().prepareAdVideo(muted);
            }
        });
    }

    /**
     * True when the pre-init consent form is available and either forced or accepted, or otherwise
     * when the interstitial group has a ready ad. isInterstitialReady is false before init, so
     * only the consent form can make this true early.
     */
    public static boolean staticShowInterstitial(boolean muted, boolean accept_consent) {
        boolean ready = AdManager.sharedInstance().isConsentRequiredAndReady() && (AdManager.sharedInstance().m_forceAdsIncludeConsent.get() || accept_consent);
        if(ready == false) {
            ready = AdManager.sharedInstance().isInterstitialReady();
        }
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().showInterstitial(muted, accept_consent);
            }
        });
        return ready;
    }
    public static void staticPrepareInterstitial(boolean muted) {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().prepareInterstitial(muted);
            }
        });
    }

    /**
     * Does nothing before doInit creates the provider list; the same holds for pause and resume.
     */
    public void destroy(Context context) {
        if(m_allSupportAds != null && m_allSupportAds.size()>0) {
            for(AdProvider ad : m_allSupportAds) {
                ad.onDestroy(context);
            }
        }
    }

    public void pause(Activity activity) {
        if(m_allSupportAds != null && m_allSupportAds.size()>0) {
            for(AdProvider ad : m_allSupportAds) {
                ad.onPause(activity);
            }
        }
    }
    public void resume(Activity activity) {
        if(m_allSupportAds != null && m_allSupportAds.size()>0) {
            for(AdProvider ad : m_allSupportAds) {
                ad.onResume(activity);
            }
        }
    }


    public void forceAllAdsIncludeConsent(boolean forceIncludeConsent) {
        m_forceAdsIncludeConsent.set(forceIncludeConsent);
    }
    // Before init, a pending consent form counts as a ready video.
    protected boolean isAdVideoCached(boolean accept_consent) {
        // Before init this reads m_adConsent without taking m_adConsentLock.
        if(m_isInited) {

            if(m_videoGroup != null) {
                return m_videoGroup.hasReadyAd();
            }
        } else {
            if(accept_consent || m_forceAdsIncludeConsent.get()) {
                if(m_adConsent != null && m_adConsent.isFormAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInterstitialReady() {
        if(m_isInited) {

            if(m_interstitialGroup != null) {
                return m_interstitialGroup.hasReadyAd();
            }
        }
        return false;
    }

    /**
     * Before init it reports loading while a video prepare is queued, even though no provider
     * exists yet.
     */
    public boolean isLoadingAdVideo( ) {
        if(m_isInited) {
            if(m_videoGroup!=null) {
                return m_videoGroup.isLoading();
            }
        } else {
            if(m_isWaitingToVideoPrepare)
                return true;
        }
        return false;
    }
    /**
     * If ads are not initialized, it first retries init with the stored settings. Init normally
     * finishes asynchronously, so the request is queued with its mute flag and replayed by
     * checkVideoPrepareQueue. Repeated calls keep only the last mute value. For example,
     * prepareAdVideo(true) before init queues true, and on completion prepareAdVideo(true) runs
     * again and reaches preload.
     */
    public void prepareAdVideo(boolean muted) {
        if(isAdDisable()) {
            return;
        }
        if(!m_isInited) {
            init(m_mediation, m_lastUserANRRate, m_mediationFill, m_isAdConsentDisabled, m_isAutoCacheDisabled, m_isBannerEnabled, m_isAdMediationValueEnabled);
        }
        if(!m_isInited) {
            m_isWaitingToVideoPrepare = true;
            m_videoPrepareIsMute = muted;
            return;
        }
        if(m_videoGroup != null) {
            m_videoGroup.preload(muted);
        }
    }

    /**
     * Same queueing as prepareAdVideo, replayed by checkInterstitialPrepareQueue, ending in
     * loadAds instead of preload.
     */
    public void prepareInterstitial(boolean muted) {
        if(isAdDisable()) {
            return;
        }
        if(!m_isInited) {
            init(m_mediation, m_lastUserANRRate, m_mediationFill, m_isAdConsentDisabled, m_isAutoCacheDisabled, m_isBannerEnabled, m_isAdMediationValueEnabled);
        }
        if(!m_isInited) {
            m_isWaitingToInterstitialPrepare = true;
            m_interstitialPrepareIsMute = muted;
            return;
        }
        if(m_interstitialGroup != null) {
            m_interstitialGroup.loadAds(muted);
        }
    }

    /**
     * The show event is posted right after the form is asked to show, without waiting for it to
     * appear, so native code may receive show followed by show-failed. When consent is obtained,
     * it reports completed and dismissed for slot 0 and then the consent status.
     */
    protected void showConsentAsVideo() {
        ConsentForm consentForm = m_adConsent;
        if(consentForm == null) {
            onJniCallbackAdVideoDidShowFailed(0);
            return;
        }
        consentForm.showConsentForm(new ConsentShowCallback() {
            @Override
            public void onShowFailed() {
                onJniCallbackAdVideoDidShowFailed(0);
            }

            @Override
            public void onConsentObtained() {
                onJniCallbackAdVideoAndConsentDidDismiss(0);
                onJniCallbackConsentDidObtain();
            }
        });
        onJniCallbackAdVideoDidShow(0);
    }
    /**
     * Unlike the video variant, it reports neither show nor show failure; native code hears only
     * the dismissal and the consent status once consent is obtained.
     */
    protected void showConsentAsInterstitial() {
        ConsentForm consentForm = m_adConsent;
        if(consentForm == null)
            return;
        consentForm.showConsentForm(new ConsentShowCallback() {
            @Override
            public void onShowFailed() {

            }

            @Override
            public void onConsentObtained() {
                onJniCallbackAdInterstitialAndConsentDidDismiss(0);
                onJniCallbackConsentDidObtain();
            }
        });
    }

    /**
     * Fails once mediation is initialized or when no form is available, since this alert is only
     * meant before init.
     */
    protected void showConsentAlert() {
        if(m_isInited) {
            onJniCallbackConsentShowFailed();
            return;
        }
        if(!isConsentRequiredAndReady()) {
            onJniCallbackConsentShowFailed();
            return;
        }
        ConsentForm consentForm = m_adConsent;
        if(consentForm == null) {
            onJniCallbackConsentShowFailed();
            return;
        }
        consentForm.showConsentForm(new ConsentShowCallback() {
            @Override
            public void onShowFailed() {
                onJniCallbackConsentShowFailed();
            }

            @Override
            public void onConsentObtained() {
                onJniCallbackConsentDidObtain();
            }
        });
    }

    /**
     * Works before or after init. Once consent changes, it waits 500 ms on the main looper and
     * then pushes the new consent to the providers, which updateAllConsent only does after init,
     * before reporting the status.
     */
    protected void showConsentOptionsAlert() {
        ConsentForm consentForm = m_adConsent;
        if(consentForm == null) {
            onJniCallbackConsentShowFailed();
            return;
        }
        consentForm.showOptionsForm(new ConsentShowCallback() {
            @Override
            public void onShowFailed() {
                onJniCallbackConsentShowFailed();
            }

            @Override
            public void onConsentObtained() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAllConsent();
                        onJniCallbackConsentDidObtain();
                    }
                },500);
            }
        });
    }

    /**
     * After init it defers entirely to the video group; before init it can only show the consent
     * form, under the same condition isAdVideoCached checks.
     */
    public void showAdVideo(boolean muted, boolean accept_consent) {
        if(m_isInited) {
            if(m_videoGroup != null) {
                m_videoGroup.tryShow(muted);
            }
        } else {
            if(accept_consent || m_forceAdsIncludeConsent.get()) {
                if(m_adConsent != null && m_adConsent.isFormAvailable()) {
                    showConsentAsVideo();
                }
            }
        }
    }
    /**
     * The interstitial counterpart of showAdVideo, with showConsentAsInterstitial as the pre-init
     * fallback.
     */
    public void showInterstitial(boolean muted, boolean accept_consent) {
        if(m_isInited) {
            if(m_interstitialGroup != null) {
                m_interstitialGroup.showReadyAd(muted);
            }
        } else {
            if(accept_consent || this.m_forceAdsIncludeConsent.get()) {
                if(m_adConsent != null && m_adConsent.isFormAvailable()) {
                    showConsentAsInterstitial();
                }
            }
        }
    }

    /**
     * Each onJniCallback helper posts its native call through MainThreadDispatcher instead of
     * calling native code on the current thread.
     */
    protected void onJniCallbackAdVideoDidShow(final int r){
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdVideoDidShow(r);
            }
        });
    }

    protected void onJniCallbackAdVideoDidShowFailed(final int r){
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdVideoDidShowFailed(r);
            }
        });
    }

    /**
     * Completed is sent before dismissed in one runnable, so native code sees the reward before
     * the close.
     */
    protected void onJniCallbackAdVideoAndConsentDidDismiss(final int r){
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdVideoCompleted(r);
                jniAdVideoDidDismiss(r);
            }
        });
    }

    protected void onJniCallbackAdInterstitialAndConsentDidDismiss(final int r){
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdInterstitialDidDismiss(r);
            }
        });
    }
    /**
     * With forced consent inclusion, a cached form is also reported as cached video and
     * interstitial on slot 0, matching isAdVideoCached and staticShowInterstitial, which treat the
     * form as a ready ad.
     */
    protected void onJniCallbackConsentFormDidCache() {
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if(m_forceAdsIncludeConsent.get()) {
                    jniAdVideoDidCache(0);
                    jniAdInterstitialDidCache(0);
                }
                jniAdConsentDidCache();
            }
        });
     }
    protected void onJniCallbackConsentShowFailed() {
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdConsentShowFailed();
            }
        });
    }
    protected void onJniCallbackUpdateConsentFormDidCache() {
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdConsentUMPUpdateAlertDidCache();
            }
        });
    }
    // Reports 0 without a consent form, 1 when consent is granted, otherwise 2.
    protected void onJniCallbackConsentDidObtain() {
        // The status is computed when this is called, not when the posted runnable runs.
        ConsentForm consentForm = m_adConsent;
        int status = 0;
        if(consentForm != null) {
            status = consentForm.isConsentGranted()?1:2;
        }
        final int s = status;
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniAdConsentDidObtain(s);
            }
        });
    }

    /**
     * The flag is cleared only after the replay; after init prepareInterstitial goes straight to
     * loadAds and does not re-queue. The true result tells the caller to delay the video replay.
     */
    private boolean checkInterstitialPrepareQueue() {
        if(m_isWaitingToInterstitialPrepare) {
            prepareInterstitial(m_interstitialPrepareIsMute);
            m_isWaitingToInterstitialPrepare = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prepare requests made before init finished, with the mute flag of the latest call.
     */
    private boolean m_isWaitingToInterstitialPrepare = false;
    private boolean m_interstitialPrepareIsMute = false;
    private boolean m_isWaitingToVideoPrepare = false;
    private boolean m_videoPrepareIsMute = false;
    private void checkVideoPrepareQueue() {
        if(m_isWaitingToVideoPrepare) {
            prepareAdVideo(m_videoPrepareIsMute);
            m_isWaitingToVideoPrepare = false;
        }
    }
    // Mediation 1 builds the mediated ad groups; mediation 2 uses the IronSource provider only.
    private void doInit() {
        // With ads disabled it marks itself initialized without creating groups or providers, so
        // later ready and show calls find null groups and do nothing.
        if(m_isInited){
            return ;
        }
        if(AdManager.isAdDisable()) {
            synchronized ( m_adConsentLock)
            {
                m_isMediationIniting = false;
                m_isInited = true;
            }
            return;
        }
        // Guards against starting a second mediation init while one is running. A failed init
        // clears the flag, so a later call can run this again.
        if(!m_isMediationIniting) {
            m_isMediationIniting = true;
            if(m_mediation !=1 && m_mediation != 2) {
                m_mediation = 1;
            }
            if(m_mediation == 1) {
                // Consent is pushed to the providers before any provider object is created.
                updateConsentBeforeInit();
                m_interstitialGroup = new InterstitialGroup();
                m_videoGroup = new VideoGroup();

                // The top-tier value manager is shared by both groups, while a second non-top-tier
                // one serves video only.
                if(m_isAdMediationValueEnabled) {
                    ValueAdManager topValueVideo = new ValueAdManager();
                    topValueVideo.setTopTierEnabled(true);
                    m_interstitialGroup.addAd(topValueVideo);
                    m_videoGroup.addAd(topValueVideo);
                    ValueAdManager normalValueVideo = new ValueAdManager();
                    normalValueVideo.setTopTierEnabled(false);
                    m_videoGroup.addAd(normalValueVideo);
                } else {
                    MediatedAdManager mediatedAd = new MediatedAdManager();
                    m_interstitialGroup.addAd(mediatedAd);
                    m_videoGroup.addAd(mediatedAd);

                    // For example, with fill 0, an empty high-tier id and a non-empty extra id,
                    // the video group gets mediatedAd, mediatedAd2 and the extra manager, while
                    // the interstitial group gets only mediatedAd.
                    if (m_mediationFill == 0) {
                        HighVideoAdManager highVideoAdManager = new HighVideoAdManager();
                        if (!TextUtils.isEmpty(highVideoAdManager.getVideoAdId())) {
                            m_videoGroup.addAd(highVideoAdManager);
                        } else {
                            MediatedAdManager mediatedAd2 = new MediatedAdManager();
                            m_videoGroup.addAd(mediatedAd2);
                        }

                        ExtraVideoAdManager extraVideoAdManager = new ExtraVideoAdManager();
                        if (!TextUtils.isEmpty(extraVideoAdManager.getVideoAdId())) {
                            m_videoGroup.addAd(extraVideoAdManager);
                        }
                    } else {
                        MediatedAdManager mediatedAd2 = new MediatedAdManager();
                        m_videoGroup.addAd(mediatedAd2);
                    }
                }

                // This list replaces any earlier one and holds only the new provider created
                // below, which is not added to either group.
                m_allSupportAds = new ArrayList<AdProvider>();

                LevelPlayAdManager levelPlayAd = new LevelPlayAdManager();
                m_allSupportAds.add(levelPlayAd);

                MediatedAdManager.startInitialization(m_lastUserANRRate);
            } else if(m_mediation ==2) {
                AdProvider levelPlayAd = null;
                // A provider left at index 0 by an earlier run is reused together with the
                // existing groups, and only initAds is called again.
                if(m_allSupportAds != null && m_allSupportAds.size()>0 && m_allSupportAds.get(0) instanceof LevelPlayAdManager) {
                    levelPlayAd = m_allSupportAds.get(0);
                }
                if(levelPlayAd == null) {
                    updateConsentBeforeInit();

                    levelPlayAd = new LevelPlayAdManager();
                    m_videoGroup = new VideoGroup();

                    m_videoGroup.addAd(levelPlayAd);

                    m_interstitialGroup = new InterstitialGroup();
                    m_interstitialGroup.addAd(levelPlayAd);

                    m_allSupportAds = new ArrayList<AdProvider>();
                    m_allSupportAds.add(levelPlayAd);
                }
                ((LevelPlayAdManager)levelPlayAd).initAds(m_lastUserANRRate, m_isAutoCacheDisabled, m_isBannerEnabled);
            }
        }
    }


    private void adMediationInitCompleted() {
        synchronized ( m_adConsentLock)
        {
            // Marked initialized before the queues are replayed, so the replayed prepare calls
            // take the initialized branch instead of queueing again.
            m_isInited = true;
            m_isMediationIniting = false;
        }
        updateConsentAfterInit();
        // When both requests are queued, the interstitial loads first and the video preload
        // follows 300 ms later; with only a video request it runs at once.
        if(checkInterstitialPrepareQueue()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVideoPrepareQueue();
                }
            }, 300);

        } else {
            checkVideoPrepareQueue();
        }
        AdBanner.onAdMediationInitCompleted();
        // Delivers the consent-update event that onUpdateCached deferred before init, but only if
        // the form is still cached.
        if(m_isAdConsentUpdateCacheWaitingForInit) {
            m_isAdConsentUpdateCacheWaitingForInit = false;
            if (m_adConsent!= null && m_adConsent.isFormCached()) {

                onJniCallbackUpdateConsentFormDidCache();
            }
        }
    }
    /**
     * m_isInited stays false, so the next init or prepare call retries doInit with the stored
     * settings.
     */
    private void adMediationInitFailed() {
        synchronized ( m_adConsentLock) {
            m_isMediationIniting = false;
        }
    }

    private void createAdConsent() {
        // The null check runs outside the lock, and the form is created only once.
        if(m_adConsent == null) {
            synchronized ( m_adConsentLock) {
                m_adConsent = new ConsentForm(new ConsentCallback() {
                    @Override
                    public void onUpdateCached() {
                        // Before init the event is only remembered; adMediationInitCompleted sends
                        // it later.
                        if(m_isInited) {
                            onJniCallbackUpdateConsentFormDidCache();
                            m_isAdConsentUpdateCacheWaitingForInit = false;
                        } else {
                            m_isAdConsentUpdateCacheWaitingForInit = true;
                        }
                    }

                    @Override
                    public void onFormCached() {
                        onJniCallbackConsentFormDidCache();
                    }
                    @Override
                    public void onInitRequested() {
                        doInit();
                    }
                });
            }
        }
    }
    public void init(int mediation, int user_anr_rate, int mediation_fill, boolean disable_ad_consent, boolean disable_auto_cache, boolean enable_banner, boolean enable_ad_mediation_value) {
        // Settings are replaced only when no mediation init is running, so a retry from
        // prepareAdVideo during init keeps the values first passed in.
        if(m_isInited) {
            return;
        }
        if(!m_isMediationIniting) {
            m_lastUserANRRate = user_anr_rate;
            m_mediation = mediation;
            m_mediationFill = mediation_fill;
            m_isAdConsentDisabled = disable_ad_consent;
            m_isAutoCacheDisabled = disable_auto_cache;
            m_isBannerEnabled = enable_banner;
            m_isAdMediationValueEnabled = enable_ad_mediation_value;
        }
        if(!staticIsSupportAdConsent()) {
            m_isAdConsentDisabled = true;
        }
        if(m_isAdConsentDisabled) {
            doInit();
        } else {
            // A new form always requests an update first; an existing form starts mediation
            // directly once ready, and otherwise asks again.
            if(m_adConsent == null) {
                createAdConsent();
                m_adConsent.requestConsentUpdate();
            } else {
                if(m_adConsent.isReadyToInit()) {
                    doInit();
                } else {
                    m_adConsent.requestConsentUpdate();
                }
            }
        }
    }

    private void updateConsentAfterInit() {
        // Sends the consent status and consent string to a provider that needs them after
        // mediation init.
        if(m_isAdConsentDisabled)
            return;
        if(m_adConsent != null && m_adConsent.isConsentInfoReady()) {
            FyberConsentHelper.applyGdprConsent(m_adConsent.getConsentStatus(7), m_adConsent.getConsentString());
        }
    }
    private void updateConsentBeforeInit() {
        // With consent disabled, three providers get a fixed value of 1 and the remaining provider
        // is left untouched.
        if(m_isAdConsentDisabled) {
            UnityConsent.setConsent(1);
            MintegralConsent.setConsent(1);
            LevelPlayAdManager.setConsent(1);
            return;
        }
        if(m_adConsent != null && m_adConsent.isConsentInfoReady()) {
            UnityConsent.setConsent(m_adConsent.getConsentStatus(3));
            MintegralConsent.setConsent(m_adConsent.getConsentStatus(5));
            LevelPlayAdManager.setConsent(m_adConsent.getConsentStatus(2));
            InMobiConsentHelper.applyGdprConsent(m_adConsent.getConsentStatus(9), m_adConsent.getConsentString());
        } else if(m_adConsent != null && m_adConsent.isConsentUnneeded()) {
            UnityConsent.setConsent(1);
        }
    }

    private void updateAllConsent() {
        // Does nothing before init or with consent disabled, because doInit applies consent itself
        // at that point.
        if(!m_isInited || m_isAdConsentDisabled)
            return;
        if(m_adConsent != null && m_adConsent.isConsentInfoReady()) {
           updateConsentBeforeInit();
           updateConsentAfterInit();
        }
    }

    protected void enableConsentTestAndAddTestDevice(String testDeviceId) {
        // The test device can be added only before mediation init, creating the form if needed.
        if(m_isInited) {
            return;
        }
        createAdConsent();
        m_adConsent.addTestDevice(testDeviceId);
    }
    /**
     * Creates the form if needed and can run at any time, including after init.
     */
    protected void enableConsentTestClearConsentInfo() {
        createAdConsent();
        m_adConsent.clearConsentInfo();
    }

    protected void showIronSourceTestSuite() {
        // Allowed before any init has started, or at any time when mediation 2 is selected.
        if((m_isInited || m_isMediationIniting) && m_mediation != 2) {
            return;
        }
        LevelPlayAdManager.enableTestSuite();
    }

    /**
     * Each test and consent-alert wrapper only posts its instance method to the UI thread and
     * returns nothing to native code.
     */
    public static void staticEnableConsentTestAndAddTestDevice(final String testDeviceId) {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().enableConsentTestAndAddTestDevice(testDeviceId);
            }
        });
    }
    public static void staticEnableConsentTestClearConsentInfo() {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().enableConsentTestClearConsentInfo();
            }
        });
    }
    public static void staticShowIronSourceTestSuite() {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().showIronSourceTestSuite();
            }
        });
    }
    public static void staticShowConsentOptionsAlert() {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().showConsentOptionsAlert();
            }
        });
    }

    public static void staticShowConsentAlert() {
        Activity activity = BubbleShooterIce.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.sharedInstance().showConsentAlert();
            }
        });
    }
}
