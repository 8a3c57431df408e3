/*
 * Checks the shared banner through AdBanner's static show and dismiss calls: where its view is
 * laid out, when native code hears jniAdBanner calls, and how it follows the activity lifecycle
 * and reloads. It extends AdTestBase, whose controller, idle, idleFor, waitForInit and setStatic
 * it uses; the layout and loading state are read from BannerAdBase's private fields by reflection.
 * Each test nulls the shared AdBanner instance first, so no banner from an earlier test remains.
 */
package com.garrora.bubbleshooter.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.garrora.bubbleshooter.BubbleShooterIce;

import adcore.BannerAdBase;
import nativeside.NativeSide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest extends AdTestBase {

	@Before
	public void setUp() throws Exception {
		setStatic(AdBanner.class, "__sharedAdBannerInstance", null);
	}

	@Test
	public void showBannerWithAdMobSitsAtTheBottomCentreAndIsAnnouncedOnce() throws Exception {
		initAds(1);
		showAndCheck();
	}

	@Test
	public void showBannerWithLevelPlaySitsAtTheBottomCentreAndIsAnnouncedOnce() throws Exception {
		initAds(2);
		showAndCheck();
	}

	@Test
	public void dismissHidesTheBannerAndALaterShowBringsItBack() throws Exception {
		initAds(1);
		AdBanner.staticShowBanner();
		idle();
		// The same view is kept so the test can check that it becomes visible again rather than
		// being replaced.
		View banner = bannerView();
		NativeSide.heard.clear();

		AdBanner.staticDismissBanner();
		idle();
		assertEquals("[jniAdBannerWillDismiss()]", bannerHeard().toString());
		// Dismissal only makes the view INVISIBLE; it stays in the container.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertFalse(AdBanner.staticIsBannerDisplaying());

		AdBanner.staticShowBanner();
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(List.of("jniAdBannerWillDismiss()", displayed(banner)), bannerHeard());
		assertTrue(AdBanner.staticIsBannerDisplaying());
	}

	@Test
	public void aShowBeforeInitWaitsForInit() throws Exception {
		// A show before init builds no container; once init finishes, that earlier show displays
		// the banner without a second call.
		AdBanner.staticShowBanner();
		idle();
		assertNull(bannerContainer());

		initAds(1);
		idle();
		assertEquals(List.of(displayed(bannerView())), bannerHeard());
		assertTrue(AdBanner.staticIsBannerDisplaying());
	}

	@Test
	public void withAnrRateFourNothingShows() throws Exception {
		// With this rate set, no BannerAdBase is created at all and nothing is announced.
		AdManager.onUserANRRateDetected(4);
		initAds(1);
		AdBanner.staticShowBanner();
		idle();
		assertNull(banner());
		assertTrue(bannerHeard().isEmpty());
		assertFalse(AdBanner.staticIsBannerDisplaying());
	}

	@Test
	public void theActivityLifecycleReachesTheBanner() throws Exception {
		initAds(1);
		AdBanner.staticShowBanner();
		// Pausing before the looper runs holds back the display announcement until the resume.
		controller.pause();
		idle();
		assertTrue("a paused banner holds its answer", bannerHeard().isEmpty());

		controller.resume();
		idle();
		assertEquals(List.of(displayed(bannerView())), bannerHeard());

		ViewGroup container = bannerContainer();
		// Destroying the activity detaches the container from its parent and clears the displaying
		// state.
		controller.pause().stop().destroy();
		assertNull(container.getParent());
		assertFalse(AdBanner.staticIsBannerDisplaying());
	}

	@Test
	public void aBannerIsAnnouncedOnceHoweverOftenItIsShownAndLoaded() throws Exception {
		initAds(1);
		// Two shows before idle and one after still yield a single announcement.
		AdBanner.staticShowBanner();
		AdBanner.staticShowBanner();
		idle();
		AdBanner.staticShowBanner();
		idle();
		assertEquals(List.of(displayed(bannerView())), bannerHeard());
	}

	@Test
	public void aBannerHiddenBeforeItsLoadIsAnnouncedOnlyWhenShown() throws Exception {
		initAds(1);
		AdBanner.staticShowBanner();
		// The dismissal comes before the load completes, so only it is heard, and display is
		// announced by the later show.
		AdBanner.staticDismissBanner();
		idle();
		assertEquals("[jniAdBannerWillDismiss()]", bannerHeard().toString());
		assertFalse(AdBanner.staticIsBannerDisplaying());

		AdBanner.staticShowBanner();
		idle();
		assertEquals(List.of("jniAdBannerWillDismiss()", displayed(bannerView())), bannerHeard());
		assertTrue(AdBanner.staticIsBannerDisplaying());
	}

	@Test
	public void aHiddenBannerIsReloadedOnShowOnlyWhenDue() throws Exception {
		initAds(1);
		AdBanner.staticShowBanner();
		idle();
		AdBanner.staticDismissBanner();
		AdBanner.staticShowBanner();
		// Showing again at once sends no new request, so bannerLoaded stays true.
		assertTrue("no request: the ad is fresh", (Boolean) bannerField("bannerLoaded"));
		idle();

		AdBanner.staticDismissBanner();
		// After 61000 ms of hidden time a show starts a reload, yet the old view is displayed at
		// once.
		idleFor(61000);
		NativeSide.heard.clear();
		AdBanner.staticShowBanner();
		assertFalse("a reload is out", (Boolean) bannerField("bannerLoaded"));
		idle();
		assertTrue((Boolean) bannerField("bannerLoaded"));
		// the old ad is shown at once; its reload is not announced again
		assertEquals(List.of(displayed(bannerView())), bannerHeard());
	}

	private void showAndCheck() throws Exception {
		AdBanner.staticShowBanner();
		idle();
		ViewGroup content = BubbleShooterIce.getInstance().findViewById(android.R.id.content);
		ViewGroup container = bannerContainer();
		// An index above 0 means the container is added after the game view and draws over it.
		assertTrue("laid over the game view", content.indexOfChild(container) > 0);
		assertEquals(content.getHeight(), container.getHeight());
		View banner = bannerView();
		assertTrue(banner.getHeight() > 0);
		assertEquals(container.getHeight(), banner.getBottom());
		// Left plus right equals the width only when the margins are equal; for example, with
		// width 480 and a banner 320 wide, 80 + 400 = 480.
		assertEquals(container.getWidth(), banner.getLeft() + banner.getRight());
		assertEquals(List.of(displayed(banner)), bannerHeard());
		assertTrue(AdBanner.staticIsBannerDisplaying());
	}

	private void initAds(int mediation) throws Exception {
		// The mediation choice varies per test; the other flags stay fixed, and waitForInit comes
		// from the base class.
		AdManager.staticInit(mediation, 0, 0, true, false, true, false);
		waitForInit();
	}

	private static String displayed(View banner) {
		// The announced height is the view height as a float, so a 50 px view gives
		// "jniAdBannerWillDisplay(50.0)".
		return "jniAdBannerWillDisplay(" + (float) banner.getHeight() + ")";
	}

	private static List<String> bannerHeard() {
		List<String> heard = new ArrayList<String>();
		// Iterates while holding the list's lock, so synchronized writers cannot change it
		// mid-loop; only banner calls are kept.
		synchronized (NativeSide.heard) {
			for (String call : NativeSide.heard) {
				if (call.startsWith("jniAdBanner")) heard.add(call);
			}
		}
		return heard;
	}

	private static BannerAdBase banner() throws Exception {
		Field field = AdBanner.class.getDeclaredField("m_bannerAd");
		field.setAccessible(true);
		// Null when no banner was created, as with the ANR rate of 4.
		return (BannerAdBase) field.get(AdBanner.sharedInstance());
	}

	private static ViewGroup bannerContainer() throws Exception {
		BannerAdBase banner = banner();
		// Returns null instead of failing when there is no banner, so tests can assert its
		// absence.
		return banner == null ? null : (ViewGroup) bannerField("bannerContainer");
	}

	private static View bannerView() throws Exception {
		ViewGroup container = bannerContainer();
		assertNotNull(container);
		// The container is expected to hold exactly one child, the ad view.
		assertEquals(1, container.getChildCount());
		return container.getChildAt(0);
	}

	private static Object bannerField(String name) throws Exception {
		Field field = BannerAdBase.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(banner());
	}

}
