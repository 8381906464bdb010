/*
 * Declares two groups of calls. The first covers event, page and lifecycle analytics: the
 * sendEvent and onEvent overloads, page start and end, resume, pause and process kill. The second
 * holds game analytics, prefixed ug, for levels, purchases, item use, bonuses, sign-in and player
 * level.
 */
package com.jalnoren.plugins.interfaces;

import android.content.Context;

import java.util.Map;

/** Umeng analytics and game analytics. */
public interface UmengModule {

    void init();

    void sendEvent(String eventId);

    void sendEvent(String eventId, String label);

    void sendEvent(String eventId, Map<String, String> attributes);

    void sendEventWithMap(String eventId, String paramKey, String paramValue);

    void sendEventWithAge(String eventId, String age);

    void sendDuration(String eventId, String label, int durationMillis);

    void beginPage(String pageName);

    void endPage(String pageName);

    void onEvent(Context context, String eventId);

    void onEvent(Context context, String eventId, String label);

    void onEvent(Context context, String eventId, Map<String, String> map);

    /**
     * Besides the attribute map, this call passes an int value with the event.
     */
    void onEventValue(Context context, String eventId, Map<String, String> map, int value);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onEventBegin(String eventId, String attributeKey, String currentValue);

    void onEventEnd(Context context, String eventId, String attributeKey, String value);

    void um4Lang(String language, String country);

    void onKillProcess(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void ugStartLevel(String level);

    void ugFinishLevel(String level);

    void ugFailLevel(String level);

    void ugBuy(String itemName, int itemPrice, float payAmount);

    void ugUse(String itemName, int currentAmt, float payAmount);

    void ugBonus(float price, int type);

    /**
     * Unlike the ugBonus above, which takes only a price and a type, this overload names the item
     * with its price and amount.
     */
    void ugBonus(String itemName, int itemPrice, float payAmount, int type);

    void ugOnProfileSignIn(String uid);

    void ugSetPlayerLevel(int level);
}
