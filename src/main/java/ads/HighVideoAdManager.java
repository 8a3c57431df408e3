/*
 * Rewarded-video provider that uses the high video unit id and reports that it does not use the
 * secondary unit.
 */
package ads;

import com.garrora.bubbleshooter.LDJniHelper;

public class HighVideoAdManager extends MediatedAdManager {
    @Override
    public String getVideoAdId() {
        if(videoAdId == null) videoAdId = LDJniHelper.getAdmobVideoIDHigh();
        return videoAdId;
    }

    @Override
    public boolean useSecondaryUnit() { return false; }
}
