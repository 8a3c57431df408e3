/*
 * Sends game analytics from static calls to one ThinkingAnalytics SDK instance, using user_set,
 * user_setOnce and user_add for user properties and track for events. Most reporting methods post
 * their work to the UI thread of the BubbleShooterIce instance and do nothing while the SDK
 * instance is null, so anything reported before init succeeds is dropped. appLaunch creates the
 * SDK on its first call and opens the session that appResume needs before it reports anything. A
 * shared TAPersistentData holds the last values sent, so unlock level, coins, language, last game
 * time and A/B tags are sent again only when they differ, and it is saved after such changes. Each
 * JSON-building or SDK block catches and discards its own exceptions, so a failure in one block
 * does not stop the blocks after it.
 */
package com.garrora.bubbleshooter.Analysis.ThinkingAnalytics;

import android.content.Context;
import android.text.format.DateUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;

import java.util.Date;

import org.json.JSONObject;

/**
 * All members are static, so the whole process shares one SDK handle, one init flag and one
 * persistence object.
 */
public class TAManager {

    /**
     * Set to true at the very start of init, before the SDK is built, so a failed SDK setup is not
     * retried and isInit still reports true.
     */
    private static boolean mIsInit = false;
    /**
     * Cache of the last reported values, created lazily by any method that needs it; read and
     * written by UI-thread tasks and by appResume on its caller's thread.
     */
    private static TAPersistentData mTAData = null;

    /**
     * Stays null until init builds the SDK; every reporting path checks it and becomes a no-op
     * while it is null.
     */
    private static ThinkingAnalyticsSDK mTASDKInstance = null;

