package com.garrora.bubbleshooter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import dispatch.MainThreadDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BubbleShooterIceTest {
	@Test
	public void startsAndRunsItsLifecycleWithTheStandIns() {
		ActivityController<BubbleShooterIce> controller = Robolectric.buildActivity(BubbleShooterIce.class).setup();
		BubbleShooterIce game = controller.get();
		assertSame(game, BubbleShooterIce.getInstance());
		assertSame(game, Cocos2dxActivity.getContext());
		assertEquals("com.garrora.bubbleshooter", game.getPackageName());

		final List<String> ran = new ArrayList<String>();
		MainThreadDispatcher.post(new Runnable() {
			public void run() {
				ran.add("gl");
			}
		});
		assertTrue("GL-thread work waits for the game's loop", ran.isEmpty());
		shadowOf(getMainLooper()).idle();
		assertEquals("[gl]", ran.toString());

		controller.pause().resume().pause().stop().destroy();
		assertTrue(game.isDestroyed());
	}
}
