/*
 * Rewarded-video provider that takes its unit id from the extra video slot and reports that it
 * uses the secondary unit.
 */
package ads;

import com.garrora.bubbleshooter.LDJniHelper;

public class ExtraVideoAdManager extends MediatedAdManager
{
    @Override
    public String getVideoAdId() {
        if(videoAdId == null) videoAdId = LDJniHelper.getAdmobVideoIDExtra();
        return videoAdId;
    }

    @Override
    public boolean useSecondaryUnit() { return true; }
}
