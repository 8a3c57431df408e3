/*
 * Defines string keys for analytics calls: event names, per-event property keys and per-user
 * property keys. It also holds one timing constant and a channel number read once from native
 * code. Every event name and user property key starts with "mk_", while event property keys have
 * no prefix. So "coins" and "mk_coins" stay distinct. All the strings are compile-time constants,
 * so their values are copied into the classes that use them when those classes compile, and a
 * changed value takes effect only after they are recompiled.
 */
package com.garrora.bubbleshooter.Analysis.ThinkingAnalytics;

public class TAConstant {

    /**
     * The int product 30 * 60 * 1000 gives 1,800,000, which fits in an int, and is then widened to
     * double. Read as milliseconds, it is 30 minutes.
     */
    public static final double TA_APP_LAUNCH_COOL_TIME              = 30 * 60 * 1000;

    /**
     * Each value is "mk_" plus the lower-case suffix of the constant's name. For example,
     * TA_EVENT_MONOPOLY_ROLL gives "mk_monopoly_roll".
     */
    public static final String TA_EVENT_APP_START                   = "mk_app_start";
    public static final String TA_EVENT_LEVEL_END                   = "mk_level_end";
    public static final String TA_EVENT_PAY                         = "mk_pay";
    public static final String TA_EVENT_COINS_CONSUME               = "mk_coins_consume";
    public static final String TA_EVENT_COINS_BONUS                 = "mk_coins_bonus";
    public static final String TA_EVENT_SORT_UPGRADE                = "mk_sort_upgrade";
    public static final String TA_EVENT_OWL_RISE                    = "mk_owl_rise";
    public static final String TA_EVENT_PASS_UPGRADE                = "mk_pass_upgrade";
    public static final String TA_EVENT_FISHING_UPGRADE             = "mk_fishing_upgrade";
    public static final String TA_EVENT_VIDEO_COMPLETED             = "mk_video_completed";
    public static final String TA_EVENT_RACE_BEGIN                  = "mk_race_begin";
    public static final String TA_EVENT_RACE_END                    = "mk_race_end";
    public static final String TA_EVENT_QUEST_END                   = "mk_quest_end";
    public static final String TA_EVENT_MONOPOLY_ROLL               = "mk_monopoly_roll";

    /**
     * Each value is the lower-case suffix alone, such as "sort_elixirs_num" for
     * TA_EVENT_PROPERTY_SORT_ELIXIRS_NUM. No two values are equal, so putting several of them into
     * one Bundle never replaces one entry with another.
     */
    public static final String TA_EVENT_PROPERTY_LEVEL_NUM          = "level_num";
    public static final String TA_EVENT_PROPERTY_LEVEL_TYPE         = "level_type";
    public static final String TA_EVENT_PROPERTY_PLAYON_NUM          = "playon_num";
    public static final String TA_EVENT_PROPERTY_IS_FIRST_PAY       = "is_first_pay";
    public static final String TA_EVENT_PROPERTY_PRODUCT_ID         = "product_id";
    public static final String TA_EVENT_PROPERTY_PAY_MONEY          = "pay_money";
    public static final String TA_EVENT_PROPERTY_PAY_COINS          = "pay_coins";
    public static final String TA_EVENT_PROPERTY_USER_COINS         = "user_coins";
    public static final String TA_EVENT_PROPERTY_USER_LEVEL         = "user_level";
    public static final String TA_EVENT_PROPERTY_PAY_SCENE          = "pay_scene";
    public static final String TA_EVENT_PROPERTY_LEVEL_ID           = "level_id";
    public static final String TA_EVENT_PROPERTY_IS_FIRST_TIME         = "is_first_time";
    public static final String TA_EVENT_PROPERTY_VIDEO_SCENE         = "video_scene";
    public static final String TA_EVENT_PROPERTY_COINS              = "coins";
    public static final String TA_EVENT_PROPERTY_USE_COINS           = "use_coins";
    public static final String TA_EVENT_PROPERTY_CONSUME_SCENE       = "consume_scene";
    public static final String TA_EVENT_PROPERTY_REWARD_INDEX       = "reward_index";
    public static final String TA_EVENT_PROPERTY_BONUS_COINS        = "bonus_coins";
    public static final String TA_EVENT_PROPERTY_BONUS_SCENE        = "bonus_scene";
    public static final String TA_EVENT_PROPERTY_IS_RESUME          = "is_resume";
    public static final String TA_EVENT_PROPERTY_SORT_STAGE         = "sort_stage";
    public static final String TA_EVENT_PROPERTY_SORT_ELIXIRS_NUM   = "sort_elixirs_num";
    public static final String TA_EVENT_PROPERTY_END_STATUS         = "end_status";
    public static final String TA_EVENT_PROPERTY_DICE_NUMS          = "dice_nums";
    public static final String TA_EVENT_PROPERTY_END_STARS          = "end_stars";
    public static final String TA_EVENT_PROPERTY_TODAY_COMPLETED    = "today_completed";
    public static final String TA_EVENT_PROPERTY_RISE_STAGE         = "rise_stage";
    public static final String TA_EVENT_PROPERTY_RISE_LEVEL_NUM     = "rise_level_num";
    public static final String TA_EVENT_PROPERTY_PASS_TYPE         = "pass_type";
    public static final String TA_EVENT_PROPERTY_FISHING_STAGE     = "fishing_stage";
    public static final String TA_EVENT_PROPERTY_FISHING_AXES_NUM  = "fishing_axes_num";
    public static final String TA_EVENT_PROPERTY_IS_REVEAL_ALL = "is_reveal_all";
    public static final String TA_EVENT_PROPERTY_TILE_INDEX = "tile_index";
    public static final String TA_EVENT_PROPERTY_STAGE = "stage";
    public static final String TA_EVENT_PROPERTY_RACE_RANKING = "race_ranking";
    public static final String TA_EVENT_PROPERTY_RACE_TYPE = "race_type";
    public static final String TA_EVENT_PROPERTY_RACE_ROUND = "race_round";
    public static final String TA_EVENT_PROPERTY_QUEST_STATUS = "quest_status";
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE = "playon_free";
    public static final String TA_EVENT_PROPERTY_PLAYON_DISPLAY = "playon_display";
    public static final String TA_EVENT_PROPERTY_PLAYON_FREE_DISPLAY = "playon_free_display";
    public static final String TA_EVENT_PROPERTY_MONOPOLY_EVENT_TYPE = "monopoly_event_type";

