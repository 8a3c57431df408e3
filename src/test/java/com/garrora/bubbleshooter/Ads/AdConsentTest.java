/*
 * Robolectric tests of AdManager's consent flow, driven through its static entry points the way
 * native code calls them. Each test checks two outputs: the calls native code heard, filtered by
 * heard(), and the consent values left in the Unity, Mintegral, LevelPlay, InMobi and Fyber SDK
 * classes, read by reflection in networks(). A typical test calls cacheForm (init with consent on,
 * expecting the form to be cached), shows the alert, clicks a button through choose, then waits
 * for mediation init. Order matters, because heard() drains the shared call list: each assertion
 * sees only the calls made since the previous heard().
 */
package com.garrora.bubbleshooter.Ads;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.android.ump.ConsentDebugSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;

import nativeside.NativeSide;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest extends AdTestBase {
	/**
	 * The filtered calls that a consent-enabled init makes before any choice: slot-0 video and
	 * interstitial cache events (the form standing in for an ad), then the consent cache event.
	 */
	private static final String CACHED = "[jniAdVideoDidCache(0), jniAdInterstitialDidCache(0), jniAdConsentDidCache()]";

	@Before
	public void setUp() throws Exception {
		((Map<?, ?>) get(MetaData.class, null, "committed")).clear();
		set(IronSource.class, null, "consent", null);
		set(InMobiSdk.class, null, "gdprConsent", null);
		set(InneractiveAdManager.class, null, "gdprConsent", null);
		set(MBridgeSDKFactory.getMBridgeSDK().getClass(), MBridgeSDKFactory.getMBridgeSDK(), "consentStatus", null);
	}

	@Test
	public void initWithConsentCachesTheFormAndWaitsForTheChoice() throws Exception {
		cacheForm();
		assertTrue(AdManager.staticIsConsentRequiredAndReady());
		assertFalse(AdManager.staticIsConsentOptionsRequired());
		// Mediation init is held back while the form waits for a choice.
		assertFalse("no mediation init yet", (Boolean) get(AdManager.class, AdManager.sharedInstance(), "m_isMediationIniting"));
		// Index 2 is the LevelPlay (IronSource) consent.
		assertNull("networks not told yet", networks()[2]);
	}

	@Test
	public void consentAlertAcceptedReachesNativeAndNetworksThenInitRuns() throws Exception {
		cacheForm();
		AdManager.staticShowConsentAlert();
		choose(BUTTON_POSITIVE);
		// Accepting reports code 1 to native code.
		assertEquals("[jniAdConsentDidObtain(1)]", heard().toString());
		// Unity, Mintegral, LevelPlay and InMobi get the accepted values at once (true, 1, true,
		// available true); Fyber stays null until init.
		assertEquals("[true, 1, true, true, null]", Arrays.toString(networks()));
		assertTrue(AdManager.staticIsConsentObtainedAndAccepted());
		assertFalse(AdManager.staticIsConsentObtainedAndRejected());
		assertTrue(AdManager.staticIsConsentOptionsRequired());
		assertFalse(AdManager.staticIsConsentRequiredAndReady());

		waitForInit();
		assertEquals("Fyber is told after init", true, networks()[4]);
		// Once a choice is obtained, a second show of the first form fails instead of showing.
		AdManager.staticShowConsentAlert();
		idle();
		assertEquals("[jniAdConsentShowFailed()]", heard().toString());
	}

	@Test
	public void rejectionCachesTheFormAgainAndAnnouncesItAfterInit() throws Exception {
		cacheForm();
		AdManager.staticShowConsentAlert();
		choose(BUTTON_NEGATIVE);
		// Rejecting reports code 2, and every network that is told gets the false or 0 value.
		assertEquals("[jniAdConsentDidObtain(2)]", heard().toString());
		assertEquals("[false, 0, false, false, null]", Arrays.toString(networks()));
		assertTrue(AdManager.staticIsConsentObtainedAndRejected());
		// The offer to ask again is only made once mediation init has completed.
		assertFalse("held until init", AdManager.staticIsConsentRejectedAndReadyAgain());

		waitForInit();
		assertEquals("[jniAdConsentUMPUpdateAlertDidCache()]", heard().toString());
		assertTrue(AdManager.staticIsConsentRejectedAndReadyAgain());
		assertEquals(false, networks()[4]);
	}

	@Test
	public void adVideoBeforeInitShowsTheFormInPlaceOfAnAd() throws Exception {
		cacheForm();
		assertTrue(AdManager.staticIsAdVideoCached(false));
		// Before init, the cached form counts as a video, so a show succeeds and native code hears
		// slot 0.
		assertTrue(AdManager.staticShowAdVideo(false, false));
		idle();
		assertEquals("[jniAdVideoDidShow(0)]", heard().toString());
		choose(BUTTON_POSITIVE);
		// The ad events for slot 0 come before the consent result.
		assertEquals("[jniAdVideoCompleted(0), jniAdVideoDidDismiss(0), jniAdConsentDidObtain(1)]", heard().toString());
	}

	@Test
	public void interstitialBeforeInitShowsTheFormInPlaceOfAnAd() throws Exception {
		cacheForm();
		assertTrue(AdManager.staticShowInterstitial(false, false));
		idle();
		// An interstitial replaced by the form reports no show event, only the dismissal followed
		// by the consent result.
		assertEquals("no show event", "[]", heard().toString());
		choose(BUTTON_NEGATIVE);
		assertEquals("[jniAdInterstitialDidDismiss(0), jniAdConsentDidObtain(2)]", heard().toString());
	}

	@Test
	public void optionsAlertChangesTheChoiceAndPushesIt500msLater() throws Exception {
		AdManager.staticShowConsentOptionsAlert();
		idle();
		// With no form cached, the options alert fails.
		assertEquals("no form", "[jniAdConsentShowFailed()]", heard().toString());
		cacheForm();
		AdManager.staticShowConsentOptionsAlert();
		idle();
		// Even with a form cached, the options alert fails until a first choice exists.
		assertEquals("nothing chosen yet", "[jniAdConsentShowFailed()]", heard().toString());

		AdManager.staticShowConsentAlert();
		choose(BUTTON_POSITIVE);
		waitForInit();
		// Drains the calls made by the acceptance and init, so the next assertions see only the
		// options change.
		heard();
		AdManager.staticShowConsentOptionsAlert();
		choose(BUTTON_NEGATIVE);
		assertEquals("[jniAdConsentUMPUpdateAlertDidCache()]", heard().toString());
		// The new choice is not pushed to any network at once; at this point all five still hold
		// the accepted values.
		assertEquals("not pushed yet", "[true, 1, true, true, true]", Arrays.toString(networks()));
		// After 500 ms the rejection reaches native code and every network, Fyber included.
		idleFor(500);
		assertEquals("[jniAdConsentDidObtain(2)]", heard().toString());
		assertEquals("[false, 0, false, false, false]", Arrays.toString(networks()));
	}

	@Test
	public void testDeviceReachesTheFormAndClearingMakesConsentRequiredAgain() throws Exception {
		AdManager.staticEnableConsentTestAndAddTestDevice("TEST-DEVICE");
		idle();
		cacheForm();
		AdManager.staticShowConsentAlert();
		choose(BUTTON_POSITIVE);
		assertTrue(AdManager.staticIsConsentObtainedAndAccepted());
		waitForInit();
		AdManager.staticEnableConsentTestAndAddTestDevice("TOO-LATE");
		idle();
		// The consent form object keeps its ConsentDebugSettings builder in m_debugSettings; the
		// test device list is read from it.
		Object form = get(AdManager.class, AdManager.sharedInstance(), "m_adConsent");
		assertEquals("[TEST-DEVICE]", get(ConsentDebugSettings.Builder.class,
				get(form.getClass(), form, "m_debugSettings"), "testDeviceHashedIds").toString());

		// Clearing the stored consent info makes consent unobtained and the options alert not
		// required again.
		AdManager.staticEnableConsentTestClearConsentInfo();
		idle();
		assertFalse(AdManager.staticIsConsentObtainedAndAccepted());
		assertFalse(AdManager.staticIsConsentOptionsRequired());
		set(AdManager.class, null, "__sharedAdManagerInstance", null);
		heard();
		// After the shared instance is dropped, a fresh init caches the first form again, which
		// shows the cleared choice is really gone.
		cacheForm();
	}

	@Test
	public void aStoredChoiceSkipsTheFormAndInitsAtOnce() throws Exception {
		// A stored purpose-consent string with no purpose granted acts as an earlier rejection: no
		// form is cached, and the networks get the rejected values before init.
		PreferenceManager.getDefaultSharedPreferences(BubbleShooterIce.getInstance()).edit()
				.putString("IABTCF_PurposeConsents", "0000000000").commit();
		initWithConsent();
		assertEquals("no first form", "[]", heard().toString());
		assertEquals("[false, 0, false, false, null]", Arrays.toString(networks()));
		waitForInit();
		assertEquals("a rejection is offered again", "[jniAdConsentUMPUpdateAlertDidCache()]", heard().toString());
		assertFalse(AdManager.staticIsConsentRequiredAndReady());
	}

	@Test
	public void consentDisabledGrantsTheListedNetworksAndSkipsTheForm() throws Exception {
		// With the fourth argument true, consent is disabled (initWithConsent passes false). The
		// listed networks get granted values at once; InMobi and Fyber get nothing, even after
		// init.
		AdManager.staticInit(2, 0, 0, true, false, false, false);
		idle();
		assertEquals("InMobi gets nothing", "[true, 1, true, null, null]", Arrays.toString(networks()));
		waitForInit();
		assertEquals("[]", heard().toString());
		assertFalse(AdManager.staticIsConsentRequiredAndReady());
		assertNull(networks()[4]);
	}

	@Test
	public void formIsCachedOnceAndCountsAsAnAdOnlyWhenForcedOrAccepted() throws Exception {
		// With forcing off, a second init does not cache the form a second time, and no slot-0
		// video or interstitial cache events are sent.
		AdManager.staticForceAllAdsIncludeConsent(false);
		initWithConsent();
		AdManager.staticInit(2, 0, 0, false, false, false, false);
		AdManager.staticPrepareAdVideo(false);
		idle();
		assertEquals("[jniAdConsentDidCache()]", heard().toString());
		assertFalse(AdManager.staticIsAdVideoCached(false));
		// With forcing off, the form counts as a cached video only when the caller passes true.
		assertTrue(AdManager.staticIsAdVideoCached(true));
		assertTrue(AdManager.staticIsLoadingAdVideo());
		assertFalse(AdManager.staticShowInterstitial(false, false));
		idle();
		// The refused interstitial does not put up the form either.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void initWithConsent() {
		// Mediation 2 with consent enabled; idle runs the work init posted to the main looper.
		AdManager.staticInit(2, 0, 0, false, false, false, false);
		idle();
	}

	private static void cacheForm() {
		initWithConsent();
		// Also drains the list, so the caller starts with nothing heard.
		assertEquals(CACHED, heard().toString());
	}

	private static void choose(int button) {
		// The dialog is shown from work posted to the main looper, so the looper is idled before
		// it is looked up; idling after the click runs the click's posted work.
		idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("the form shows", form.isShowing());
		form.getButton(button).performClick();
		idle();
	}

	/** Consent calls and slot-0 ad calls (the form in place of an ad) native heard since the last look. */
	private static List<String> heard() {
		List<String> heard = new ArrayList<String>();
		synchronized (NativeSide.heard) {
			for (String call : NativeSide.heard) {
				// && binds tighter than ||. A call is kept if it mentions Consent, or if it ends
				// in (0) and is not an ANR-rate report. For example, jniAdANRRateDetected(0) is
				// dropped and jniAdVideoDidShow(0) is kept.
				if (call.contains("Consent") || call.endsWith("(0)") && !call.startsWith("jniAdANR")) heard.add(call);
			}
			// The list is cleared under the same lock, so each call is reported by exactly one
			// heard().
			NativeSide.heard.clear();
		}
		return heard;
	}

	/** What Unity, Mintegral, LevelPlay, InMobi and Fyber were told (InMobi: consent available). */
	private static Object[] networks() throws Exception {
		// InMobi's consent is stored as a JSONObject; only its gdpr_consent_available entry is
		// reported, or null if nothing was stored.
		JSONObject inMobi = (JSONObject) get(InMobiSdk.class, null, "gdprConsent");
		return new Object[] {
				((Map<?, ?>) get(MetaData.class, null, "committed")).get("gdpr.consent"),
				get(MBridgeSDKFactory.getMBridgeSDK().getClass(), MBridgeSDKFactory.getMBridgeSDK(), "consentStatus"),
				get(IronSource.class, null, "consent"),
				inMobi == null ? null : inMobi.get("gdpr_consent_available"),
				get(InneractiveAdManager.class, null, "gdprConsent") };
	}

	private static Object get(Class<?> owner, Object target, String name) throws Exception {
		// getDeclaredField only finds fields declared on owner itself; target is null for static
		// fields.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
