// Stand-in for the Umeng analytics SDK's agent (com.umeng.analytics), not served to this build.
// No network: once UMConfigure.init has started Umeng, each call is logged and kept, in order, in
// events (UMGameAgent keeps its calls there too), which tests read and clear.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Stand-in only: keeps and logs one call once Umeng is started, for every Umeng stand-in; maps
     * are printed sorted by key.
     */
    public static void keep(String call) {
        if (UMConfigure.appKey == null) {
            return;
        }
        events.add(call);
        System.out.println("Umeng: " + call);
    }

    public static void onEvent(Context context, String eventId) {
        keep("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        keep("onEvent(" + eventId + ", " + label + ")");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        keep("onEvent(" + eventId + ", " + new TreeMap<String, String>(map) + ")");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        keep("onEventValue(" + eventId + ", " + new TreeMap<String, String>(map) + ", " + du + ")");
    }

    public static void onPageStart(String viewName) {
        keep("onPageStart(" + viewName + ")");
    }

    public static void onPageEnd(String viewName) {
        keep("onPageEnd(" + viewName + ")");
    }
}
