// Stand-in for the IronSource SDK: rewarded video listener for loads the SDK makes by itself.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public interface LevelPlayRewardedVideoListener extends LevelPlayRewardedVideoBaseListener {
    void onAdAvailable(AdInfo adInfo);
    void onAdUnavailable();
}
