/*
 * Keeps one analytics client behind a process-wide singleton and forwards named events with Bundle
 * parameters to it. staticInit schedules client creation on the UI thread. logEvent creates the
 * client itself if that has not happened yet. If creation fails, the client stays null and later
 * events are dropped without notice.
 */
package com.garrora.bubbleshooter.Analysis.Firebase;

import android.os.Bundle;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseManager {

    private boolean _isInited = false;
    private FirebaseAnalytics _firebaseAnalytics = null;
    private static FirebaseManager __sharedFirebaseManagerInstance;
    private static final Object __shareFirebaseManagerLock = new Object();

    private void init() {
        if (!_isInited) {
            // The flag is set before getInstance runs. If that call throws, it is never retried
            // and the client stays null.
            _isInited = true;
            try { _firebaseAnalytics = FirebaseAnalytics.getInstance(BubbleShooterIce.getInstance()); }
            catch (Exception e) {}
        }
    }

    public static FirebaseManager sharedInstance() {
        // The lock makes concurrent first calls share one instance.
        synchronized (__shareFirebaseManagerLock) {
            if (__sharedFirebaseManagerInstance == null) {
                __sharedFirebaseManagerInstance = new FirebaseManager();
            }
            return __sharedFirebaseManagerInstance;
        }
    }

    public static void staticInit() {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseManager.sharedInstance().init();
            }
        });
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (!_isInited) { init(); }

        try { if (_firebaseAnalytics != null) { _firebaseAnalytics.logEvent(eventName, parameters); } }
        catch (Exception e) { }
    }
}
