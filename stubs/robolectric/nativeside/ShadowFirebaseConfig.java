// Native-side stand-in for FirebaseConfig's native method (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.Analysis.Firebase.FirebaseConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native callback is only recorded here.
 */
@Implements(FirebaseConfig.class)
public class ShadowFirebaseConfig {
    @Implementation protected static void jniFirebaseConfigUpdateCompleted(boolean isSucceed) { NativeSide.hear("jniFirebaseConfigUpdateCompleted", isSucceed); }
}
