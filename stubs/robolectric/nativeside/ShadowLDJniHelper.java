// Native-side stand-in for LDJniHelper's native methods (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.LDJniHelper;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of LDJniHelper's native methods, so getters answer from
 * native.properties rather than the game, and callbacks are only recorded in NativeSide.heard.
 */
@Implements(LDJniHelper.class)
public class ShadowLDJniHelper {
    @Implementation protected static String jniTAAppID() { return NativeSide.text("ta.app.id"); }
    @Implementation protected static String jniTAServerUrl() { return NativeSide.text("ta.server.url"); }
    @Implementation protected static String getLocalizedString(String key, String table) {
        return NativeSide.settings.getProperty("text." + key, key);
    }
    @Implementation protected static String getAdIronSourceAppKey() { return NativeSide.text("ironsource.app.key"); }
    @Implementation protected static String getAdIronSourceInterstitialID() { return NativeSide.text("ironsource.interstitial.id"); }
    @Implementation protected static int getCurrentLanguage() { return NativeSide.number("language"); }
    @Implementation protected static String getAdmobInterstitialID() { return NativeSide.text("admob.interstitial.id"); }
    @Implementation protected static String getAdmobVideoID() { return NativeSide.text("admob.video.id"); }
    @Implementation protected static String getAdmobVideoIDHigh() { return NativeSide.text("admob.video.id.high"); }
    @Implementation protected static String getAdmobVideoIDExtra() { return NativeSide.text("admob.video.id.extra"); }
    @Implementation protected static String getAdmobBannerID() { return NativeSide.text("admob.banner.id"); }
    @Implementation protected static String getAdmobInterstitialIDValue() { return NativeSide.text("admob.interstitial.id.value"); }
    @Implementation protected static String getAdmobVideoIDValue() { return NativeSide.text("admob.video.id.value"); }
    /** The stand-in has no Play public key: purchase signatures cannot be verified. */
    @Implementation protected static String getGooglePlayIABBase64Key() { return ""; }
    @Implementation protected static String getUmengAppID() { return NativeSide.text("umeng.app.id"); }
    @Implementation protected static boolean isConsumableProduct(String productIdentifier) {
        return Arrays.asList(NativeSide.settings.getProperty("consumable.products", "").split(",")).contains(productIdentifier);
    }

    @Implementation protected static void jniPurchaseCompletedQuantity(String productIdentifier, String purchaseToken, int quantity, boolean isRestoring) {
        NativeSide.hear("jniPurchaseCompletedQuantity", productIdentifier, purchaseToken, quantity, isRestoring);
    }
    @Implementation protected static void jniPurchaseCompletedMutiProducts(String[] productIdentifierList, String purchaseToken, int quantity, boolean isRestoring) {
        NativeSide.hear("jniPurchaseCompletedMutiProducts", productIdentifierList, purchaseToken, quantity, isRestoring);
    }
    @Implementation protected static void jniPurchasePending() { NativeSide.hear("jniPurchasePending"); }
    @Implementation protected static void purchaseProductFailed(String productIdentifier, String errorMessage, int errorCode) {
        NativeSide.hear("purchaseProductFailed", productIdentifier, errorMessage, errorCode);
    }
    @Implementation protected static void didUpdateAllLocalizedPrice(String[] productIdentifiers, String[] prices) {
        NativeSide.hear("didUpdateAllLocalizedPrice", productIdentifiers, prices);
    }
    @Implementation protected static void updateAllLocalizedPriceFailed(String requestID) { NativeSide.hear("updateAllLocalizedPriceFailed", requestID); }
    @Implementation protected static void didPressRateButton() { NativeSide.hear("didPressRateButton"); }
    @Implementation protected static void didPressRateLaterButton() { NativeSide.hear("didPressRateLaterButton"); }
    @Implementation protected static void didSaveImageToAlbum() { NativeSide.hear("didSaveImageToAlbum"); }
}
