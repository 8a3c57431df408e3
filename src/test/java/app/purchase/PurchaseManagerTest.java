/*
 * Drives the purchase flow through LDJniHelper's static entry points under Robolectric and checks
 * three outputs: the calls recorded in NativeSide.heard, the messages logged under the
 * "BillingClient" tag, and the latest AlertDialog or ProgressDialog. Each test starts from a new
 * PurchaseManager singleton and a newly set-up BubbleShooterIce activity. Queued billing work runs
 * only when idle() drains the main looper, so an assertion made before idle() sees the state
 * before any callback. Private PurchaseManager fields are read and replaced by reflection to reach
 * the BillingManager, swap its BillingClient or hand it the test key, and purchases are signed
 * with a key pair generated once per run.
 */
package app.purchase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import nativeside.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
	/** A key pair made here only, for purchases signed by the test; the game has no Play key. */
	private static KeyPair keys;
	/**
	 * Kept so that tests can drive pause and resume on the running activity.
	 */
	private ActivityController<BubbleShooterIce> game;

	@Before
	public void startGame() throws Exception {
		// Clears the recorded native calls and nulls the PurchaseManager singleton before the
		// activity is built, so no manager from an earlier test is reused.
		NativeSide.reset();
		field(PurchaseManager.class, "instance").set(null, null);
		game = Robolectric.buildActivity(BubbleShooterIce.class).setup();
	}

	@Test
	public void initIapConnectsAndQueriesOwnedPurchasesBeforeQueuedPriceRequest() {
		// The price request is made before the connection has finished, so nothing is heard until
		// idle() runs the queued work.
		LDJniHelper.initIAP();
		LDJniHelper.requestLocalizedPrice(new String[] { "coins_large", "unknown", "remove_ads" });
		assertTrue(NativeSide.heard.isEmpty());
		idle();
		assertTrue(manager().billingClient.isReady());
		// The log order shows that owned purchases are queried for both product types before the
		// queued details query; of the three ids, "unknown" is not found.
		assertEquals("[connected, owned inapp purchases: none, owned subs purchases: none, product details: 2 of 3 found]",
				billingLog().toString());
		// Only the two found ids reach native code, each paired with its price in the same order.
		assertEquals("[didUpdateAllLocalizedPrice([coins_large, remove_ads], [$4.99, $2.99])]", NativeSide.heard.toString());
	}

	@Test
	public void requestLocalizedPriceFailsForNoOrOnlyUnknownIds() {
		// An empty id array and an array holding only an unknown id each produce their own failure
		// call.
		LDJniHelper.requestLocalizedPrice(new String[0]);
		LDJniHelper.requestLocalizedPrice(new String[] { "unknown" });
		idle();
		assertEquals("[updateAllLocalizedPriceFailed(), updateAllLocalizedPriceFailed()]", NativeSide.heard.toString());
	}

	@Test
	public void unpaidPurchaseShowsPurchasingThenFailsCanceled() {
		LDJniHelper.purchaseProduct("coins_small");
		// The progress dialog is expected to show at once, before any looper work runs.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchasing", shadowOf(progress).getMessage().toString());
		assertTrue(progress.isShowing());
		idle();
		assertFalse(progress.isShowing());
		assertTrue(billingLog().contains("billing flow for coins_small: canceled, no payment is taken"));
		// A flow that ends canceled is reported with an empty order id and code 1.
		assertEquals("[purchaseProductFailed(coins_small, , 1)]", NativeSide.heard.toString());
	}

	@Test
	public void emptyProductIdAlertsAndFailsWithCodeZero() {
		LDJniHelper.purchaseProduct("");
		idle();
		assertAlert("PleaseTryLater");
		assertEquals("[purchaseProductFailed(, , 0)]", NativeSide.heard.toString());
	}

	@Test
	public void resumeQueriesOwnedPurchasesUnlessAFlowIsPending() {
		// The first resume after init adds a second owned-purchases query, so the count becomes 2.
		LDJniHelper.initIAP();
		idle();
		game.pause().resume();
		idle();
		assertEquals(2, Collections.frequency(billingLog(), "owned inapp purchases: none"));
		// A set pendingSku stands for a billing flow in progress; the resume then clears it
		// without querying, so the count stays at 2.
		manager().pendingSku = "coins_small";
		game.pause().resume();
		idle();
		assertNull(manager().pendingSku);
		assertEquals(2, Collections.frequency(billingLog(), "owned inapp purchases: none"));
	}

	@Test
	public void verifiedPurchasesCompleteThenConsumablesAreConsumedOthersAcknowledged() throws Exception {
		// Replaces the manager with one that verifies signatures against the test's public key.
		BillingManager billing = keyedManager();
		LDJniHelper.purchaseProduct("coins_small");
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Four signed purchases: one with an orderId, one without (its token t2 is reported in
		// place of the order id), one for two products with quantity 2, and one already
		// acknowledged.
		billing.onPurchasesUpdated(result(0), Arrays.asList(
				signed("{'orderId':'GPA.1','purchaseToken':'t1','productId':'coins_small','purchaseState':1}"),
				signed("{'purchaseToken':'t2','productId':'remove_ads','purchaseState':1}"),
				signed("{'orderId':'GPA.3','purchaseToken':'t3','productIds':['coins_large','remove_ads'],'quantity':2,'purchaseState':1}"),
				signed("{'orderId':'GPA.4','purchaseToken':'t4','productId':'remove_ads','purchaseState':1,'acknowledged':true}")));
		idle();
		assertFalse(progress.isShowing());
		assertEquals("[jniPurchaseCompletedQuantity(coins_small, GPA.1, 1, true), "
				+ "jniPurchaseCompletedQuantity(remove_ads, t2, 1, true), "
				+ "jniPurchaseCompletedMutiProducts([coins_large, remove_ads], GPA.3, 2, true), "
				+ "jniPurchaseCompletedQuantity(remove_ads, GPA.4, 1, true)]", NativeSide.heard.toString());
		// The slice from "consumed t1" to "consumed t3" fixes the order: coins consumed,
		// remove_ads acknowledged, then the two-product purchase consumed.
		List<String> log = billingLog();
		assertEquals(Arrays.asList("consumed t1", "acknowledged t2", "consumed t3"),
				log.subList(log.indexOf("consumed t1"), log.indexOf("consumed t3") + 1));
		// The purchase that arrives acknowledged is completed but never acknowledged again.
		assertFalse(log.contains("acknowledged t4"));
	}

	@Test
	public void unverifiedPurchaseAlertsAndFailsWithCodeSeven() throws Exception {
		LDJniHelper.purchaseProduct("coins_small");
		// A fixed signature string rather than one from signed(), so verification fails, which
		// gives the VerifyPurchaseFailed alert and code 7.
		manager().onPurchasesUpdated(result(0), Arrays.asList(
				new Purchase("{'purchaseToken':'t1','productId':'coins_small','purchaseState':1}", "c2lnbmVk")));
		idle();
		assertAlert("VerifyPurchaseFailed");
		assertEquals("[purchaseProductFailed(coins_small, , 7)]", NativeSide.heard.toString());
	}

	@Test
	public void pendingPurchaseClosesTheDialogButKeepsThePurchaseInFlight() throws Exception {
		LDJniHelper.purchaseProduct("coins_small");
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		manager().onPurchasesUpdated(result(0), Arrays.asList(
				new Purchase("{'purchaseToken':'t1','productId':'coins_small','purchaseState':2}", "")));
		// This purchase is treated as pending, and the progress dialog closes before idle() runs.
		assertFalse(progress.isShowing());
		idle();
		// The flow's own end (canceled here) is still reported for the product in flight.
		assertEquals("[jniPurchasePending(), purchaseProductFailed(coins_small, , 1)]", NativeSide.heard.toString());
	}

	@Test
	public void alreadyOwnedFailsWithCodeNineAndQueriesOwnedPurchasesAgain() {
		LDJniHelper.initIAP();
		idle();
		LDJniHelper.purchaseProduct("coins_small");
		// ITEM_ALREADY_OWNED is expected to trigger a second owned-purchases query after the one
		// made at init.
		manager().onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
		idle();
		assertAlert("AlreadyHaveItem");
		assertEquals("[purchaseProductFailed(coins_small, , 9)]", NativeSide.heard.toString());
		assertEquals(2, Collections.frequency(billingLog(), "owned inapp purchases: none"));
	}

	@Test
	public void failedFlowCodesMapToNativeCodesAndMessages() {
		// billing code, native code, alert message (null: no alert, the progress just closes)
		Object[][] cases = { { -1, 4, "ConnectFailedMessage" }, { 3, 2, "IAPDisable" }, { -2, 2, "IAPDisable" },
				{ 8, 7, "VerifyPurchaseFailed" }, { 6, 0, "PleaseTryLater" }, { 4, 3, null } };
		// Each case clears the heard calls, starts a flow and ends it with the billing code; for
		// example, code -1 must be heard as native code 4 with the ConnectFailedMessage alert,
		// while code 4 becomes native code 3 with no alert.
		for (Object[] c : cases) {
			NativeSide.heard.clear();
			LDJniHelper.purchaseProduct("coins_small");
			manager().onPurchasesUpdated(result((Integer) c[0]), null);
			idle();
			assertEquals("[purchaseProductFailed(coins_small, , " + c[1] + ")]", NativeSide.heard.toString());
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (c[2] == null) {
				assertFalse(latest.isShowing());
			} else {
				assertAlert((String) c[2]);
			}
		}
	}

	@Test
	public void failedConnectionFailsTheRequestAndEveryQueuedOne() {
		LDJniHelper.initIAP();
		idle();
		final BillingManager billing = manager();
		// The replacement client answers BILLING_UNAVAILABLE through a main-looper post, so the
		// failure arrives only during idle(), after both requests below are queued.
		billing.billingClient = new BillingClient(billing) {
			@Override
			public void startConnection(final BillingClientStateListener listener) {
				new Handler(getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
					}
				});
			}
		};
		LDJniHelper.purchaseProduct("coins_small");
		LDJniHelper.requestLocalizedPrice(new String[] { "coins_small" });
		idle();
		assertAlert("PleaseTryLater");
		// The purchase fails with code 0 and a PleaseTryLater alert, and the price request queued
		// behind it fails too.
		assertEquals("[purchaseProductFailed(coins_small, , 0), updateAllLocalizedPriceFailed()]", NativeSide.heard.toString());
	}

	@Test
	public void withoutProductDetailsSupportSkuDetailsServePricesAndFlows() {
		LDJniHelper.initIAP();
		idle();
		final BillingManager billing = manager();
		// Every feature is reported unsupported, so the manager is expected to fall back to SKU
		// details queries.
		billing.billingClient = new BillingClient(billing) {
			@Override
			public BillingResult isFeatureSupported(String feature) {
				return result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
			}
		};
		LDJniHelper.requestLocalizedPrice(new String[] { "coins_small", "unknown" });
		idle();
		LDJniHelper.purchaseProduct("coins_large");
		idle();
		// One SKU details query is made per call: 1 of 2 found for the prices (unknown is dropped)
		// and 1 of 1 for the coins_large flow, which then ends canceled with code 1.
		assertTrue(billingLog().containsAll(Arrays.asList("sku details: 1 of 2 found", "sku details: 1 of 1 found")));
		assertEquals("[didUpdateAllLocalizedPrice([coins_small], [$0.99]), purchaseProductFailed(coins_large, , 1)]",
				NativeSide.heard.toString());
	}

	@Test
	public void billingSecurityAcceptsOnlyTheKeysOwnSignatureOverTheSameData() throws Exception {
		String key = publicKey();
		String data = "{'purchaseToken':'t1'}";
		String signature = signed(data).getSignature();
		assertTrue(BillingSecurity.verifyPurchase(key, data, signature));
		// The signature holds only for the exact data: a single appended space makes it fail.
		assertFalse(BillingSecurity.verifyPurchase(key, data + " ", signature));
		// A malformed Base64 signature, an empty key, empty data or an empty signature give false
		// instead of throwing.
		assertFalse(BillingSecurity.verifyPurchase(key, data, "not base64!"));
		assertFalse(BillingSecurity.verifyPurchase("", data, signature));
		assertFalse(BillingSecurity.verifyPurchase(key, "", signature));
		assertFalse(BillingSecurity.verifyPurchase(key, data, ""));
		try {
			BillingSecurity.verifyPurchase("AAAA", data, signature);
			fail("a key that is no RSA key must throw");
		} catch (IOException expected) {
		}
	}

	/** BillingManager handed the test's public key, the way PurchaseManager hands it the native one. */
	private BillingManager keyedManager() throws Exception {
		// Takes PurchaseManager's own listener so that the new BillingManager reports to the same
		// place, then stores it as billingHelper; idle() runs whatever the new manager queued.
		PurchaseManager purchases = PurchaseManager.getInstance();
		BillingCallback listener = (BillingCallback) field(PurchaseManager.class, "listener").get(purchases);
		BillingManager billing = new BillingManager(BubbleShooterIce.getInstance(), listener, publicKey());
		field(PurchaseManager.class, "billingHelper").set(purchases, billing);
		idle();
		return billing;
	}

	private static String publicKey() throws Exception {
		// Generated once and kept in the static field, so every signature and every publicKey()
		// call in one run use the same pair; the public key is returned as Base64 of its X.509
		// encoding.
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	private static Purchase signed(String json) throws Exception {
		// Called only to make sure the key pair exists before signing.
		publicKey();
		// SHA1withRSA over the JSON's default-charset bytes; the Purchase carries the JSON and the
		// Base64 signature.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(json.getBytes());
		return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
	}

	private static BillingManager manager() {
		try {
			// The manager is held in PurchaseManager's private billingHelper field.
			return (BillingManager) field(PurchaseManager.class, "billingHelper").get(PurchaseManager.getInstance());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static BillingResult result(int code) {
		// Carries only a response code; the debug message is left unset.
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	private static void assertAlert(String message) {
		// Checks the latest dialog: showing, titled PurchaseFailed and carrying the given message
		// key.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("PurchaseFailed", shadowOf(alert).getTitle().toString());
		assertEquals(message, shadowOf(alert).getMessage().toString());
	}

	/**
	 * Messages under the "BillingClient" tag in logging order; ShadowLog keeps the whole test's
	 * logs, so counts include earlier steps.
	 */
	private static List<String> billingLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * A wrong field name fails the test with an AssertionError rather than a checked exception.
	 */
	private static Field field(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs every task due on the paused main looper, including tasks posted by the tasks it runs.
	 */
	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
