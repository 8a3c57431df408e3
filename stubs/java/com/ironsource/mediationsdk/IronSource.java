// Stand-in for the IronSource SDK (LevelPlay's legacy API; not served to this build). Rewarded
// video fills once LevelPlay.init has succeeded, answered on the main looper; a show runs opened,
// rewarded and closed in that order; once opened it reports its impression data (priced under its
// format, "rewarded_video": ImpressionData.forAdUnit) to every impression data listener. No UI, no
// network.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final String REWARDED_VIDEO = "rewarded_video";
    private static final AdInfo REWARDED_AD_INFO = new AdInfo(REWARDED_VIDEO);
    private static LevelPlayRewardedVideoManualListener manualListener = null;
    private static LevelPlayRewardedVideoListener automaticListener = null;
    private static List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();
    private static volatile String initedAppKey = null;
    private static volatile boolean rewardedAvailable = false;
    private static volatile boolean loadingRewarded = false;

    /** Set once launchTestSuite has run; tests read it. */
    public static volatile boolean testSuiteLaunched = false;

    /**
     * Called by the LevelPlay stand-in once its init succeeded: from then on rewarded video fills,
     * and a listener in automatic mode gets its first ad without asking.
     */
    public static void onLevelPlayInited(String appKey) {
        initedAppKey = appKey;
        if (automaticListener != null) {
            loadRewardedVideo();
        }
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        // The listener set last decides whether the app or the SDK asks for rewarded video.
        manualListener = listener;
        automaticListener = null;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        automaticListener = listener;
        manualListener = null;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    /** Called by the LevelPlay stand-ins for each shown ad: every impression data listener hears it. */
    public static void onImpression(ImpressionData impressionData) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(impressionData);
        }
    }

    private static final Map<String, String> metaData = new ConcurrentHashMap<>();

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /** The suite opens only once the app has enabled it through the "is_test_suite" metadata. */
    public static void launchTestSuite(Context context) {
        if ("enable".equals(metaData.get("is_test_suite"))) {
            testSuiteLaunched = true;
        }
    }

    /** The consent last given (kept; nothing is sent anywhere). */
    private static volatile Boolean consent = null;

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void loadRewardedVideo() {
        if (loadingRewarded) return;
        loadingRewarded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingRewarded = false;
                boolean fills = initedAppKey != null && !initedAppKey.isEmpty();
                rewardedAvailable = fills;
                if (manualListener != null) {
                    if (fills) {
                        manualListener.onAdReady(REWARDED_AD_INFO);
                    } else {
                        manualListener.onAdLoadFailed(new IronSourceError(508, "LevelPlay is not initialized"));
                    }
                } else if (automaticListener != null) {
                    if (fills) {
                        automaticListener.onAdAvailable(REWARDED_AD_INFO);
                    } else {
                        automaticListener.onAdUnavailable();
                    }
                }
            }
        });
    }

    public static void showRewardedVideo() {
        final LevelPlayRewardedVideoBaseListener listener = manualListener != null ? manualListener : automaticListener;
        final boolean available = rewardedAvailable;
        rewardedAvailable = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!available) {
                    listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), REWARDED_AD_INFO);
                    return;
                }
                listener.onAdOpened(REWARDED_AD_INFO);
                onImpression(ImpressionData.forAdUnit(REWARDED_VIDEO, REWARDED_VIDEO));
                listener.onAdRewarded(new Placement("DefaultRewardedVideo"), REWARDED_AD_INFO);
                listener.onAdClosed(REWARDED_AD_INFO);
                // In automatic mode the SDK fetches the next ad itself.
                if (listener == automaticListener) {
                    automaticListener.onAdUnavailable();
                    loadRewardedVideo();
                }
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** A banner fills, like rewarded video, once LevelPlay.init has succeeded. */
    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.load(initedAppKey != null && !initedAppKey.isEmpty());
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
