package com.garrora.bubbleshooter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import nativeside.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric as Android would: launches the activity, lets its looper run
 * and prints what started and what the native side heard. Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		// A device's clock reads the real time; Robolectric's starts in 1970.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		BubbleShooterIce game = Robolectric.buildActivity(BubbleShooterIce.class).setup().get();
		shadowOf(getMainLooper()).idle();
		System.out.println("started " + game.getPackageName() + ", \"" + game.getAppName() + "\" version " + game.getAppVersion());
		System.out.println("native side heard " + NativeSide.heard);
	}
}
