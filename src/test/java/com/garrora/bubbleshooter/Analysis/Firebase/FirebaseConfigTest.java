/*
 * Checks that FirebaseConfig fetches and activates remote values, reports each outcome to native
 * code, and serves typed getters with fallbacks. Each test starts from a cleared remote-config
 * singleton and a fresh activity, with the native side's record of calls reset. The result of
 * update reaches native only after the main looper runs, so tests idle the looper before checking
 * what native heard. The fetch reads the remote_config.properties resource, and hiding that
 * resource makes the fetch fail.
 */
package com.garrora.bubbleshooter.Analysis.Firebase;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.lang.reflect.Field;

import nativeside.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigTest {
	@Before
	public void setUp() throws Exception {
		// Clearing the cached singleton by reflection makes FirebaseRemoteConfig build a new
		// instance, so values activated in one test do not carry into the next; FirebaseConfig's
		// own cached reference is cleared for the same reason.
		Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FirebaseConfig.mFIRRemoteInstance = null;
		Robolectric.buildActivity(BubbleShooterIce.class).setup();
		// Reset runs after the activity setup, so anything native heard during startup is dropped
		// before the test checks.
		NativeSide.reset();
	}

	/**
	 * Runs update and then drains the main looper, so the completion call has reached native
	 * before any assertion.
	 */
	private static void update() {
		FirebaseConfig.update();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void updateActivatesTheServerValuesAndTellsNative() {
		// Before any update, the getter gives the empty string for this key.
		assertEquals("", FirebaseConfig.getStringForKey("welcome_text"));
		FirebaseConfig.update();
		assertTrue("the result waits for the main loop and the GL thread", NativeSide.heard.isEmpty());
		shadowOf(getMainLooper()).idle();
		assertEquals(asList("jniFirebaseConfigUpdateCompleted(true)"), NativeSide.heard);

		assertEquals("Welcome back", FirebaseConfig.getStringForKey("welcome_text"));
		assertTrue(FirebaseConfig.getBoolForKey("show_rate_dialog"));
		assertEquals(2.5, FirebaseConfig.getDoubleForKey("hint_price"), 0);
		assertEquals(150, FirebaseConfig.getLongForKey("daily_bonus_coins"));
	}

	@Test
	public void gettersFallBackForMissingOrUnreadableValues() {
		update();
		assertEquals("", FirebaseConfig.getStringForKey("missing"));
		assertFalse(FirebaseConfig.getBoolForKey("missing"));
		assertEquals(0, FirebaseConfig.getDoubleForKey("missing"), 0);
		// welcome_text holds text, so reading it as a long falls back to 0.
		assertEquals(0, FirebaseConfig.getLongForKey("welcome_text"));
	}

	@Test
	public void anUpdateWithNothingNewReportsFalse() {
		update();
		NativeSide.heard.clear();
		// The second fetch brings the same values, so activation has nothing new and native is
		// told false.
		update();
		assertEquals(asList("jniFirebaseConfigUpdateCompleted(false)"), NativeSide.heard);
	}

	@Test
	public void aFailedFetchReportsFalse() throws Exception {
		// The resource is found through the class loader and renamed away so the fetch fails; the
		// finally block renames it back even if update throws, so later tests still find the
		// server values.
		File server = new File(FirebaseRemoteConfig.class.getResource("/remote_config.properties").toURI());
		File away = new File(server.getPath() + ".away");
		assertTrue(server.renameTo(away));
		try {
			update();
		} finally {
			assertTrue(away.renameTo(server));
		}
		assertEquals(asList("jniFirebaseConfigUpdateCompleted(false)"), NativeSide.heard);
	}
}
