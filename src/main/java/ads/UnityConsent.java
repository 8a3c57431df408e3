/*
 * Stores the game's consent code as Unity Ads GDPR metadata: 1 commits gdpr.consent true, 2
 * commits false, and any other code leaves the metadata unchanged.
 */
package ads;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.unity3d.ads.metadata.MetaData;

public abstract class UnityConsent {
    public static void setConsent(int iabConsent) {
        if (iabConsent == 1) {
            MetaData gdprMetaData = new MetaData(BubbleShooterIce.getInstance());
            gdprMetaData.set("gdpr.consent", true);
            gdprMetaData.commit();
        } else if (iabConsent == 2) {
            MetaData gdprMetaData = new MetaData(BubbleShooterIce.getInstance());
            gdprMetaData.set("gdpr.consent", false);
            gdprMetaData.commit();
        }
    }
}
