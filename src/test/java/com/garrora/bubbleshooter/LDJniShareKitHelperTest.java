/*
 * Checks that share calls open a chooser wrapping an ACTION_SEND intent and report back to native.
 * setUp builds the activity and initializes the share kit before each test; tearDown sets the
 * StrictMode VM policy back to lax because one test tightens it. sheet idles the main looper,
 * checks that the next started activity is a chooser with the expected title, and unwraps the send
 * intent it carries.
 */
package com.garrora.bubbleshooter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.os.StrictMode.VmPolicy;

import nativeside.NativeSide;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LDJniShareKitHelperTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private BubbleShooterIce game;

	@Before
	public void setUp() {
		NativeSide.reset();
		game = Robolectric.buildActivity(BubbleShooterIce.class).setup().get();
		LDJniShareKitHelper.initShareKit();
	}

	@After
	public void tearDown() {
		StrictMode.setVmPolicy(VmPolicy.LAX);
	}

	/** The share sheet that was started; its title is checked here, the shared intent returned. */
	private Intent sheet(String title) {
		shadowOf(getMainLooper()).idle();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareContentLendsTheImageThroughAContentUri() throws Exception {
		// the VM policy Android sets for this target: a file:// Uri leaving the app throws
		StrictMode.initVmDefaults(game.getApplicationInfo());
		File image = tmp.newFile("shot.png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		LDJniShareKitHelper.shareContent(3, "Share with", "I scored 3400", "https://example.com/game", image.getPath());
		Intent send = sheet("Share with");
		assertEquals("I scored 3400\nhttps://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		assertEquals("content", uri.getScheme());
		try (InputStream in = game.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
		}
		assertEquals("[didShowShareUI(), didShare(3)]", NativeSide.heard.toString());
	}

	@Test
	public void shareGameIsTitledWithTheTitleAndSharesTextWithoutAMissingImage() {
		// The second argument titles the sheet and the first becomes the text; the image path does
		// not exist, so the share is text/plain with no stream, and native hears didShare(0).
		LDJniHelper.shareGame("Come play", "Tell friends", "https://example.com/game", new File(tmp.getRoot(), "none.png").getPath());
		Intent send = sheet("Tell friends");
		assertEquals("Come play\nhttps://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertEquals("[didShowShareUI(), didShare(0)]", NativeSide.heard.toString());
	}

	@Test
	public void aFailedShareTellsNative() {
		// no app can show the share sheet
		shadowOf(game.getApplication()).checkActivities(true);
		// A null image and an empty link are accepted.
		LDJniShareKitHelper.shareContent(2, "Share with", "I scored 3400", "", null);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(2, NativeSide.heard.size());
		assertEquals("didShowShareUI()", NativeSide.heard.get(0));
		// Only the prefix is checked because the failure text after the share type varies.
		assertTrue(NativeSide.heard.get(1), NativeSide.heard.get(1).startsWith("didShareFailed(2, "));
	}
}