    /**
     * These follow the "mk_" plus lower-case suffix rule of the event names. For example,
     * TA_USER_PROPERTY_FIRST_PAY_PRODUCT is "mk_first_pay_product".
     */
    public static final String TA_USER_PROPERTY_COINS = "mk_coins";
    public static final String TA_USER_PROPERTY_LANGUAGE = "mk_language";
    public static final String TA_USER_PROPERTY_UNLOCK_LEVEL = "mk_unlock_level";
    public static final String TA_USER_PROPERTY_IS_VIDEO_COMPLETED = "mk_is_video_completed";
    public static final String TA_USER_PROPERTY_FIRST_PAY_TIME = "mk_first_pay_time";
    public static final String TA_USER_PROPERTY_LAST_PAY_TIME = "mk_last_pay_time";
    public static final String TA_USER_PROPERTY_FIRST_PAY_LEVEL = "mk_first_pay_level";
    public static final String TA_USER_PROPERTY_LAST_PAY_LEVEL = "mk_last_pay_level";
    public static final String TA_USER_PROPERTY_FIRST_PAY_PRODUCT = "mk_first_pay_product";
    public static final String TA_USER_PROPERTY_PAY_TIMES = "mk_pay_times";
    public static final String TA_USER_PROPERTY_PAY_TOTAL = "mk_pay_total";
    public static final String TA_USER_PROPERTY_FIRST_GAME_TIME = "mk_first_game_time";
    public static final String TA_USER_PROPERTY_LAST_GAME_TIME = "mk_last_game_time";
    public static final String TA_USER_PROPERTY_AB_TEST = "mk_ab_test";
    public static final String TA_USER_PROPERTY_AB_TEST_EVENT = "mk_ab_test_event";
    public static final String TA_USER_PROPERTY_AB_TEST_LEVEL = "mk_ab_test_level";
    public static final String TA_USER_PROPERTY_IS_PREVIOUS = "mk_is_previous";
    public static final String TA_USER_PROPERTY_CHANNEL = "mk_channel";

    /**
     * Cache for getChannel, where 0 means not yet fetched. If native code returns 0, that value is
     * never cached, and every call asks native code again.
     */
    private static int kChannel = 0;
    public static int getChannel() {
        // The field is neither volatile nor synchronized. Threads that call getChannel at the same
        // time may each call jniGetChannel before one of them stores a result.
        if (kChannel == 0) { kChannel = jniGetChannel(); }
        return kChannel;
    }

    /**
     * Has no Java body. The native library that implements it must be loaded before the first
     * getChannel call, or the JVM throws UnsatisfiedLinkError.
     */
    public static native int jniGetChannel();
}
