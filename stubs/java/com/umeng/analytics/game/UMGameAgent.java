// Stand-in for the Umeng game analytics agent (com.umeng.analytics.game), not served to this build.
// No network: each call is logged and kept in MobclickAgent.events, so all Umeng calls stay in one
// ordered list.
package com.umeng.analytics.game;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
    private static void keep(String call) {
        MobclickAgent.events.add(call);
        System.out.println("Umeng: " + call);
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
