package com.garrora.bubbleshooter.Ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import ads.LevelPlayAdManager;
import ads.MediatedAdManager;
import ads.ValueAdManager;
import nativeside.NativeSide;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared setup of the ad tests: app statics back to a fresh start, the activity started. */
public abstract class AdTestBase {
	protected ActivityController<BubbleShooterIce> controller;

	@Before
	public void resetAds() throws Exception {
		NativeSide.reset();
		FirebaseAnalytics.events.clear();
		InterstitialAd.adUnitIds.clear();
		InterstitialAd.requests.clear();
		RewardedAd.adUnitIds.clear();
		RewardedAd.requests.clear();
		setStatic(AdManager.class, "__sharedAdManagerInstance", null);
		setStatic(MediatedAdManager.class, "initialized", false);
		setStatic(MediatedAdManager.class, "initializing", false);
		// Not 0, so the 6 s watchdog of an earlier test's init finds a measured level.
		setStatic(MediatedAdManager.class, "anrLevel", 1);
		setStatic(LevelPlayAdManager.class, "initialized", false);
		setStatic(LevelPlayAdManager.class, "initializing", false);
		setStatic(LevelPlayAdManager.class, "initDurationBucket", 0);
		setStatic(LDJniHelper.class, "kIronSourceAppKey", null);
		setStatic(LDJniHelper.class, "kIronSourceInterstitialID", null);
		setStatic(IronSource.class, "initedAppKey", null);
		setStatic(IronSource.class, "rewardedAvailable", false);
		IronSource.testSuiteLaunched = false;
		setStatic(IronSource.class, "impressionDataListeners", new CopyOnWriteArrayList<>());
		for (String name : new String[] { "interstitialValueConfig", "videoValueConfig", "interstitialThresholds", "videoThresholds" }) {
			setStatic(ValueAdManager.class, name, null);
		}
		setStatic(AdRevenueTracker.class, "prefs", null);
		setStatic(AdRevenueTracker.class, "interstitialEcpmSamples", new ArrayList());
		setStatic(AdRevenueTracker.class, "rewardEcpmSamples", new ArrayList());
		controller = Robolectric.buildActivity(BubbleShooterIce.class).setup();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until native code heard the call (init answers from its own thread). */
	static void waitFor(String call) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (NativeSide.heard.contains(call)) return;
			Thread.sleep(10);
		}
		fail("native never heard " + call + "; heard " + NativeSide.heard);
	}

	/** Runs the main looper until mediation init has completed (it answers from its own thread). */
	static void waitForInit() throws InterruptedException {
		for (int i = 0; i < 200 && !AdManager.isAdMediationInited(); i++) {
			idleFor(100);
			Thread.sleep(10);
		}
		assertTrue("ads inited", AdManager.isAdMediationInited());
	}

	/** staticInit as native code calls it, consent disabled, up to the end of the 500 ms delay. */
	static void initAds(int mediation, boolean value) throws InterruptedException {
		AdManager.staticInit(mediation, 0, 0, true, true, false, value);
		waitFor(mediation == 2 ? "jniAdANRRateDetectedIronSource(1)" : "jniAdANRRateDetected(1)");
		idleFor(500);
	}
}
