/*
 * Passes statistics calls to the module stored in ModuleRegistry under "Um", without going through
 * ServiceLocator. Each method looks the module up again, casts it to UmengModule, and returns
 * silently when nothing is registered, so every call is safe to make before registration. If the
 * object under "Um" is not a UmengModule, the cast throws a ClassCastException. Several bridge
 * names differ from the module methods they call, such as sendEventWithParams to sendEventWithMap,
 * setLanguage to um4Lang, and the level, item and bonus calls to the ug-prefixed methods.
 */
package com.jalnoren.bridge;

import android.content.Context;

import com.jalnoren.plugins.interfaces.UmengModule;
import com.jalnoren.core.ModuleRegistry;

import java.util.Map;

/**
 * 友盟统计桥接类
 * 提供事件统计、页面统计、游戏统计等功能
 */
public class UmengBridge {

    /**
     * Registry key read by every method here.
     */
    private static final String UM_KEY = "Um";

    /**
     * 初始化友盟
     */
    public static void initUmeng() {
        // init runs only if the module is already registered; calling this earlier has no effect
        // and is not retried.
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.init();
    }

    public static void sendEvent(String eventId) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.sendEvent(eventId);
    }

    /**
     * Uses the two-argument overload of the module's sendEvent, with the label as a string.
     */
    public static void sendEventWithLabel(String eventId, String label) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.sendEvent(eventId, label);
    }

    /**
     * Passes one key and one value to the module's sendEventWithMap, in contrast to
     * sendEventWithMap here, which passes a whole Map.
     */
    public static void sendEventWithParams(String eventId, String paramKey, String paramValue) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.sendEventWithMap(eventId, paramKey, paramValue);
    }

    /**
     * Despite its name, this calls the Map overload of the module's sendEvent.
     */
    public static void sendEventWithMap(String eventId, Map<String, String> attributes) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.sendEvent(eventId, attributes);
    }

    public static void sendEventWithAge(String eventId, String age) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.sendEventWithAge(eventId, age);
    }

    /**
     * The duration goes through as an int in milliseconds together with the label.
     */
    public static void sendDuration(String eventId, String label, int durationMillis) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.sendDuration(eventId, label, durationMillis);
    }

    /**
     * beginPage and endPage go to the module's beginPage and endPage, while onPageStart and
     * onPageEnd below go to separate module methods of those names.
     */
    public static void beginPage(String pageName) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.beginPage(pageName);
    }

    public static void endPage(String pageName) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.endPage(pageName);
    }

    /**
     * The onEvent family passes a Context, unlike the sendEvent family above.
     */
    public static void onEvent(Context context, String eventId) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onEvent(context, eventId);
    }

    public static void onEventWithLabel(Context context, String eventId, String label) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onEvent(context, eventId, label);
    }

    public static void onEventWithMap(Context context, String eventId, Map<String, String> map) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onEvent(context, eventId, map);
    }

    /**
     * Adds an int value to the map-based event through the module's onEventValue.
     */
    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onEventValue(context, eventId, map, value);
    }

    public static void onPageStart(String pageName) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onPageEnd(pageName);
    }

    /**
     * onEventBegin takes no Context, but its counterpart onEventEnd does.
     */
    public static void onEventBegin(String eventId, String attributeKey, String currentValue) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onEventBegin(eventId, attributeKey, currentValue);
    }

    public static void onEventEnd(Context context, String eventId, String attributeKey, String value) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onEventEnd(context, eventId, attributeKey, value);
    }

    /**
     * Calls the module's um4Lang with the language and country strings.
     */
    public static void setLanguage(String language, String country) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.um4Lang(language, country);
    }

    /**
     * Forwards the process-kill notice with the given Context; this bridge does not end the
     * process itself.
     */
    public static void onKillProcess(Context context) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onKillProcess(context);
    }

    public static void onResume(Context context) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onResume(context);
    }

    public static void onPause(Context context) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.onPause(context);
    }

    /**
     * The level methods call ugStartLevel, ugFinishLevel and ugFailLevel with the same level
     * string.
     */
    public static void startLevel(String level) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugStartLevel(level);
    }

    public static void finishLevel(String level) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugFinishLevel(level);
    }

    public static void failLevel(String level) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugFailLevel(level);
    }

    /**
     * itemPrice is an int and payAmount a float, passed to ugBuy unchanged.
     */
    public static void buyItem(String itemName, int itemPrice, float payAmount) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugBuy(itemName, itemPrice, payAmount);
    }

    /**
     * The second argument is the current amount, not a price, even though the float still goes in
     * as payAmount.
     */
    public static void useItem(String itemName, int currentAmt, float payAmount) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugUse(itemName, currentAmt, payAmount);
    }

    /**
     * Calls the two-argument ugBonus overload; addBonusWithItem below uses the four-argument one.
     */
    public static void addBonus(float price, int type) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugBonus(price, type);
    }

    public static void addBonusWithItem(String itemName, int itemPrice, float payAmount, int type) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugBonus(itemName, itemPrice, payAmount, type);
    }

    /**
     * The uid goes to ugOnProfileSignIn unchanged.
     */
    public static void onProfileSignIn(String uid) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugOnProfileSignIn(uid);
    }

    /**
     * The level is an int here, unlike the string levels used by startLevel.
     */
    public static void setPlayerLevel(int level) {
        UmengModule module = (UmengModule) ModuleRegistry.instance.getModule(UM_KEY);
        if (module == null) return;
        module.ugSetPlayerLevel(level);
    }
}
