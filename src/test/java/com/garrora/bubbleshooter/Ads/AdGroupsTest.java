/*
 * Robolectric tests of the rules behind ad loading, expiry, callbacks and value groups. Some go
 * through AdManager's statics after initAds; others build MediatedAdManager, LevelPlayAdManager or
 * ValueAdManager instances directly. Time is pushed by idling the main looper for set
 * milliseconds, or by backdating private timestamps with setField. Results are read from the stub
 * SDKs' recorded unit ids and requests and from NativeSide.heard.
 */
package com.garrora.bubbleshooter.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrora.bubbleshooter.LDJniHelper;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import adcore.AdInstance;
import adcore.RewardedListener;
import ads.LevelPlayAdManager;
import ads.MediatedAdManager;
import ads.ValueAdManager;
import nativeside.NativeSide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the ad groups and providers rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdGroupsTest extends AdTestBase {
	@Test
	public void afterAFailedUnitTheNextOneLoadsAfter15sAndNoFailureIsReported() throws Exception {
		// An empty id makes the first video unit fail.
		NativeSide.settings.setProperty("admob.video.id", "");
		initAds(1, false);
		AdManager.staticPrepareAdVideo(false);
		// At 14999 ms only the failed unit has been asked; the next unit is asked at exactly 15000
		// ms.
		idleFor(14999);
		assertEquals(List.of(""), RewardedAd.adUnitIds);
		idleFor(1);
		assertEquals(List.of("", "admob-video-high", "admob-video-extra"), RewardedAd.adUnitIds);
		assertTrue(AdManager.staticIsAdVideoCached(false));
		// The later units filled, so the earlier failure is never reported to native code.
		assertFalse(NativeSide.heard.contains("jniAdVideoDidCacheFailed()"));
	}

	@Test
	public void aPendingRequestTimesOutAfter2MinutesAndALoadedAdExpiresAfter50() throws Exception {
		MediatedAdManager ad = new MediatedAdManager();
		assertTrue(ad.loadRewarded(false));
		// A second load while a request is pending sends no new request but still returns true.
		assertTrue(ad.loadRewarded(false));
		assertEquals(1, RewardedAd.requests.size());
		// Backdating the request by just over 2 minutes makes the next load send a fresh request.
		setField(ad, "rewardRequestTime", System.currentTimeMillis() - 2 * 60 * 1000 - 1);
		assertTrue(ad.loadRewarded(false));
		assertEquals(2, RewardedAd.requests.size());
		idle();
		assertTrue(ad.isRewardedReady());
		// A loaded ad older than 50 minutes is no longer ready, and the next load sends a third
		// request.
		setField(ad, "rewardLoadedTime", System.currentTimeMillis() - 50 * 60 * 1000 - 1);
		assertFalse(ad.isRewardedReady());
		assertTrue(ad.loadRewarded(false));
		assertEquals(3, RewardedAd.requests.size());
		idle();
		assertTrue(ad.isRewardedReady());
	}

	@Test
	public void aStaleLevelPlayVideoStillAvailableCountsAsCachedOnTheNextPrepare() throws Exception {
		initAds(2, false);
		AdManager.staticPrepareAdVideo(false);
		idle();
		assertTrue(AdManager.staticIsAdVideoCached(false));
		Field providers = AdManager.class.getDeclaredField("m_allSupportAds");
		providers.setAccessible(true);
		// For mediation 2, the first provider in m_allSupportAds is the LevelPlay one whose load
		// time is backdated here.
		Object levelPlay = ((List<?>) providers.get(AdManager.sharedInstance())).get(0);
		setField(levelPlay, "rewardedLoadTime", System.currentTimeMillis() - 50 * 60 * 1000 - 1);
		// Backdating the load time by just over 50 minutes makes the video count as not cached.
		assertFalse(AdManager.staticIsAdVideoCached(false));
		AdManager.staticPrepareAdVideo(false);
		idle();
		// The next prepare makes it count as cached again after one idle.
		assertTrue(AdManager.staticIsAdVideoCached(false));
	}

	@Test
	public void anInterstitialLoadedWhileTheLastOneIsOnScreenOutlivesItsDismissal() {
		MediatedAdManager admob = new MediatedAdManager();
		admob.loadInterstitial(false);
		idle();
		assertTrue(admob.showInterstitial(false));
		// The new load is started while the first interstitial is still on screen.
		assertTrue(admob.loadInterstitial(false));
		idle();
		// The dismissal processed during idle does not clear the interstitial loaded meanwhile.
		assertTrue(admob.isInterstitialReady());
	}

	@Test
	public void showingWithNothingReadyLoadsInstead() throws Exception {
		initAds(1, false);
		// Showing with nothing ready returns false and starts one interstitial load; slot 10 then
		// reports the cache.
		assertFalse(AdManager.staticShowInterstitial(false, false));
		idle();
		assertEquals(List.of("jniAdInterstitialDidCache(10)"), interstitialHeard());
		assertEquals(1, InterstitialAd.requests.size());
	}

	@Test
	public void theRewardIsPairedWithTheCloseInEitherOrder() {
		final List<String> heard = new ArrayList<>();
		RewardedListener listener = new RewardedListener() {
			@Override public void onRewardedLoaded(AdInstance ad) { }
			@Override public void onRewardedLoadFailed(AdInstance ad) { }
			@Override public void onRewardedOpened(AdInstance ad) { }
			@Override public void onRewardedShowFailed(AdInstance ad) { }
			@Override public void onRewardEarned(AdInstance ad) { heard.add("earned"); }
			@Override public void onRewardedClosed(AdInstance ad) { heard.add("closed"); }
		};
		MediatedAdManager admob = new MediatedAdManager();
		admob.setRewardedListener(listener);
		admob.onRewardEarned(new RewardItem("coins", 1));
		admob.onRewardedDismissed();
		admob.onRewardedDismissed();
		admob.onRewardEarned(new RewardItem("coins", 1));
		LevelPlayAdManager levelPlay = new LevelPlayAdManager();
		levelPlay.setRewardedListener(listener);
		levelPlay.onRewarded();
		levelPlay.onRewardedClosed();
		levelPlay.onRewardedClosed();
		levelPlay.onRewarded();
		List<String> once = List.of("earned", "closed", "closed", "earned");
		// Both providers forward the same four callbacks in order, reward before close and then
		// close before reward, each exactly once.
		assertEquals(List.of(once, once), List.of(heard.subList(0, 4), heard.subList(4, 8)));
	}

	@Test
	public void theValueGroupFollowsTheThresholdsAndTheTier() throws Exception {
		// The "x" entry does not count as a threshold. The groups below come from thresholds 10,
		// 50 and 100.
		setStatic(ValueAdManager.class, "interstitialValueConfig", "10,50,x,100");
		ValueAdManager top = new ValueAdManager();
		ValueAdManager lower = new ValueAdManager();
		lower.setTopTierEnabled(false);
		List<String> groups = new ArrayList<>();
		// The values are eCPM times 100, so 5, 50 and 150. Top-tier groups: Value10, Value100,
		// ValueTop. Lower-tier groups: Value50, Value50, Value100.
		for (long ecpmTimes100 : new long[] { 500, 5000, 15000 }) {
			AdRevenueTracker.getInterstitialEcpm();
			setStatic(AdRevenueTracker.class, "interstitialEcpm", ecpmTimes100);
			groups.add(valueGroup(top) + "/" + valueGroup(lower));
		}
		assertEquals(List.of("Value10/Value50", "Value100/Value50", "ValueTop/Value100"), groups);
		setStatic(ValueAdManager.class, "interstitialThresholds", null);
		setStatic(ValueAdManager.class, "interstitialValueConfig", "");
		// With no thresholds and an empty config, both tiers fall back to ValueDefault.
		assertEquals("ValueDefault/ValueDefault", valueGroup(top) + "/" + valueGroup(lower));
	}

	@Test
	public void levelPlayInitFailsOnAnEmptyAppKeyAndALaterPrepareRetries() throws Exception {
		NativeSide.settings.setProperty("ironsource.app.key", "");
		AdManager.staticInit(2, 0, 0, true, true, false, false);
		// Init still reports the LevelPlay ANR level with an empty app key, but after the 500 ms
		// delay mediation is not inited.
		waitFor("jniAdANRRateDetectedIronSource(1)");
		idleFor(500);
		assertFalse(AdManager.isAdMediationInited());
		NativeSide.settings.setProperty("ironsource.app.key", "ls-test-key");
		// The cached app key is cleared so that the new setting is read.
		setStatic(LDJniHelper.class, "kIronSourceAppKey", null);
		NativeSide.heard.clear();
		// A prepare after a failed init retries it, and 300 ms after init the video is cached on
		// slot 14.
		AdManager.staticPrepareAdVideo(false);
		waitFor("jniAdANRRateDetectedIronSource(1)");
		idleFor(500);
		assertTrue(AdManager.isAdMediationInited());
		idleFor(300);
		assertTrue(NativeSide.heard.contains("jniAdVideoDidCache(14)"));
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// Uses the runtime class, so the field must be declared on that exact class, not on a
		// superclass.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static String valueGroup(ValueAdManager ad) {
		// Reads the group from the AdMob custom key-values bundle of the interstitial extras.
		return ad.getInterstitialExtras().getBundle("admob_custom_keyvals").getString("UserValueGroup");
	}

	private static List<String> interstitialHeard() {
		List<String> heard = new ArrayList<>();
		// Unlike AdConsentTest's heard(), this filter leaves NativeSide.heard uncleared.
		for (String call : NativeSide.heard) {
			if (call.startsWith("jniAdInterstitial")) heard.add(call);
		}
		return heard;
	}
}
