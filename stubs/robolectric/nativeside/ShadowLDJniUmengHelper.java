// Native-side stand-in for LDJniUmengHelper's native methods (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.LDJniUmengHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Returns native.properties values, null for a missing key, not native results.
 */
@Implements(LDJniUmengHelper.class)
public class ShadowLDJniUmengHelper {
    @Implementation protected static String getLevelEventName() { return NativeSide.text("umeng.level.event"); }
    @Implementation protected static String getLevelExitID() { return NativeSide.text("umeng.level.exit.id"); }
    @Implementation protected static String getLevelExitKey() { return NativeSide.text("umeng.level.exit.key"); }
}
