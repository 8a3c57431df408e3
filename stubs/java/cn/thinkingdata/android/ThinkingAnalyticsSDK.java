// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android), not served to this build.
// No network: it keeps what it is given (every call in order in sent; the user profile with
// user_set, user_setOnce keeping the first value and user_add summing) and logs each call. The
// distinct id is made once and kept across launches in SharedPreferences.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    /** One instance per app id, as sharedInstance hands them out. */
    public static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<String, ThinkingAnalyticsSDK>();

    /** One call as received: type is track, user_set, user_setOnce or user_add. */
    public static final class Sent {
        public final String type;
        public final String eventName;
        public final JSONObject properties;

        Sent(String type, String eventName, JSONObject properties) {
            this.type = type;
            this.eventName = eventName;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return type + (eventName == null ? "" : " " + eventName) + " " + properties;
        }
    }

    public final TDConfig config;
    public final List<Sent> sent = new ArrayList<Sent>();
    public final Map<String, Object> profile = new LinkedHashMap<String, Object>();
    private final String distinctId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        String key = "distinct_id_" + config.appId;
        SharedPreferences preferences = config.context.getSharedPreferences("ThinkingDataStandIn", Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        distinctId = id;
        System.out.println("ThinkingData: created for app " + config.appId + " at " + config.serverUrl + ", distinct id " + id);
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        synchronized (instances) {
            ThinkingAnalyticsSDK sdk = instances.get(config.appId);
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(config);
                instances.put(config.appId, sdk);
            }
            return sdk;
        }
    }

    private synchronized void keep(String type, String eventName, JSONObject properties) {
        Sent call = new Sent(type, eventName, properties);
        sent.add(call);
        System.out.println("ThinkingData: " + call);
    }

    public void track(String eventName, JSONObject properties) {
        keep("track", eventName, properties);
    }

    public synchronized void user_set(JSONObject properties) {
        keep("user_set", null, properties);
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            profile.put(key, properties.opt(key));
        }
    }

    public synchronized void user_setOnce(JSONObject properties) {
        keep("user_setOnce", null, properties);
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!profile.containsKey(key)) {
                profile.put(key, properties.opt(key));
            }
        }
    }

    /** Sums numbers: whole numbers stay whole (Long), any fraction makes a Double. */
    public synchronized void user_add(JSONObject properties) {
        keep("user_add", null, properties);
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = properties.opt(key);
            if (!(value instanceof Number)) {
                System.out.println("ThinkingData: user_add skips " + key + ", not a number");
                continue;
            }
            Number old = (Number) profile.get(key);
            Number add = (Number) value;
            if ((old == null || isWhole(old)) && isWhole(add)) {
                profile.put(key, (old == null ? 0L : old.longValue()) + add.longValue());
            } else {
                profile.put(key, (old == null ? 0.0 : old.doubleValue()) + add.doubleValue());
            }
        }
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    public String getDistinctId() {
        return distinctId;
    }
}
