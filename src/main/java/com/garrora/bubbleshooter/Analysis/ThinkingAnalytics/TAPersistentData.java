/*
 * Keeps the analytics values TAManager last reported in the private SharedPreferences file
 * "TAData.xml", so change checks hold across app restarts. The constructor loads every persisted
 * key, and save writes them back with apply.
 */
package com.garrora.bubbleshooter.Analysis.ThinkingAnalytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrora.bubbleshooter.BubbleShooterIce;

public class TAPersistentData {

    /**
     * sessionStarted and lastActiveTime are never loaded or saved, so they start at their defaults
     * in each new instance.
     */
    public boolean sessionStarted = false;
    public long lastActiveTime = 0;
    /**
     * Defaults to true, so a missing or unreadable preferences file counts as a first launch.
     */
    public boolean firstLaunch = true;
    public int gameLanguage = 0;
    public int unlockLevel = 0;
    public int coins = 0;
    public long lastGameTime = 0;
    public boolean videoCompleted = false;
    public int abTestTag = 0;
    public int abTestLevel = 0;
    public int abTestEvent = 0;

    /**
     * Loads through the BubbleShooterIce instance. Any exception leaves the field defaults, which
     * look like a fresh install.
     */
    public TAPersistentData() {
        try {
            SharedPreferences preferences = BubbleShooterIce.getInstance().getSharedPreferences("TAData.xml", Context.MODE_PRIVATE);
            if (preferences != null) {
                firstLaunch = preferences.getBoolean("mIsTAFirstLaunched", true);
                gameLanguage = preferences.getInt("mTAGameLanguage", 0);
                unlockLevel = preferences.getInt("mTAUnlockLevel", 0);
                coins = preferences.getInt("mTACoins", 0);
                lastGameTime = preferences.getLong("mTALastGameTime", 0);
                videoCompleted = preferences.getBoolean("mTAVideoCompleted", false);
                abTestTag = preferences.getInt("mABTestTag", 0);
                abTestLevel = preferences.getInt("mABTestLevel", 0);
                abTestEvent = preferences.getInt("mABTestEvent", 0);
            }
        } catch (Exception e) {}
    }

    /**
     * apply writes asynchronously; all persisted keys are rewritten except the language, which is
     * written only when it is non-zero.
     */
    public void save() {
        try {
            SharedPreferences preferences = BubbleShooterIce.getInstance().getSharedPreferences("TAData.xml", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor localEditor = preferences.edit();
                localEditor.putBoolean("mIsTAFirstLaunched", firstLaunch);
                // A language of 0 is skipped, so an earlier non-zero stored value stays on disk.
                if (gameLanguage != 0) {
                    localEditor.putInt("mTAGameLanguage", gameLanguage);
                }
                localEditor.putInt("mTAUnlockLevel", unlockLevel);
                localEditor.putInt("mTACoins", coins);
                localEditor.putLong("mTALastGameTime", lastGameTime);
                localEditor.putBoolean("mTAVideoCompleted", videoCompleted);
                localEditor.putInt("mABTestTag", abTestTag);
                localEditor.putInt("mABTestLevel", abTestLevel);
                localEditor.putInt("mABTestEvent", abTestEvent);
                localEditor.apply();
            }
        } catch (Exception e) {}
    }
}
