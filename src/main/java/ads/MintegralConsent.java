/*
 * Passes the game's consent code to the MBridge SDK: 1 sets consent status 1, 2 sets status 0, and
 * any other code changes nothing.
 */
package ads;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.mbridge.msdk.out.MBridgeSDKFactory;

public abstract class MintegralConsent {
    public static void setConsent(int iabConsent) {
        if (iabConsent == 1) {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(BubbleShooterIce.getInstance(), 1);
        } else if (iabConsent == 2) {
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(BubbleShooterIce.getInstance(), 0);
        }
    }
}
