/*
 * Checks LDJniHelper's bridge calls: file helpers, locale-based answers, app facts, cached native
 * settings, dialogs, and the pages or apps it opens through intents. setUp clears the four cached
 * native values by reflection so each test asks native afresh, saves the default locale for
 * tearDown to restore, and builds the activity that dialogs show on and activities start from.
 * Dialogs and started activities appear only after the main looper is idled, which nextPage and
 * latestAlert do before reading.
 */
package com.garrora.bubbleshooter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import nativeside.NativeSide;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LDJniHelperTest {
	/**
	 * Each test gets its own temporary directory, removed afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private BubbleShooterIce game;
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		NativeSide.reset();
		// These static fields cache answers from native; null means not yet asked.
		for (String name : new String[] { "kTAAppID", "kTAServerUrl", "kIronSourceAppKey", "kIronSourceInterstitialID" }) {
			Field field = LDJniHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The locale is saved before answersForLocales changes the default, so tearDown can
		// restore it for other tests.
		locale = Locale.getDefault();
		game = Robolectric.buildActivity(BubbleShooterIce.class).setup().get();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/**
	 * Returns null when nothing was started, which the rate-dialog test relies on.
	 */
	private Intent nextPage() {
		shadowOf(getMainLooper()).idle();
		return shadowOf(game).getNextStartedActivity();
	}

	private AlertDialog latestAlert() {
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void copiesCreatesAndDeletesFiles() throws Exception {
		// 3000 bytes of varying values, so a truncated or reordered copy would fail the
		// comparison.
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		File src = tmp.newFile("src.bin");
		Files.write(src.toPath(), bytes);
		File dest = tmp.newFile("dest.bin");
		// The destination starts with other content, so the check shows it is replaced rather than
		// appended to.
		Files.write(dest.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		LDJniHelper.copyFile(src.getPath(), dest.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
		// a missing source leaves the destination as it was
		LDJniHelper.copyFile(new File(tmp.getRoot(), "none").getPath(), dest.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));

		File text = tmp.newFile("save.plist");
		Files.write(text.toPath(), "<plist>level=12\nscore=3400</plist>".getBytes(StandardCharsets.UTF_8));
		File copy = new File(tmp.getRoot(), "save.copy");
		// keyedArchiverCopyFile returns true and copies the text unchanged, newline included.
		assertTrue(LDJniHelper.keyedArchiverCopyFile(text.getPath(), copy.getPath()));
		assertEquals("<plist>level=12\nscore=3400</plist>", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		File noCopy = new File(tmp.getRoot(), "none.copy");
		// A missing source returns false and creates no destination.
		assertFalse(LDJniHelper.keyedArchiverCopyFile(new File(tmp.getRoot(), "none").getPath(), noCopy.getPath()));
		assertFalse(noCopy.exists());

		File nested = new File(tmp.getRoot(), "a/b/c");
		LDJniHelper.createFolderIfNotExist(nested.getPath());
		// A second call on an existing folder does no harm, and the missing parents are created.
		LDJniHelper.createFolderIfNotExist(nested.getPath());
		assertTrue(nested.isDirectory());

		LDJniHelper.deleteFile(copy.getPath());
		// Deleting a file that is already gone does not throw.
		LDJniHelper.deleteFile(copy.getPath());
		assertFalse(copy.exists());
	}

	@Test
	public void answersForLocales() {
		// The same language maps differently by country: en_IN gives India_En, hi_IN India_Hi and
		// ta_IN India; zh_HK counts as traditional Chinese while zh_CN does not.
		String[][] cases = {
				// language, country, language channel, traditional Chinese
				{ "en", "IN", "India_En", "false" }, { "en", "AU", "English_AU", "false" },
				{ "fr", "FR", "French", "false" }, { "es", "MX", "Spanish_MX", "false" }, { "es", "CL", "Spanish", "false" },
				{ "pt", "BR", "Portuguese_BR", "false" }, { "pt", "AO", "Portuguese", "false" },
				{ "zh", "HK", "Chinese_TW", "true" }, { "zh", "CN", "Chinese", "false" },
				{ "hi", "IN", "India_Hi", "false" }, { "ta", "IN", "India", "false" }, { "sv", "SE", "Other", "false" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0], c[1]));
			assertEquals(c[0] + "_" + c[1], c[2], LDJniUmengHelper.getLanguageChannel());
			assertEquals(c[0] + "_" + c[1], Boolean.parseBoolean(c[3]), LDJniHelper.isTraditionalChineseLanguage());
		}
		// isChinese follows the native language setting: false here by default, true once the
		// setting is 2.
		assertEquals(2, LDJniHelper.getCurrentChannel());
		assertFalse(LDJniHelper.isChinese());
		NativeSide.settings.setProperty("language", "2");
		assertTrue(LDJniHelper.isChinese());
	}

	@Test
	public void answersAboutTheApp() {
		assertEquals("Bubble Game", LDJniHelper.getAppName());
		assertEquals("com.garrora.bubbleshooter", LDJniHelper.getAppPackageName());
		assertEquals("1.0", LDJniHelper.getAppVersion());
		assertEquals(Build.VERSION.SDK_INT, LDJniHelper.getBuildVersionSDK());
		// With no cutout the safe insets read as four zeros separated by commas.
		assertEquals("0,0,0,0", LDJniHelper.getSafeInsets());
		// The app finds its own package installed.
		assertTrue(LDJniHelper.isInstalledApp("com.garrora.bubbleshooter"));
		assertFalse(LDJniHelper.isInstalledApp("com.example.absent"));
	}

	@Test
	public void cachesNativeAnswersButAsksAgainAfterNull() {
		// The first calls fetch from native and cache the result, so a later change in native
		// settings is not seen.
		assertEquals("ls-test-key", LDJniHelper.getIronSourceAppKey());
		assertEquals("ls-interstitial", LDJniHelper.getIronSourceInterstitialID());
		assertEquals("http://127.0.0.1:8991", LDJniHelper.getTAServerUrl());
		NativeSide.settings.setProperty("ironsource.app.key", "changed");
		assertEquals("ls-test-key", LDJniHelper.getIronSourceAppKey());

		// A null answer is not cached: once native has the id, the next call returns it.
		NativeSide.settings.remove("ta.app.id");
		assertNull(LDJniHelper.getTAAppID());
		NativeSide.settings.setProperty("ta.app.id", "ta-late");
		assertEquals("ta-late", LDJniHelper.getTAAppID());
	}

	@Test
	public void showsAlertsAndTheWaitingScreen() {
		LDJniHelper.showAlert("Oops", "No network", "OK");
		AlertDialog alert = latestAlert();
		assertTrue(alert.isShowing());
		assertEquals("Oops", shadowOf(alert).getTitle());
		assertEquals("No network", shadowOf(alert).getMessage());
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// The failure alert is titled with the app name.
		LDJniHelper.saveImageToAlbumFailed("Disk full");
		alert = latestAlert();
		assertEquals("Bubble Game", shadowOf(alert).getTitle());
		assertEquals("Disk full", shadowOf(alert).getMessage());

		// The waiting screen is a ProgressDialog; dismissing it takes effect once the looper runs.
		LDJniHelper.showWaitingScreen("Loading...");
		shadowOf(getMainLooper()).idle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals("Loading...", shadowOf((android.app.ProgressDialog) waiting).getMessage());
		LDJniHelper.dismissWaitingScreen();
		shadowOf(getMainLooper()).idle();
		assertFalse(waiting.isShowing());
	}

	@Test
	public void rateDialogButtonsTellNative() {
		// "Later" goes on the positive button and "Rate" on the negative.
		LDJniHelper.showAlertRate("Enjoying it?", "Rate", "Later");
		AlertDialog alert = latestAlert();
		assertEquals("Bubble Game", shadowOf(alert).getTitle());
		assertEquals("Later", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Later starts nothing and tells native.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(nextPage());
		assertEquals("[didPressRateLaterButton()]", NativeSide.heard.toString());

		NativeSide.heard.clear();
		LDJniHelper.showAlertRate("Enjoying it?", "Rate", "Later");
		alert = latestAlert();
		assertEquals("Rate", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Rate opens the store page for the app's own package and tells native.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("market://details?id=com.garrora.bubbleshooter", nextPage().getDataString());
		assertEquals("[didPressRateButton()]", NativeSide.heard.toString());
	}

	@Test
	public void opensPagesAndApps() {
		LDJniHelper.openUrl("https://example.com/news");
		Intent page = nextPage();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.com/news", page.getDataString());
		LDJniHelper.openGDPRUrl("https://example.com/privacy");
		assertEquals("https://example.com/privacy", nextPage().getDataString());

		// The mail intent uses ACTION_SENDTO with mailto-only data, carrying each address as a
		// one-element array extra.
		LDJniHelper.openSupportMail("Help", "support@example.com", "cc@example.com", "It froze");
		Intent mail = nextPage();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "cc@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It froze", mail.getStringExtra(Intent.EXTRA_TEXT));

		String store = "market://details?id=com.garrora.bubbleshooter";
		// openRateUrl and openAppInStore both open the store page for the app's own package;
		// showMoreGamesPage opens a publisher search.
		LDJniHelper.openRateUrl();
		assertEquals(store, nextPage().getDataString());
		LDJniHelper.openAppInStore();
		assertEquals(store, nextPage().getDataString());
		LDJniHelper.showMoreGamesPage();
		assertEquals("market://search?q=pub:garrora", nextPage().getDataString());

		// an app that is not installed opens its store page
		LDJniHelper.openApp("com.example.absent");
		assertEquals("market://details?id=com.example.absent", nextPage().getDataString());
		// An installed package is started through its launch intent, here the BubbleShooterIce
		// activity.
		LDJniHelper.openApp("com.garrora.bubbleshooter");
		assertEquals("com.garrora.bubbleshooter.BubbleShooterIce", nextPage().getComponent().getClassName());

		// An empty URL falls back to the store page; a non-empty one is opened as given.
		LDJniHelper.installAppFromStore("com.example.other", "");
		assertEquals("market://details?id=com.example.other", nextPage().getDataString());
		LDJniHelper.installAppFromStore("com.example.other", "https://example.com/other");
		assertEquals("https://example.com/other", nextPage().getDataString());
	}

	@Test
	public void savedImageTellsNativeAndGameExitFinishes() {
		// Native is told of the saved image after the looper runs, even though the file at that
		// path was never created.
		LDJniHelper.didSaveImageToAlbum(new File(tmp.getRoot(), "shot.png").getPath());
		shadowOf(getMainLooper()).idle();
		assertEquals("[didSaveImageToAlbum()]", NativeSide.heard.toString());

		// gameExit finishes the activity.
		LDJniHelper.gameExit();
		assertTrue(game.isFinishing());
	}
}
