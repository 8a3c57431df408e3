/*
 * Checks that FirebaseManager forwards logged events to FirebaseAnalytics, whose recorded events
 * list the tests read back. Setup clears the shared manager singleton by reflection and empties
 * the recorded events, so each test starts uninitialized. One test initializes through staticInit
 * and idles the main looper first; the other calls logEvent with no prior init.
 */
package com.garrora.bubbleshooter.Analysis.Firebase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {
	@Before
	public void setUp() throws Exception {
		Field instance = FirebaseManager.class.getDeclaredField("__sharedFirebaseManagerInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		FirebaseAnalytics.events.clear();
		Robolectric.buildActivity(BubbleShooterIce.class).setup();
	}

	@Test
	public void staticInitThenLogEventReachesFirebaseAnalytics() {
		FirebaseManager.staticInit();
		shadowOf(getMainLooper()).idle();
		Bundle params = new Bundle();
		params.putString("where", "shop");
		FirebaseManager.sharedInstance().logEvent("purchase", params);
		assertEquals(1, FirebaseAnalytics.events.size());
		assertEquals("purchase", FirebaseAnalytics.events.get(0).name);
		// assertSame shows the Bundle reaches analytics as the same object.
		assertSame(params, FirebaseAnalytics.events.get(0).params);
	}

	@Test
	public void logEventBeforeStaticInitInitsOnItsOwn() {
		// sharedInstance creates the manager on demand, and a null params bundle is accepted.
		FirebaseManager.sharedInstance().logEvent("level_up", null);
		assertEquals("level_up", FirebaseAnalytics.events.get(0).name);
	}
}
