// Native-side stand-in for LDJniShareKitHelper's native methods (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.LDJniShareKitHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Calls are only recorded in NativeSide.heard; no native code runs.
 */
@Implements(LDJniShareKitHelper.class)
public class ShadowLDJniShareKitHelper {
    @Implementation protected static void didShareFailed(int channel, String errString) { NativeSide.hear("didShareFailed", channel, errString); }
    @Implementation protected static void didShare(int channel) { NativeSide.hear("didShare", channel); }
    @Implementation protected static void didShowShareUI() { NativeSide.hear("didShowShareUI"); }
}