    /**
     * Sends mk_ab_test_event only when it differs from the cached value. For example, with 0
     * cached, a call with 2 sends {mk_ab_test_event: 2} and saves, and a repeat call with 2 sends
     * nothing.
     */
    public static void abTestEvent(final int abTestEvent) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    // The cache is updated before user_set runs, so if the SDK call throws, the
                    // value still counts as sent and is saved.
                    if (mTAData.abTestEvent != abTestEvent) {
                        mTAData.abTestEvent = abTestEvent;
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("mk_ab_test_event", abTestEvent);
                            mTASDKInstance.user_set(properties);
                        } catch (Exception e) {}
                        mTAData.save();
                    }
                }
            }
        });
    }

    /**
     * Same change-only rule as abTestEvent, applied to mk_ab_test_level and the persisted
     * abTestLevel.
     */
    public static void abTestLevel(final int abTestLevel) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    if (mTAData.abTestLevel != abTestLevel) {
                        mTAData.abTestLevel = abTestLevel;
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("mk_ab_test_level", abTestLevel);
                            mTASDKInstance.user_set(properties);
                        } catch (Exception e) {}
                        mTAData.save();
                    }
                }
            }
        });
    }

    /**
     * Same change-only rule, applied to mk_ab_test and the persisted abTestTag.
     */
    public static void abTestStart(final int abTestTag) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    if (mTAData.abTestTag != abTestTag) {
                        mTAData.abTestTag = abTestTag;
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("mk_ab_test", abTestTag);
                            mTASDKInstance.user_set(properties);
                        } catch (Exception e) {}
                        mTAData.save();
                    }
                }
            }
        });
    }

    /**
     * Reports a cold start. It runs init if needed, sets one-time properties on the first tracked
     * launch, refreshes changed user properties in one user_set, tracks mk_app_start with
     * is_resume false, and marks the session as started.
     */
    public static void appLaunch(final boolean firstLaunch, final int gameLanguage, final int userLevel, final int userCoins) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init runs here on the UI thread, so the first appLaunch is where the SDK comes
                // into being.
                if (!mIsInit) {
                    init(BubbleShooterIce.getInstance().getApplicationContext());
                }
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    Date currentDate = new Date();
                    boolean needSave = false;
                    // mTAData.firstLaunch is the persisted flag, separate from the firstLaunch
                    // argument; mk_is_previous is always the inverse of that argument.
                    if (mTAData.firstLaunch) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("mk_channel", TAConstant.getChannel());
                            if (!firstLaunch) {
                                properties.put("mk_is_previous", true);
                            } else {
                                properties.put("mk_is_previous", false);
                            }
                            properties.put("mk_first_game_time", currentDate);
                            // user_setOnce keeps the channel and first game time from being
                            // overwritten by later launches on the same device.
                            mTASDKInstance.user_setOnce(properties);
                        } catch (Exception e) {}
                        // needSave is always true on the first tracked launch, so the cleared
                        // firstLaunch flag below is persisted.
                        needSave = true;
                    }
                    try {
                        boolean changed = false;
                        JSONObject userInfo = new JSONObject();
                        // Each of the four checks adds its key when the persisted flag is still
                        // set or the value changed, so the first launch sends all four and later
                        // launches send only the differences. For example, with level 12 stored,
                        // level 13 passed, and language, coins and today's date unchanged, only
                        // mk_unlock_level 13 is sent.
                        if (mTAData.firstLaunch || mTAData.unlockLevel != userLevel) {
                            userInfo.put("mk_unlock_level", userLevel);
                            mTAData.unlockLevel = userLevel;
                            needSave = true;
                            changed = true;
                        }
                        // A stored language of 0 always triggers a send, and save never writes 0,
                        // so a zero language is sent again on every launch.
                        if (mTAData.firstLaunch || mTAData.gameLanguage == 0 || mTAData.gameLanguage != gameLanguage) {
                            userInfo.put("mk_language", gameLanguage);
                            mTAData.gameLanguage = gameLanguage;
                            needSave = true;
                            changed = true;
                        }
                        if (mTAData.firstLaunch || mTAData.coins != userCoins) {
                            userInfo.put("mk_coins", userCoins);
                            mTAData.coins = userCoins;
                            needSave = true;
                            changed = true;
                        }
                        // Refreshes mk_last_game_time at most once per calendar day, because
                        // DateUtils.isToday is checked against the stored epoch millis.
                        if (mTAData.firstLaunch || mTAData.lastGameTime == 0 || !DateUtils.isToday(mTAData.lastGameTime)) {
                            userInfo.put("mk_last_game_time", currentDate);
                            mTAData.lastGameTime = currentDate.getTime();
                            needSave = true;
                            changed = true;
                        }
                        // user_set is skipped when nothing changed, so routine launches cost only
                        // the track call below.
                        if (changed) {
                            mTASDKInstance.user_set(userInfo);
                        }
                    } catch (Exception e) {}

                    // The start event goes out on every launch, whether or not any property
                    // changed.
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("is_first_time", firstLaunch);
                        properties.put("is_resume", false);
                        mTASDKInstance.track("mk_app_start", properties);
                    } catch (Exception e) {}

                    // sessionStarted and lastActiveTime are not written by save, so they live only
                    // for this process. appResume stays silent until this line has run.
                    mTAData.sessionStarted = true;
                    mTAData.lastActiveTime = System.currentTimeMillis();
                    mTAData.firstLaunch = false;
                    if (needSave) {
                        mTAData.save();
                    }
                }
            }
        });
    }

    /**
     * Reports a warm start as mk_app_start with is_resume true. Unlike the other reporters, it
     * runs on the caller's thread.
     */
    public static void appResume() {
        if (mTASDKInstance != null) {
            if (mTAData == null) {
                mTAData = new TAPersistentData();
            }
            // Until appLaunch has run in this process, a resume is ignored and the cold-start
            // event stands alone.
            if (!mTAData.sessionStarted) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // A resume is only reported after 30 minutes away or on a new day
            if (mTAData.lastActiveTime > 0) {
                // A return here leaves lastActiveTime unchanged, so the cool-down counts from the
                // last reported start, not from the last resume attempt.
                if (DateUtils.isToday(mTAData.lastActiveTime) && (currentTime - mTAData.lastActiveTime) < TAConstant.TA_APP_LAUNCH_COOL_TIME) {
                    return;
                }
            }
            try {
                // Same once-per-day rule as appLaunch. It is saved at once because lastGameTime is
                // persisted.
                if (mTAData.lastGameTime == 0 || !DateUtils.isToday(mTAData.lastGameTime)) {
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("mk_last_game_time", new Date());
                    mTASDKInstance.user_set(userInfo);

                    mTAData.lastGameTime = currentTime;
                    mTAData.save();
                }
            } catch (Exception e) {}

            try {
                JSONObject properties = new JSONObject();
                properties.put("is_first_time", false);
                properties.put("is_resume", true);
                mTASDKInstance.track("mk_app_start", properties);
            } catch (Exception e) {}

            // Updated only after a resume is reported; save does not persist it.
            mTAData.lastActiveTime = currentTime;
        }
    }

    /**
     * Tracks a coin movement. A zero amount is dropped. isConsume picks both the event name and
     * which scene key is sent, and the other scene argument is not used.
     */
    public static void coinsChanged(final boolean isConsume, final int consumeScene, final int bonusScene, final int coins) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coins != 0 && mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    try {
                        JSONObject properties = new JSONObject();
                        if (isConsume) {
                            properties.put("consume_scene", consumeScene);
                        } else {
                            properties.put("bonus_scene", bonusScene);
                        }
                        properties.put("coins", coins);
                        if (isConsume) {
                            mTASDKInstance.track("mk_coins_consume", properties);
                        } else {
                            mTASDKInstance.track("mk_coins_bonus", properties);
                        }
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Synchronous, unlike the reporters. It returns the empty string when the SDK is missing or
     * getDistinctId throws.
     */
    public static String getDistinctId() {
        String distinctId = "";
        try {
            if (mTASDKInstance == null) {
                return distinctId;
            }
            distinctId = mTASDKInstance.getDistinctId();
        } catch (Exception e) {}
        return distinctId;
    }

    /**
     * Tracks mk_fishing_upgrade only for a positive stage.
     */
    public static void iceFishingUpgrade(final int axesNums, final int stage, final boolean isRevealAll) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stage > 0 && mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("fishing_axes_num", axesNums);
                        properties.put("fishing_stage", stage);
                        properties.put("is_reveal_all", isRevealAll);
                        mTASDKInstance.track("mk_fishing_upgrade", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Takes effect on the first call only, even if that call fails. The app ID and server URL come
     * from LDJniHelper. mTAData is rebuilt here so it reflects what is stored.
     */
    public static void init(Context context) {
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        mTAData = new TAPersistentData();
        try {
            // If either call throws, mTASDKInstance stays null, and because mIsInit is already
            // true, appLaunch will not call init again, so every reporter stays a no-op for the
            // process.
            TDConfig config = TDConfig.getInstance(context, LDJniHelper.getTAAppID(), LDJniHelper.getTAServerUrl());
            mTASDKInstance = ThinkingAnalyticsSDK.sharedInstance(config);
        } catch (Exception e) {}
    }

    /**
     * True once init has been entered, even when the SDK failed to build.
     */
    public static boolean isInit() {
        return mIsInit;
    }

    /**
     * Tracks mk_level_end. User properties are refreshed only when the unlock level changed, and
     * coins and last game time go along only in that case. For example, with unlock 20 and coins
     * 500 cached, ending a level at unlock 20 with 450 coins sends no user_set and keeps 500
     * cached. Reaching unlock 21 with 450 coins then sends both.
     */
    public static void levelEnd(final int levelType, final int levelId, final int playonNums, final int playonFreeNums, final int playonDisplayNums, final int playonDisplayFreeNums, final int useCoins, final int endStatus, final int endStars, final int coins, final int unlockLevel) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    boolean needSave = false;
                    if (mTAData.unlockLevel != unlockLevel) {
                        try {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("mk_unlock_level", unlockLevel);
                            if (mTAData.coins != coins) {
                                userInfo.put("mk_coins", coins);
                                mTAData.coins = coins;
                            }
                            if (mTAData.lastGameTime == 0 || !DateUtils.isToday(mTAData.lastGameTime)) {
                                userInfo.put("mk_last_game_time", new Date());
                                mTAData.lastGameTime = System.currentTimeMillis();
                            }
                            mTAData.unlockLevel = unlockLevel;
                            mTASDKInstance.user_set(userInfo);
                        } catch (Exception e) {}
                        // needSave is set even if the block threw, so a partly updated cache is
                        // still saved.
                        needSave = true;
                    }
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("level_type", levelType);
                        properties.put("level_id", levelId);
                        // Counters are added only when non-zero, and useCoins and endStars only
                        // when positive, so the event carries absent keys instead of zeros.
                        if (playonNums != 0) {
                            properties.put("playon_num", playonNums);
                        }
                        if (playonFreeNums != 0) {
                            properties.put("playon_free", playonFreeNums);
                        }
                        if (playonDisplayNums != 0) {
                            properties.put("playon_display", playonDisplayNums);
                        }
                        if (playonDisplayFreeNums != 0) {
                            properties.put("playon_free_display", playonDisplayFreeNums);
                        }
                        if (useCoins > 0) {
                            properties.put("use_coins", useCoins);
                        }
                        if (endStatus != 0) {
                            properties.put("end_status", endStatus);
                        }
                        if (endStars > 0) {
                            properties.put("end_stars", endStars);
                        }
                        mTASDKInstance.track("mk_level_end", properties);
                    } catch (Exception e) {}
                    if (needSave) {
                        mTAData.save();
                    }
                }
            }
        });
    }

    /**
     * Drops events with eventType 0. dice_nums is always sent, while tile and reward indices are
     * sent only when positive.
     */
    public static void monopolyRoll(final int eventType, final int tileIndex, final int rewardIndex, final int diceNums) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null && eventType != 0) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("monopoly_event_type", eventType);
                        properties.put("dice_nums", diceNums);
                        if (tileIndex > 0) {
                            properties.put("tile_index", tileIndex);
                        }
                        if (rewardIndex > 0) {
                            properties.put("reward_index", rewardIndex);
                        }
                        mTASDKInstance.track("mk_monopoly_roll", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * No filtering: every call with a live SDK is tracked.
     */
    public static void owlRise(final int riseLevelNums, final int riseStage) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("rise_level_num", riseLevelNums);
                        properties.put("rise_stage", riseStage);
                        mTASDKInstance.track("mk_owl_rise", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Drops passType 0; level_num and stage are sent as given.
     */
    public static void passUpgrade(final int passType, final int levelNums, final int stage) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (passType != 0 && mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("pass_type", passType);
                        properties.put("level_num", levelNums);
                        properties.put("stage", stage);
                        mTASDKInstance.track("mk_pass_upgrade", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Records a purchase as accumulated totals, first-pay and last-pay properties, refreshed
     * coins, and a mk_pay event.
     */
    public static void pay(final int productId, final boolean isFirstPay, final float price, final int userLevel, final int levelType, final int levelId, final int payScene, final int curCoins, final int payCoins) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    boolean needSave = false;
                    int totalCoins = curCoins + payCoins;
                    // user_add accumulates on the user profile, so each purchase with a positive
                    // price adds its price and one payment. Zero-price purchases add nothing.
                    if (price > 0) {
                        try {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("mk_pay_total", price);
                            userInfo.put("mk_pay_times", 1);
                            mTASDKInstance.user_add(userInfo);
                        } catch (Exception e) {}
                    }
                    Date currentDate = new Date();
                    // isFirstPay comes from the caller, and user_setOnce keeps the first values if
                    // it is passed more than once.
                    if (isFirstPay) {
                        try {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("mk_first_pay_level", userLevel);
                            userInfo.put("mk_first_pay_time", currentDate);
                            userInfo.put("mk_first_pay_product", productId);
                            mTASDKInstance.user_setOnce(userInfo);
                        } catch (Exception e) {}
                    }
                    try {
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("mk_last_pay_level", userLevel);
                        userInfo.put("mk_last_pay_time", currentDate);
                        // The cache holds the post-purchase balance. For example, curCoins 300
                        // plus payCoins 1000 sends mk_coins 1300, while the event below still
                        // reports user_coins 300.
                        if (totalCoins != mTAData.coins) {
                            userInfo.put("mk_coins", totalCoins);
                            mTAData.coins = totalCoins;
                            needSave = true;
                        }
                        mTASDKInstance.user_set(userInfo);
                    } catch (Exception e) {}
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("product_id", productId);
                        properties.put("is_first_pay", isFirstPay);
                        properties.put("pay_money", price);
                        properties.put("user_level", userLevel);
                        // level_id is sent only together with a non-zero levelType.
                        if (levelType != 0) {
                            properties.put("level_type", levelType);
                            properties.put("level_id", levelId);
                        }
                        properties.put("pay_scene", payScene);
                        properties.put("user_coins", curCoins);
                        properties.put("pay_coins", payCoins);
                        mTASDKInstance.track("mk_pay", properties);
                    } catch (Exception e) {}
                    if (needSave) {
                        mTAData.save();
                    }
                }
            }
        });
    }

    /**
     * Tracks mk_quest_end. The three amounts are sent only when positive, and status and level are
     * always sent.
     */
    public static void questEnd(final int questStatus, final int userLevel, final int bonusCoins, final int useCoins, final float payMoney) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("quest_status", questStatus);
                        properties.put("user_level", userLevel);
                        if (bonusCoins > 0) {
                            properties.put("bonus_coins", bonusCoins);
                        }
                        if (useCoins > 0) {
                            properties.put("use_coins", useCoins);
                        }
                        if (payMoney > 0) {
                            properties.put("pay_money", payMoney);
                        }
                        mTASDKInstance.track("mk_quest_end", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Drops raceType 0.
     */
    public static void raceBegin(final int raceType, final int raceRound) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (raceType != 0 && mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("race_type", raceType);
                        properties.put("race_round", raceRound);
                        mTASDKInstance.track("mk_race_begin", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Drops raceType 0. use_coins is sent only when positive.
     */
    public static void raceEnd(final int raceType, final int raceRound, final int ranking, final int useCoins) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (raceType != 0 && mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("race_type", raceType);
                        properties.put("race_round", raceRound);
                        properties.put("race_ranking", ranking);
                        if (useCoins > 0) {
                            properties.put("use_coins", useCoins);
                        }
                        mTASDKInstance.track("mk_race_end", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Sets any named integer property without caching, so every call is sent even when the value
     * is unchanged.
     */
    public static void setUserPropertyInt(final String propertyName, final int propertyValue) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    try {
                        JSONObject userInfo = new JSONObject();
                        userInfo.put(propertyName, propertyValue);
                        mTASDKInstance.user_set(userInfo);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Tracks mk_sort_upgrade only for a positive stage.
     */
    public static void sortUpgrade(final int elixirsNums, final int stage) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stage > 0 && mTASDKInstance != null) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("sort_elixirs_num", elixirsNums);
                        properties.put("sort_stage", stage);
                        mTASDKInstance.track("mk_sort_upgrade", properties);
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Tracks each completed video. The first completion also sets mk_is_video_completed once;
     * videoCount is passed through as today_completed.
     */
    public static void videoAdCompleted(final int videoScene, final int videoCount) {
        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTASDKInstance != null) {
                    if (mTAData == null) {
                        mTAData = new TAPersistentData();
                    }
                    boolean needSave = false;
                    if (!mTAData.videoCompleted) {
                        try {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("mk_is_video_completed", true);
                            mTASDKInstance.user_setOnce(userInfo);
                            // The flag is set only after user_setOnce returns, so a throwing call
                            // leaves it false and the property is tried again on the next
                            // completion.
                            mTAData.videoCompleted = true;
                            needSave = true;
                        } catch (Exception e) {}
                    }
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("video_scene", videoScene);
                        properties.put("today_completed", videoCount);
                        mTASDKInstance.track("mk_video_completed", properties);
                    } catch (Exception e) {}
                    if (needSave) {
                        mTAData.save();
                    }
                }
            }
        });
    }
}
