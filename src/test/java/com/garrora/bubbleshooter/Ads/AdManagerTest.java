/*
 * Robolectric tests, one per job, calling AdManager's static methods as native code does. They
 * check the calls recorded in NativeSide.heard, the unit ids and requests recorded by the stub
 * AdMob classes, and the Firebase events. Mediation 1 runs on AdMob units and reports slot 10;
 * mediation 2 runs on LevelPlay and reports slot 14. The revenue tests trace AdRevenueTracker's
 * eCPM averages and its running revenue total.
 */
package com.garrora.bubbleshooter.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.garrora.bubbleshooter.Analysis.Firebase.FirebaseConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import nativeside.NativeSide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test per job, through AdManager's static methods as native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AdTestBase {
	@Test
	public void initWithMediation1InitsAfter500msAndReplaysEarlierPrepares() throws Exception {
		AdManager.staticInit(1, 0, 0, true, true, false, false);
		// Both prepares are made before init completes; they are queued and replayed after it.
		AdManager.staticPrepareInterstitial(false);
		AdManager.staticPrepareAdVideo(false);
		// The video counts as loading even before init.
		assertTrue(AdManager.staticIsLoadingAdVideo());
		waitFor("jniAdANRRateDetected(1)");
		// Init completes 500 ms after the ANR level is reported: not at 499 ms, but at 500.
		idleFor(499);
		assertFalse(AdManager.isAdMediationInited());
		idleFor(1);
		assertTrue(AdManager.isAdMediationInited());
		idle();
		assertEquals(List.of("admob-interstitial"), InterstitialAd.adUnitIds);
		assertTrue(NativeSide.heard.contains("jniAdInterstitialDidCache(10)"));
		// The queued video prepare follows 300 ms after the interstitial one.
		assertTrue(RewardedAd.adUnitIds.isEmpty());
		idleFor(300);
		// Fill 0: the high and extra video units join the group, as they have ids.
		assertEquals(List.of("admob-video", "admob-video-high", "admob-video-extra"), RewardedAd.adUnitIds);
		assertTrue(AdManager.staticIsAdVideoCached(false));
		// Mediation 1 is inited, so the IronSource test suite is refused.
		AdManager.staticShowIronSourceTestSuite();
		assertFalse(IronSource.testSuiteLaunched);
	}

	@Test
	public void interstitialCachesShowsDismissesAndLoadsAgain() throws Exception {
		initAds(1, false);
		AdManager.staticPrepareInterstitial(false);
		waitFor("jniAdInterstitialDidCache(10)");
		NativeSide.heard.clear();
		assertTrue(AdManager.staticShowInterstitial(false, false));
		idle();
		assertEquals(List.of("jniAdInterstitialDidShow(10)", "jniAdInterstitialDidDismiss(10)", "jniAdInterstitialDidCache(10)"), NativeSide.heard);
		// Two requests: the first load, and the reload after dismissal.
		assertEquals(2, InterstitialAd.requests.size());
	}

	@Test
	public void rewardedVideoCachesShowsCompletesAndDismisses() throws Exception {
		initAds(1, false);
		AdManager.staticPrepareAdVideo(false);
		assertTrue(AdManager.staticIsLoadingAdVideo());
		assertFalse(AdManager.staticIsAdVideoCached(false));
		idle();
		// Loading ends once the posted load result has run.
		assertFalse(AdManager.staticIsLoadingAdVideo());
		NativeSide.heard.clear();
		assertTrue(AdManager.staticShowAdVideo(false, false));
		idle();
		assertEquals(List.of("jniAdVideoDidShow(10)", "jniAdVideoCompleted(10)", "jniAdVideoDidDismiss(10)", "jniAdVideoDidCache(10)"), NativeSide.heard);
	}

	@Test
	public void rewardedVideoWithEmptyAdUnitIdsEndsInCacheFailed() throws Exception {
		// Blanks all three video unit ids, so every unit in the group fails.
		for (String key : new String[] { "admob.video.id", "admob.video.id.high", "admob.video.id.extra" }) {
			NativeSide.settings.setProperty(key, "");
		}
		initAds(1, false);
		AdManager.staticPrepareAdVideo(false);
		idle();
		// The first unit failed; the second one waits 15 s before it is asked.
		assertTrue(AdManager.staticIsLoadingAdVideo());
		assertFalse(NativeSide.heard.contains("jniAdVideoDidCacheFailed()"));
		idleFor(15000);
		assertTrue(NativeSide.heard.contains("jniAdVideoDidCacheFailed()"));
		assertFalse(AdManager.staticIsLoadingAdVideo());
	}

	@Test
	public void valueVariantRequestsCarryTheUserValueGroup() throws Exception {
		// Loads the remote config that holds the value thresholds quoted below.
		FirebaseConfig.update();
		idle();
		// Rewarded eCPM 30 against video thresholds 20,80,200; interstitial eCPM 0 against 10,50,100.
		AdRevenueTracker.trackAdValue(new AdValue(3, 30000), 1);
		initAds(1, true);
		AdManager.staticPrepareInterstitial(false);
		AdManager.staticPrepareAdVideo(false);
		idle();
		assertEquals(List.of("admob-interstitial-value"), InterstitialAd.adUnitIds);
		// Two rewarded requests, one from each value provider, both on the value unit.
		assertEquals(List.of("admob-video-value", "admob-video-value"), RewardedAd.adUnitIds);
		// An interstitial eCPM of 0 falls below 10, so the group is Value10.
		assertEquals(List.of("Value10"), valueGroups(InterstitialAd.requests));
		// The top-tier provider asks for the threshold above the eCPM, the other for the one below.
		assertEquals(List.of("Value80", "Value20"), valueGroups(RewardedAd.requests));
	}

	@Test
	public void mediation2RunsThroughLevelPlay() throws Exception {
		initAds(2, false);
		assertTrue(AdManager.isAdMediationInited());
		AdManager.staticPrepareInterstitial(false);
		AdManager.staticPrepareAdVideo(false);
		idle();
		assertTrue(NativeSide.heard.contains("jniAdInterstitialDidCache(14)"));
		assertTrue(NativeSide.heard.contains("jniAdVideoDidCache(14)"));
		NativeSide.heard.clear();
		assertTrue(AdManager.staticShowInterstitial(false, false));
		idle();
		assertTrue(AdManager.staticShowAdVideo(false, false));
		idle();
		assertEquals(List.of("jniAdInterstitialDidShow(14)", "jniAdInterstitialDidDismiss(14)", "jniAdInterstitialDidCache(14)",
				"jniAdVideoDidShow(14)", "jniAdVideoCompleted(14)", "jniAdVideoDidDismiss(14)", "jniAdVideoDidCache(14)"), NativeSide.heard);
		AdManager.staticShowIronSourceTestSuite();
		assertTrue(IronSource.testSuiteLaunched);
	}

	@Test
	public void anrRate4TurnsAdsOff() throws Exception {
		// An ANR rate of 4 disables ads, and native code is told.
		AdManager.onUserANRRateDetected(4);
		idle();
		assertTrue(AdManager.isAdDisable());
		assertEquals(List.of("jniAdANRRateDetected(4)"), NativeSide.heard);
		AdManager.staticInit(1, 0, 0, true, true, false, false);
		AdManager.staticPrepareInterstitial(false);
		AdManager.staticPrepareAdVideo(false);
		idleFor(1000);
		// Init still completes, but no ad is requested, cached or shown.
		assertTrue(AdManager.isAdMediationInited());
		assertTrue(InterstitialAd.requests.isEmpty() && RewardedAd.requests.isEmpty());
		assertFalse(AdManager.staticIsAdVideoCached(false) || AdManager.staticShowInterstitial(false, false));
	}

	@Test
	public void revenueIsLoggedAveragedAndTotalledFromOneCent() throws Exception {
		AdRevenueTracker.trackAdValue(new AdValue(1, 2000), 2);
		AdRevenueTracker.trackAdValue(new AdValue(3, 4000), 2);
		// (2000 + 4000) / 2 = 3000 micros, which is an eCPM of 3.0; the rewarded average is
		// untouched.
		assertEquals(3.0, AdRevenueTracker.getInterstitialEcpm(), 1e-9);
		assertEquals(0.0, AdRevenueTracker.getRewardEcpm(), 1e-9);
		AdRevenueTracker.trackImpressionData(new ImpressionData("rewarded_video", "ironSource", "Bidding", 0.003));
		// LevelPlay impression data logs ad_impression before its own Ad_Impression_Revenue event.
		assertEquals(List.of("Ad_Impression_Revenue", "Ad_Impression_Revenue", "ad_impression", "Ad_Impression_Revenue"), eventNames());
		assertEquals("ESTIMATED", FirebaseAnalytics.events.get(0).params.getString("precisionType"));
		assertEquals("ironSource", FirebaseAnalytics.events.get(2).params.getString("ad_source"));
		// 0.002 + 0.004 + 0.003 is under a cent; the next 0.0015 brings the total past it.
		AdRevenueTracker.trackAdValue(new AdValue(3, 1500), 2);
		// 0.002 + 0.004 + 0.003 + 0.0015 = 0.0105, which crosses one cent, so the total event
		// follows the revenue event.
		assertEquals("Total_Ads_Revenue_001", eventNames().get(5));
		assertEquals(0.0105, FirebaseAnalytics.events.get(5).params.getDouble("value"), 1e-6);
		// Three samples are kept: (2000 + 4000 + 1500) / 3 micros gives 2.5.
		assertEquals(2.5, AdRevenueTracker.getInterstitialEcpm(), 1e-9);
		AdRevenueTracker.trackAdValue(new AdValue(3, 3000), 2);
		// The oldest sample is dropped: (4000 + 1500 + 3000) / 3 = 2833.3 micros. The asserted
		// 2.83 shows the result is rounded to two decimals.
		assertEquals(2.83, AdRevenueTracker.getInterstitialEcpm(), 1e-9);
		// The last value adds only its revenue event: 6 + 1 = 7.
		assertEquals(7, eventNames().size());
	}

	@Test
	public void shownAdMobAdsReportTheirUnitsPrice() throws Exception {
		initAds(1, true);
		AdManager.staticPrepareInterstitial(false);
		AdManager.staticPrepareAdVideo(false);
		idle();
		assertTrue(AdManager.staticShowInterstitial(false, false));
		idle();
		assertTrue(AdManager.staticShowAdVideo(false, false));
		idle();
		// ad-prices.properties: admob-interstitial-value=8000,3 and admob-video-value=15000,1.
		assertEquals(List.of("Ad_Impression_Revenue", "Ad_Impression_Revenue", "Total_Ads_Revenue_001"), eventNames());
		assertEquals(List.of(0.008, 0.015, 0.023), eventValues());
		assertEquals("PRECISE", FirebaseAnalytics.events.get(0).params.getString("precisionType"));
		assertEquals("ESTIMATED", FirebaseAnalytics.events.get(1).params.getString("precisionType"));
		// The single priced impression sets each eCPM: 8000 / 1000 and 15000 / 1000.
		assertEquals(8.0, AdRevenueTracker.getInterstitialEcpm(), 1e-9);
		assertEquals(15.0, AdRevenueTracker.getRewardEcpm(), 1e-9);
	}

	@Test
	public void aShownLevelPlayAdReportsItsImpressionData() throws Exception {
		initAds(2, false);
		AdManager.staticPrepareInterstitial(false);
		idle();
		assertTrue(AdManager.staticShowInterstitial(false, false));
		idle();
		// ad-prices.properties: ls-interstitial=6000,ironSource,Bidding.
		assertEquals(List.of("ad_impression", "Ad_Impression_Revenue"), eventNames());
		Bundle impression = FirebaseAnalytics.events.get(0).params;
		assertEquals(List.of("ironSource", "interstitial", "Bidding", 0.006), List.of(impression.getString("ad_source"),
				impression.getString("ad_format"), impression.getString("ad_unit_name"), impression.getDouble("value")));
	}

	private static List<String> valueGroups(List<AdRequest> requests) {
		List<String> groups = new ArrayList<>();
		for (AdRequest request : requests) {
			// Custom key-values sit in the AdMob adapter's network extras, under
			// admob_custom_keyvals.
			Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
			groups.add(extras.getBundle("admob_custom_keyvals").getString("UserValueGroup"));
		}
		return groups;
	}

	private static List<String> eventNames() {
		List<String> names = new ArrayList<>();
		// Iterates over a copy, so events added while the loop runs don't disturb it.
		for (FirebaseAnalytics.Event event : new ArrayList<>(FirebaseAnalytics.events)) {
			names.add(event.name);
		}
		return names;
	}

	private static List<Double> eventValues() {
		List<Double> values = new ArrayList<>();
		for (FirebaseAnalytics.Event event : new ArrayList<>(FirebaseAnalytics.events)) {
			// Rounds to six decimals so that floating sums such as 0.008 + 0.015 compare equal to
			// 0.023.
			values.add(Math.round(event.params.getDouble("value") * 1e6) / 1e6);
		}
		return values;
	}
}
