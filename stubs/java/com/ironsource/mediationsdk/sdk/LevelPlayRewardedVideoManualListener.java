// Stand-in for the IronSource SDK: rewarded video listener for loads the app asks for.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayRewardedVideoManualListener extends LevelPlayRewardedVideoBaseListener {
    void onAdReady(AdInfo adInfo);
    void onAdLoadFailed(IronSourceError ironSourceError);
}
