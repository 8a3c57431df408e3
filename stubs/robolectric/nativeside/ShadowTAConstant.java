// Native-side stand-in for TAConstant's native method (see NativeSide).
package nativeside;

import com.garrora.bubbleshooter.Analysis.ThinkingAnalytics.TAConstant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TAConstant.class)
public class ShadowTAConstant {
    @Implementation protected static int jniGetChannel() { return NativeSide.number("ta.channel"); }
}
