/*
 * Checks that LDJniUmengHelper's reporting calls reach MobclickAgent, whose recorded events list
 * holds one line per call. setUp resets native settings and UMConfigure's key, builds an activity
 * so Umeng is started, then clears the events so the startup entries are not in the checks. Tests
 * idle the main looper before reading events, so any posted calls have run.
 */
package com.garrora.bubbleshooter;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import nativeside.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LDJniUmengHelperTest {
	@Before
	public void setUp() {
		NativeSide.reset();
		UMConfigure.appKey = null;
		Robolectric.buildActivity(BubbleShooterIce.class).setup();
		MobclickAgent.events.clear();
	}

	@Test
	public void nothingIsKeptUntilUmengIsStartedWithAKey() {
		UMConfigure.appKey = null;
		// With an empty native key, a fresh activity does not start Umeng, and the event records
		// nothing.
		NativeSide.settings.setProperty("umeng.app.id", "");
		Robolectric.buildActivity(BubbleShooterIce.class).setup();
		LDJniUmengHelper.event("open");
		shadowOf(getMainLooper()).idle();
		assertTrue(MobclickAgent.events.isEmpty());
	}

	@Test
	public void reportersReachUmeng() {
		LDJniUmengHelper.event("open");
		LDJniUmengHelper.event("open", "menu");
		LDJniUmengHelper.event("shop", new String[] { "item" }, new String[] { "coins" }, 3);
		LDJniUmengHelper.beginLogPageView("map");
		LDJniUmengHelper.endLogPageView("map");
		LDJniUmengHelper.startLevel("12");
		// Stars 0 gives a Stars_1 event and stars 5 a Stars_3 event; exitLevel records a
		// level_exit start plus an exit_at event, and pay records a source of 1.
		LDJniUmengHelper.finishLevel("12", 0);
		LDJniUmengHelper.finishLevel("13", 5);
		LDJniUmengHelper.failLevel("14");
		LDJniUmengHelper.exitLevel("settings");
		LDJniUmengHelper.setUserLevel(9);
		LDJniUmengHelper.pay(2.5f, 100f);
		LDJniUmengHelper.payItem(2.5f, "hammer", 50f, 2);
		LDJniUmengHelper.bonus(30f, 1);
		LDJniUmengHelper.bonusItem("hammer", 50f, 1, 2);
		LDJniUmengHelper.buy("hammer", 50f, 1);
		LDJniUmengHelper.use("hammer", 50f, 1);
		shadowOf(getMainLooper()).idle();
		assertEquals(asList("onEvent(open)", "onEvent(open, menu)", "onEventValue(shop, {item=coins}, 3)",
				"onPageStart(map)", "onPageEnd(map)", "startLevel(12)",
				"finishLevel(12)", "onEvent(level, {Stars_1=12})", "finishLevel(13)", "onEvent(level, {Stars_3=13})",
				"failLevel(14)", "startLevel(level_exit)", "onEvent(level, {exit_at=settings})", "setPlayerLevel(9)",
				"pay(2.5, 100.0, 1)", "pay(2.5, hammer, 2, 50.0, 1)", "bonus(30.0, 1)", "bonus(hammer, 1, 50.0, 2)",
				"buy(hammer, 1, 50.0)", "use(hammer, 1, 50.0)"), MobclickAgent.events);
	}

	@Test
	public void eventSendsOnlyPairedKeysAndValues() {
		// Three keys against two values send only two pairs, dropping where; the repeated key item
		// keeps the later value gems. A null key or value array sends nothing, in the counted form
		// too.
		LDJniUmengHelper.event("shop", new String[] { "item", "item", "where" }, new String[] { "coins", "gems" });
		LDJniUmengHelper.event("shop", null, new String[] { "coins" });
		LDJniUmengHelper.event("shop", new String[] { "item" }, null, 1);
		shadowOf(getMainLooper()).idle();
		assertEquals(asList("onEvent(shop, {item=gems})"), MobclickAgent.events);
	}
}
