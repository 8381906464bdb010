package com.jalnoren.core;

/**
 * The ad switches the program stores, and the ad tags statistics are reported under. A tag is
 * {@code <ad type>|<app name>|<category>|<key position>_<flag>}; the first field may also be a
 * group such as "game_bus".
 */
public class AdSwitchChecker {

    private static boolean isOn(String key, String defValue) {
        return "1".equals(PrefsUtil.getString(key, defValue));
    }

    /** Whether a banner SDK of type 2 is to be replaced by type 12. */
    public static boolean shouldReplaceBannerSdk() {
        return isOn("REPLACE_BANNER_SDK", "0");
    }

    /** The own exit ad is switched on. */
    public static boolean isSwitchOn() {
        return isOn("SHUTDOWN_AD", "1");
    }

    /** Ads are switched on. */
    public static boolean isAdEnabled() {
        return isOn("AD_ENABLED", "1");
    }

    /** Media type 1: an ad for all ages. */
    public static boolean isAllAges(String mediaType) {
        return "1".equals(mediaType);
    }

    /** Media type 2: an ad for an age group. */
    public static boolean isAgeGroup(String mediaType) {
        return "2".equals(mediaType);
    }

    /** Ad type 0: the default image. */
    public static boolean isDefaultImage(String adType) {
        return "0".equals(adType);
    }

    /** The label of an age group: "3" gives "3岁". */
    public static String getAgeLabel(String mediaAge) {
        return mediaAge + "岁";
    }

    public static String[] splitTag(String tag) {
        return tag.split("\\|");
    }

    private static String field(String tag, int index) {
        String[] fields = splitTag(tag);
        return index < fields.length ? fields[index] : null;
    }

    /** The ad type of a tag; throws when the tag has none. */
    public static int getAdType(String tag) {
        return Integer.parseInt(splitTag(tag)[0].trim());
    }

    public static String getAppName(String tag) {
        return field(tag, 1);
    }

    public static String getAppCategory(String tag) {
        return field(tag, 2);
    }

    /** The flags field split: key position first, then the flag. */
    public static String[] splitFlags(String tag) {
        String flags = field(tag, 3);
        return (flags == null ? "" : flags).split("_");
    }

    public static boolean containsKeyPos(String tag) {
        return "1".equals(splitFlags(tag)[0]);
    }

    // Events for the analytics SDK, which is not part of this build: printed.

    public static void sendEvent(String eventId, String tag) {
        System.out.println("[analytics] event " + eventId + " " + tag);
    }

    public static void sendCollectionStat(String label) {
        System.out.println("[analytics] collection " + label);
    }

    public static void sendAppStat(String label) {
        System.out.println("[analytics] app " + label);
    }

    public static void sendLabeledStat(String label, String tag) {
        System.out.println("[analytics] labeled " + label + " " + tag);
    }

    public static void reportInstalled(String tag) {
        System.out.println("[analytics] installed " + tag);
    }

    public static void reportEvent(String eventId, String tag) {
        sendEvent(eventId, tag);
    }
}
