/*
 * Wraps Firebase Remote Config for native game code. One static instance is created lazily by
 * init; update fetches and activates new values and reports the outcome to native code on the GL
 * thread; the typed getters read single values. Each getter, and the update runnable, calls init
 * first if the instance is null, so callers need no setup order. Every library exception is
 * swallowed, so callers get defaults (empty string, false or zero) instead of errors.
 */
package com.garrora.bubbleshooter.Analysis.Firebase;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseConfig {

    /**
     * Shared by all the static methods. It is still null when init has not run or when getInstance
     * threw.
     */
    public static FirebaseRemoteConfig mFIRRemoteInstance;
    /**
     * Only init takes this lock. The getters test the field without it.
     */
    private static Object mFIRConfigLock = new Object();

    /**
     * Has no Java body. It is called only from update's completion listener, on the GL thread.
     */
    public static native void jniFirebaseConfigUpdateCompleted(boolean isSucceed);

    /**
     * The fetch starts on the UI thread. Native code is told the result, and false when the fetch
     * fails. A caught exception leaves the native side with no callback at all.
     */
    public static void update() {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFIRRemoteInstance == null) { init(); }
                // init can leave the field null if the library threw, so this stops the fetch
                // before it dereferences null.
                if (mFIRRemoteInstance == null) { return; }
                try {
                    mFIRRemoteInstance.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                // getResult is reached only when isSuccessful is true, because &&
                                // short-circuits. A successful task whose result is false still
                                // reports false.
                                boolean success = task.isSuccessful() && task.getResult();
                                // The listener does not run on the GL thread, so the native
                                // callback is posted there.
                                BubbleShooterIce.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        jniFirebaseConfigUpdateCompleted(success);
                                    }
                                });
                            }
                            catch (Exception e) { }
                        }
                    });
                }
                catch (Exception e) {}
            }
        });
    }

    public static String getStringForKey(String key) {
        if (mFIRRemoteInstance == null) { init(); }
        // An unavailable instance yields the empty string, the same value returned when getString
        // throws.
        if (mFIRRemoteInstance == null) { return ""; }
        String ret = "";
        try { ret = mFIRRemoteInstance.getString(key); }
        catch (Exception e) {}
        return ret;
    }

    public static boolean getBoolForKey(String key) {
        if (mFIRRemoteInstance == null) { init(); }
        if (mFIRRemoteInstance == null) { return false; }
        boolean ret = false;
        try { ret = mFIRRemoteInstance.getBoolean(key); }
        catch (Exception e) {}
        return ret;
    }

    public static double getDoubleForKey(String key) {
        if (mFIRRemoteInstance == null) { init(); }
        if (mFIRRemoteInstance == null) { return 0; }
        double ret = 0;
        try { ret = mFIRRemoteInstance.getDouble(key); }
        catch (Exception e) {}
        return ret;
    }

    public static long getLongForKey(String key) {
        if (mFIRRemoteInstance == null) { init(); }
        if (mFIRRemoteInstance == null) { return 0; }
        long ret = 0;
        try { ret = mFIRRemoteInstance.getLong(key); }
        catch (Exception e) {}
        return ret;
    }

    public static void init() {
        if (mFIRRemoteInstance == null) {
            synchronized (mFIRConfigLock) {
                try {
                    mFIRRemoteInstance = FirebaseRemoteConfig.getInstance();
                    // 43200 seconds is 12 hours. Within that window after a fetch, the library may
                    // serve cached values instead of fetching again.
                    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(43200)
                            .build();
                    mFIRRemoteInstance.setConfigSettingsAsync(settings);
                }
                catch (Exception e) {}
            }
        }
    }
}
