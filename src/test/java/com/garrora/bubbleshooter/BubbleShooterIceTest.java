/*
 * Checks the activity's lifecycle effects: starting Umeng with the key from native and the
 * locale's channel, opening a session on resume and closing it on pause, and opting the window
 * into drawing around the display cutout. The statics that the checks read are reset first, so the
 * assertions see only what this activity did.
 */
package com.garrora.bubbleshooter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import nativeside.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BubbleShooterIceTest {
	@Test
	public void startStartsUmengAndOptsIntoTheCutout() {
		NativeSide.reset();
		UMConfigure.appKey = null;
		MobclickAgent.events.clear();
		// The cutout flag starts false so the assertion shows the activity sets it.
		LDJniHelper.mIsAndroidCutoutEnabled = false;

		ActivityController<BubbleShooterIce> controller = Robolectric.buildActivity(BubbleShooterIce.class).setup();
		BubbleShooterIce game = controller.get();
		assertEquals("Umeng starts with the native key and the locale's channel, then a session runs",
				asList("init(umeng-test-app, " + LDJniUmengHelper.getLanguageChannel() + ")", "onResume"), MobclickAgent.events);
		assertTrue(LDJniHelper.isAndroidCutoutEnabled());
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				game.getWindow().getAttributes().layoutInDisplayCutoutMode);

		controller.pause().stop().destroy();
		// After the init and onResume entries, pausing adds onPause as the third event.
		assertEquals("onPause", MobclickAgent.events.get(2));
		assertTrue(game.isDestroyed());
	}
}
