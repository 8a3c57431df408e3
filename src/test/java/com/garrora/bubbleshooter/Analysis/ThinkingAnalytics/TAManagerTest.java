/*
 * Checks how TAManager reports launches, resumes and game events to the ThinkingAnalytics SDK, and
 * how it keeps a profile cache in the TAData.xml shared preferences so that only changed user
 * properties are sent again. newProcess wipes TAManager's in-memory static state and the SDK
 * instance registry while the preferences file stays, which acts as a restart. sent() turns each
 * recorded SDK call into one line of type, event name and properties, then clears the record, so
 * each assertion sees only the calls made since the previous one. Nothing reaches the SDK until
 * appLaunch has run.
 */
package com.garrora.bubbleshooter.Analysis.ThinkingAnalytics;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.garrora.bubbleshooter.BubbleShooterIce;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TAManagerTest {
	/**
	 * One minute in milliseconds, used to move stored times back.
	 */
	private static final long MINUTE = 60 * 1000;

	@Before
	public void setUp() throws Exception {
		// DateUtils.isToday reads Robolectric's clock (1970 by default): set it to now.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// newProcess runs before the activity is built, so the activity starts against a cleared
		// TAManager.
		newProcess();
		Robolectric.buildActivity(BubbleShooterIce.class).setup();
	}

	/** Forgets what lives only in memory, as a new process would; TAData.xml stays. */
	private static void newProcess() throws Exception {
		// mIsInit gets false, the not-initialized value, while the data and SDK fields are cleared
		// to null.
		for (String name : new String[] { "mIsInit", "mTAData", "mTASDKInstance" }) {
			Field field = TAManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("mIsInit") ? (Object) false : null);
		}
		// Clearing the registry means sdk() finds only an instance created after this reset.
		ThinkingAnalyticsSDK.instances.clear();
	}

	/**
	 * Reads TAManager's private persistent data so a test can shift lastActiveTime directly.
	 */
	private static TAPersistentData data() throws Exception {
		Field field = TAManager.class.getDeclaredField("mTAData");
		field.setAccessible(true);
		return (TAPersistentData) field.get(null);
	}

	/**
	 * Opens the same preferences file TAManager writes to; a value written here is seen by the
	 * next launch after newProcess.
	 */
	private static SharedPreferences taData() {
		return BubbleShooterIce.getInstance().getSharedPreferences("TAData.xml", Context.MODE_PRIVATE);
	}

	private static ThinkingAnalyticsSDK sdk() {
		return ThinkingAnalyticsSDK.instances.get("ta-test-app");
	}

	/**
	 * Runs appLaunch and drains the main looper, since the launch's sends appear only after that.
	 */
	private static void launch(boolean firstLaunch, int language, int level, int coins) {
		TAManager.appLaunch(firstLaunch, language, level, coins);
		shadowOf(getMainLooper()).idle();
	}

	/** What the SDK received since the last call, one line a call; dates show as "date". */
	private static List<String> sent() {
		List<String> lines = new ArrayList<String>();
		for (ThinkingAnalyticsSDK.Sent call : sdk().sent) {
			StringBuilder line = new StringBuilder(call.type);
			if (call.eventName != null) line.append(' ').append(call.eventName);
			// Properties are appended in the order the properties object iterates its keys, and
			// the expected strings depend on that order; dates are shown as "date" because their
			// value changes each run.
			for (Iterator<String> keys = call.properties.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = call.properties.opt(key);
				line.append(' ').append(key).append('=').append(value instanceof Date ? "date" : value);
			}
			lines.add(line.toString());
		}
		// Clearing makes each call report only new calls, so calling sent() alone discards the
		// launch output before a test's own checks.
		sdk().sent.clear();
		return lines;
	}

	@Test
	public void appLaunchSendsTheFirstLaunchProfileOnceThenOnlyWhatChanged() throws Exception {
		// Reporter calls before appLaunch leave the distinct id empty and create no SDK instance.
		TAManager.coinsChanged(true, 1, 0, 10);
		TAManager.appResume();
		assertEquals("", TAManager.getDistinctId());
		assertTrue("nothing is sent before appLaunch", ThinkingAnalyticsSDK.instances.isEmpty());

		// A first launch sends the set-once profile, then a user_set of every tracked property,
		// then the app start event.
		launch(true, 1, 5, 100);
		assertEquals("http://127.0.0.1:8991", sdk().config.serverUrl);
		assertEquals(asList("user_setOnce mk_channel=2 mk_is_previous=false mk_first_game_time=date",
				"user_set mk_unlock_level=5 mk_language=1 mk_coins=100 mk_last_game_time=date",
				"track mk_app_start is_first_time=true is_resume=false"), sent());
		String distinctId = TAManager.getDistinctId();
		assertFalse(distinctId.isEmpty());

		// After a restart only the unlock level changed (5 to 6), so user_set carries just
		// mk_unlock_level; language and coins match the stored values and the last game time was
		// already sent today.
		newProcess();
		launch(false, 1, 6, 100);
		assertEquals(asList("user_set mk_unlock_level=6", "track mk_app_start is_first_time=false is_resume=false"), sent());
		// The distinct id is the same across the restart.
		assertEquals(distinctId, TAManager.getDistinctId());
		assertFalse(taData().getBoolean("mIsTAFirstLaunched", true));
		assertEquals(6, taData().getInt("mTAUnlockLevel", 0));
	}

	@Test
	public void laterLaunchesResendLanguageZeroAndTheLastGameTimeOnANewDay() throws Exception {
		launch(true, 0, 5, 100);
		// Backdating mTALastGameTime by one day makes the next launch treat the day as new and
		// send it again.
		taData().edit().putLong("mTALastGameTime", System.currentTimeMillis() - 24 * 60 * MINUTE).commit();
		newProcess();
		// The stored flag, not the parameter, decides the first-launch profile.
		launch(true, 0, 5, 100);
		// The restart sends mk_language=0 again although the language is unchanged, along with the
		// last game time; level and coins are not repeated.
		assertEquals(asList("user_set mk_language=0 mk_last_game_time=date", "track mk_app_start is_first_time=true is_resume=false"), sent());
		assertTrue(DateUtils.isToday(taData().getLong("mTALastGameTime", 0)));
	}

	@Test
	public void appResumeReportsOnlyAfterThirtyMinutesOrOnANewDay() throws Exception {
		launch(true, 1, 5, 100);
		sent();
		// A resume right after launch sends nothing because fewer than thirty minutes have passed.
		TAManager.appResume();
		assertEquals(asList(), sent());

		// Moving the last active time back 31 minutes makes the next resume report; the resume
		// straight after it sends nothing, so two calls give one track line.
		data().lastActiveTime -= 31 * MINUTE;
		TAManager.appResume();
		TAManager.appResume();
		assertEquals(asList("track mk_app_start is_first_time=false is_resume=true"), sent());

		// A new day (Robolectric's clock, which DateUtils reads) reports after a shorter gap too,
		// and sends the last game time once for that day.
		long lastGameTime = taData().getLong("mTALastGameTime", 0);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 24 * 60 * MINUTE);
		TAManager.appResume();
		assertEquals(asList("user_set mk_last_game_time=date", "track mk_app_start is_first_time=false is_resume=true"), sent());
		// The stored last game time moves forward to the new day's time.
		assertTrue(taData().getLong("mTALastGameTime", 0) > lastGameTime);
	}

	@Test
	public void appResumeBeforeAppLaunchIsIgnored() {
		// init registers an SDK instance, which sent() reads, but without appLaunch the resume
		// still reports nothing.
		TAManager.init(BubbleShooterIce.getInstance());
		TAManager.appResume();
		assertEquals(asList(), sent());
	}

	@Test
	public void reportersSendTheirEventsAndSkipEmptyOnes() {
		launch(true, 1, 5, 100);
		sent();
		// Each call has a zero in its amount, type or stage argument, and none of them is sent:
		// coinsChanged with 0 coins, raceBegin, raceEnd, passUpgrade and monopolyRoll with type 0,
		// sortUpgrade and iceFishingUpgrade with stage 0.
		TAManager.coinsChanged(true, 3, 4, 0);
		TAManager.raceBegin(0, 1);
		TAManager.raceEnd(0, 1, 2, 3);
		TAManager.passUpgrade(0, 1, 1);
		TAManager.sortUpgrade(5, 0);
		TAManager.iceFishingUpgrade(2, 0, true);
		TAManager.monopolyRoll(0, 1, 1, 1);
		assertEquals(asList(), sent());

		// true gives a consume event with consume_scene, false a bonus event with bonus_scene.
		TAManager.coinsChanged(true, 3, 4, 50);
		TAManager.coinsChanged(false, 3, 4, 20);
		TAManager.raceBegin(1, 2);
		// Zero trailing values are left out: raceEnd's fourth argument, questEnd's third and its
		// 0f, and monopolyRoll's second; monopolyRoll(3, 0, 4, 2) gives dice_nums=2 from the
		// fourth argument and reward_index=4 from the third.
		TAManager.raceEnd(1, 2, 3, 0);
		TAManager.questEnd(1, 5, 0, 10, 0f);
		TAManager.owlRise(7, 2);
		TAManager.passUpgrade(2, 8, 3);
		TAManager.sortUpgrade(4, 1);
		TAManager.iceFishingUpgrade(6, 2, false);
		TAManager.monopolyRoll(3, 0, 4, 2);
		// setUserPropertyInt sends a user_set for the named property.
		TAManager.setUserPropertyInt("mk_vip", 2);
		assertEquals(asList("track mk_coins_consume consume_scene=3 coins=50",
				"track mk_coins_bonus bonus_scene=4 coins=20",
				"track mk_race_begin race_type=1 race_round=2",
				"track mk_race_end race_type=1 race_round=2 race_ranking=3",
				"track mk_quest_end quest_status=1 user_level=5 use_coins=10",
				"track mk_owl_rise rise_level_num=7 rise_stage=2",
				"track mk_pass_upgrade pass_type=2 level_num=8 stage=3",
				"track mk_sort_upgrade sort_elixirs_num=4 sort_stage=1",
				"track mk_fishing_upgrade fishing_axes_num=6 fishing_stage=2 is_reveal_all=false",
				"track mk_monopoly_roll monopoly_event_type=3 dice_nums=2 reward_index=4",
				"user_set mk_vip=2"), sent());
	}

	@Test
	public void levelEndSendsProgressOnlyWithANewUnlockLevel() {
		launch(true, 1, 5, 100);
		sent();
		// Zero-valued fields are omitted, and unlock level 5 matches the stored one, so no profile
		// update is sent even though coins differ (80 against 100).
		TAManager.levelEnd(1, 12, 0, 0, 0, 0, 0, 0, 0, 80, 5);
		// Unlock level 6 is new, so a user_set with it and the coins goes ahead of the event, and
		// both values are stored.
		TAManager.levelEnd(1, 12, 1, 2, 3, 4, 30, 1, 3, 80, 6);
		assertEquals(asList("track mk_level_end level_type=1 level_id=12",
				"user_set mk_unlock_level=6 mk_coins=80",
				"track mk_level_end level_type=1 level_id=12 playon_num=1 playon_free=2 playon_display=3 playon_free_display=4 use_coins=30 end_status=1 end_stars=3"), sent());
		assertEquals(6, taData().getInt("mTAUnlockLevel", 0));
		assertEquals(80, taData().getInt("mTACoins", 0));
	}

	@Test
	public void payAddsPaidAmountsKeepsTheFirstPayAndStoresTheNewBalance() {
		launch(true, 1, 5, 100);
		sent();
		// The paid 2.5 adds to the total and the pay count; the first-pay fields go through
		// setOnce, and the last-pay fields with the balance 100 + 500 = 600 go through user_set.
		TAManager.pay(7, true, 2.5f, 5, 1, 12, 3, 100, 500);
		// Paying 0 sends no user_add; level_type 0 is omitted, and the balance 600 + 0 equals the
		// stored 600, so mk_coins is not sent again.
		TAManager.pay(8, true, 0f, 6, 0, 12, 3, 600, 0);
		assertEquals(asList("user_add mk_pay_total=2.5 mk_pay_times=1",
				"user_setOnce mk_first_pay_level=5 mk_first_pay_time=date mk_first_pay_product=7",
				"user_set mk_last_pay_level=5 mk_last_pay_time=date mk_coins=600",
				"track mk_pay product_id=7 is_first_pay=true pay_money=2.5 user_level=5 level_type=1 level_id=12 pay_scene=3 user_coins=100 pay_coins=500",
				"user_setOnce mk_first_pay_level=6 mk_first_pay_time=date mk_first_pay_product=8",
				"user_set mk_last_pay_level=6 mk_last_pay_time=date",
				"track mk_pay product_id=8 is_first_pay=true pay_money=0.0 user_level=6 pay_scene=3 user_coins=600 pay_coins=0"), sent());
		// The profile keeps the first set-once product, 7, though 8 was sent later.
		assertEquals(7, sdk().profile.get("mk_first_pay_product"));
		assertEquals(600, taData().getInt("mTACoins", 0));
	}

	@Test
	public void videoAndAbTestPropertiesAreSentOnlyWhenNewAndStored() throws Exception {
		launch(true, 1, 5, 100);
		sent();
		// The first completed video sets mk_is_video_completed once; the second only tracks the
		// event, and a repeated abTestStart with the same value 4 sends nothing.
		TAManager.videoAdCompleted(2, 1);
		TAManager.abTestStart(4);
		TAManager.abTestLevel(7);
		TAManager.abTestEvent(9);
		TAManager.videoAdCompleted(2, 2);
		TAManager.abTestStart(4);
		assertEquals(asList("user_setOnce mk_is_video_completed=true",
				"track mk_video_completed video_scene=2 today_completed=1",
				"user_set mk_ab_test=4", "user_set mk_ab_test_level=7", "user_set mk_ab_test_event=9",
				"track mk_video_completed video_scene=2 today_completed=2"), sent());

		// After a restart the stored flag and the A/B value 4 are still known, so only the event
		// and the changed level 8 are sent.
		newProcess();
		launch(true, 1, 5, 100);
		sent();
		TAManager.videoAdCompleted(1, 1);
		TAManager.abTestStart(4);
		TAManager.abTestLevel(8);
		assertEquals(asList("track mk_video_completed video_scene=1 today_completed=1", "user_set mk_ab_test_level=8"), sent());
	}
}
