// Stand-in for Unity LevelPlay (not served to this build): init answers on the main looper; it
// fails on an empty app key and otherwise succeeds, which lets IronSource's rewarded video fill.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

public class LevelPlay {
    public enum AdFormat { REWARDED, BANNER }

    public static void init(Context context, LevelPlayInitRequest initRequest, final LevelPlayInitListener listener) {
        final String appKey = initRequest.appKey;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.isEmpty()) {
                    listener.onInitFailed(new LevelPlayInitError(508, "Empty app key"));
                    return;
                }
                IronSource.onLevelPlayInited(appKey);
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }
}
