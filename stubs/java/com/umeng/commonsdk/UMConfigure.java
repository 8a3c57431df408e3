// Stand-in for Umeng's common SDK (com.umeng.commonsdk), not served to this build. init starts Umeng:
// until it has been started with a non-empty app key, the agents keep and log nothing. The start is
// logged and kept in MobclickAgent.events with its key and channel.
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    /** The app key Umeng was started with; null until then. Tests clear it. */
    public static String appKey = null;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (TextUtils.isEmpty(appkey)) {
            return;
        }
        appKey = appkey;
        MobclickAgent.keep("init(" + appkey + ", " + channel + ")");
    }
}
