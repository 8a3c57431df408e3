// Native-side stand-in for AdBanner's native methods (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.Ads.AdBanner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, native calls are only recorded.
 */
@Implements(AdBanner.class)
public class ShadowAdBanner {
    @Implementation protected static void jniAdBannerWillDisplay(float height) { NativeSide.hear("jniAdBannerWillDisplay", height); }
    @Implementation protected static void jniAdBannerWillDismiss() { NativeSide.hear("jniAdBannerWillDismiss"); }
}
