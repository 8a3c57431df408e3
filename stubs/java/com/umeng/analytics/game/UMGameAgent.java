// Stand-in for the Umeng game analytics agent (com.umeng.analytics.game), not served to this build.
// No network: each call goes to MobclickAgent.keep, so all Umeng calls stay in one ordered list.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
    /** The activity is in front: a session runs. */
    public static void onResume(Context context) {
        MobclickAgent.keep("onResume");
    }

    public static void onPause(Context context) {
        MobclickAgent.keep("onPause");
    }

    public static void startLevel(String level) {
        MobclickAgent.keep("startLevel(" + level + ")");
    }

    public static void finishLevel(String level) {
        MobclickAgent.keep("finishLevel(" + level + ")");
    }

    public static void failLevel(String level) {
        MobclickAgent.keep("failLevel(" + level + ")");
    }

    public static void setPlayerLevel(int level) {
        MobclickAgent.keep("setPlayerLevel(" + level + ")");
    }

    public static void pay(double money, double coin, int source) {
        MobclickAgent.keep("pay(" + money + ", " + coin + ", " + source + ")");
    }

    public static void pay(double money, String item, int number, double price, int source) {
        MobclickAgent.keep("pay(" + money + ", " + item + ", " + number + ", " + price + ", " + source + ")");
    }

    public static void bonus(double coin, int trigger) {
        MobclickAgent.keep("bonus(" + coin + ", " + trigger + ")");
    }

    public static void bonus(String item, int number, double price, int trigger) {
        MobclickAgent.keep("bonus(" + item + ", " + number + ", " + price + ", " + trigger + ")");
    }

    public static void buy(String item, int number, double price) {
        MobclickAgent.keep("buy(" + item + ", " + number + ", " + price + ")");
    }

    public static void use(String item, int number, double price) {
        MobclickAgent.keep("use(" + item + ", " + number + ", " + price + ")");
    }
}
