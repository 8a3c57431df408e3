// Native-side stand-in for AdManager's native methods (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.Ads.AdManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of AdManager's native callbacks, so no native game hears them:
 * each is only recorded in NativeSide.heard as its name and arguments, e.g. jniAdVideoDidCache(2).
 */
@Implements(AdManager.class)
public class ShadowAdManager {
    @Implementation protected static void jniAdANRRateDetected(int rate) { NativeSide.hear("jniAdANRRateDetected", rate); }
    @Implementation protected static void jniAdANRRateDetectedIronSource(int rate) { NativeSide.hear("jniAdANRRateDetectedIronSource", rate); }
    @Implementation protected static void jniAdConsentDidObtain(int status) { NativeSide.hear("jniAdConsentDidObtain", status); }
    @Implementation protected static void jniAdConsentDidCache() { NativeSide.hear("jniAdConsentDidCache"); }
    @Implementation protected static void jniAdConsentShowFailed() { NativeSide.hear("jniAdConsentShowFailed"); }
    @Implementation protected static void jniAdConsentUMPUpdateAlertDidCache() { NativeSide.hear("jniAdConsentUMPUpdateAlertDidCache"); }
    @Implementation protected static void jniAdInterstitialDidDismiss(int slot) { NativeSide.hear("jniAdInterstitialDidDismiss", slot); }
    @Implementation protected static void jniAdInterstitialDidCache(int slot) { NativeSide.hear("jniAdInterstitialDidCache", slot); }
    @Implementation protected static void jniAdInterstitialDidShow(int slot) { NativeSide.hear("jniAdInterstitialDidShow", slot); }
    @Implementation protected static void jniAdVideoDidCache(int slot) { NativeSide.hear("jniAdVideoDidCache", slot); }
    @Implementation protected static void jniAdVideoDidShow(int slot) { NativeSide.hear("jniAdVideoDidShow", slot); }
    @Implementation protected static void jniAdVideoDidShowFailed(int slot) { NativeSide.hear("jniAdVideoDidShowFailed", slot); }
    @Implementation protected static void jniAdVideoDidDismiss(int slot) { NativeSide.hear("jniAdVideoDidDismiss", slot); }
    @Implementation protected static void jniAdVideoDidCacheFailed() { NativeSide.hear("jniAdVideoDidCacheFailed"); }
    @Implementation protected static void jniAdVideoCompleted(int slot) { NativeSide.hear("jniAdVideoCompleted", slot); }
}
