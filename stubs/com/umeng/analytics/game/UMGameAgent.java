/*
 * Stand-in for Umeng's game analytics agent (com.umeng.analytics.game.UMGameAgent), which is not
 * served here. Only the members the project calls. Nothing is sent anywhere: the agent keeps the
 * player, the level being played, the coins and items bought, used and given, and prints each call.
 */
package com.umeng.analytics.game;

import java.util.HashMap;

public class UMGameAgent {

    public static String playerId;
    public static int playerLevel;
    public static String level;
    public static double coins;
    public static final HashMap<String, Integer> items = new HashMap<String, Integer>();

    public static void startLevel(String level) {
        UMGameAgent.level = level;
        print("startLevel(" + level + ")");
    }

    public static void finishLevel(String level) {
        UMGameAgent.level = null;
        print("finishLevel(" + level + ")");
    }

    public static void failLevel(String level) {
        UMGameAgent.level = null;
        print("failLevel(" + level + ")");
    }

    public static void buy(String item, int number, double price) {
        add(item, number);
        print("buy(" + item + ", " + number + ", " + price + ")");
    }

    public static void use(String item, int number, double price) {
        add(item, -number);
        print("use(" + item + ", " + number + ", " + price + ")");
    }

    public static void bonus(double coin, int trigger) {
        coins += coin;
        print("bonus(" + coin + ", " + trigger + ")");
    }

    public static void bonus(String item, int number, double price, int trigger) {
        add(item, number);
        print("bonus(" + item + ", " + number + ", " + price + ", " + trigger + ")");
    }

    public static void onProfileSignIn(String id) {
        playerId = id;
        print("onProfileSignIn(" + id + ")");
    }

    public static void setPlayerLevel(int level) {
        playerLevel = level;
        print("setPlayerLevel(" + level + ")");
    }

    private static void add(String item, int number) {
        items.put(item, (items.containsKey(item) ? items.get(item) : 0) + number);
    }

    private static void print(String call) {
        System.out.println("[UMGameAgent] " + call + " -> level " + level + ", items " + items + ", coins " + coins);
    }
}
