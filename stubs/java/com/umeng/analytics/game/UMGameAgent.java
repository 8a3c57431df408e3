// Stand-in for the Umeng game analytics agent (com.umeng.analytics.game), not served to this build.
// No network: once UMConfigure.init has started Umeng, each call is logged and kept in
// MobclickAgent.events, so all Umeng calls stay in one ordered list.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMGameAgent {
    private static void keep(String call) {
        if (UMConfigure.appKey == null) {
            return;
        }
        MobclickAgent.events.add(call);
        System.out.println("Umeng: " + call);
    }

    /** The activity is in front: a session runs. */
    public static void onResume(Context context) {
        keep("onResume");
    }

    public static void onPause(Context context) {
        keep("onPause");
    }

    public static void startLevel(String level) {
        keep("startLevel(" + level + ")");
    }

    public static void finishLevel(String level) {
        keep("finishLevel(" + level + ")");
    }

    public static void failLevel(String level) {
        keep("failLevel(" + level + ")");
    }

    public static void setPlayerLevel(int level) {
        keep("setPlayerLevel(" + level + ")");
    }

    public static void pay(double money, double coin, int source) {
        keep("pay(" + money + ", " + coin + ", " + source + ")");
    }

    public static void pay(double money, String item, int number, double price, int source) {
        keep("pay(" + money + ", " + item + ", " + number + ", " + price + ", " + source + ")");
    }

    public static void bonus(double coin, int trigger) {
        keep("bonus(" + coin + ", " + trigger + ")");
    }

    public static void bonus(String item, int number, double price, int trigger) {
        keep("bonus(" + item + ", " + number + ", " + price + ", " + trigger + ")");
    }

    public static void buy(String item, int number, double price) {
        keep("buy(" + item + ", " + number + ", " + price + ")");
    }

    public static void use(String item, int number, double price) {
        keep("use(" + item + ", " + number + ", " + price + ")");
    }
}
