/*
 * Reads public static fields of one fixed class by reflection, delegating the lookup to
 * ReflectUtil.getStaticProperty with the class name held here. The FILEDNAME_ constants are the
 * field names callers pass in. Each getter casts the returned object to one type. If the lookup or
 * the cast throws, the getter prints the field name to standard error and returns a default
 * instead of propagating. The getters keep no state, so they can be called in any order.
 */
package com.jalnoren.bbmodule.utils.frameworkutils;

import com.jalnoren.bbmodule.utils.ReflectUtil;

/**
 * Framework-Const.java常量反射
 */
public class ReflectFrameworkConstUtil {
    /**
     * Fully qualified name of the class whose static fields are read; every getter passes it
     * unchanged, so all lookups target this one class.
     */
    private static final String CLASSNAME = "com.ralbetec.framework.constant.Const";

    /**
     * Each FILEDNAME_ value is the exact field name looked up in that class, so it must match the
     * field's spelling character for character; a mismatch ends in the getter's catch block and
     * yields its default.
     */
    public static final String FILEDNAME_BAIDUAPPX_ADID = "BAIDUAPPX_ADID";
    public static final String FILEDNAME_BAIDUAPPX_APIKEY = "BAIDUAPPX_APIKEY";
    public static final String FILEDNAME_BAIDUMOBAD_APP_ID = "BAIDUMOBAD_APP_ID";
    public static final String FILEDNAME_BAIDUMOBAD_APP_SPACE_ID = "BAIDUMOBAD_APP_SPACE_ID";
    public static final String FILEDNAME_BAIDUMOBAD_APP_SEC = "BAIDUMOBAD_APP_SEC";
    public static final String FILEDNAME_ADMOB_ADUNITID = "ADMOB_ADUNITID";
    public static final String FILEDNAME_ADVIEW_ID = "ADVIEW_ID";
    public static final String FILEDNAME_360_ID = "QH_360_ID";
    public static final String FILEDNAME_KEY_UMENG = "KEY_UMENG";
    public static final String FILEDNAME_VERSION_CODE = "VERSION_CODE";
    public static final String FILEDNAME_VERSION_NAME = "VERSION_NAME";
    public static final String FILEDNAME_PUB_LANGUAGE_ASSIGN = "PUB_LANGUAGE_ASSIGN";
    public static final String FILEDNAME_PUB_LANGUAGE_DEFAULT = "PUB_LANGUAGE_DEFAULT";
    public static final String FILEDNAME_PUB_LANGUAGES = "PUB_LANGUAGES";
    public static final String FILEDNAME_COUNTRY = "COUNTRY";
    public static final String FILEDNAME_LANGUAGE = "LANGUAGE";
    public static final String FILEDNAME_PLUGIN_NAMES = "PLUGIN_NAMES";
    public static final String FILEDNAME_KEY_TALKINGDATA = "KEY_TALKINGDATA";
    public static final String FILEDNAME_MANGO_ID = "MANGO_ID";
    public static final String FILEDNAME_TV_XIAOMI_APPID = "TV_XIAOMI_APPID";
    public static final String FILEDNAME_TV_XIAOMI_APPKEY = "TV_XIAOMI_APPKEY";
    public static final String FILEDNAME_TV = "TV";
    public static final String FILEDNAME_TESTIN_ID = "TESTIN_ID";
    public static final String FILEDNAME_ENABLE_TALKINGDATA = "ENABLE_TALKINGDATA";
    public static final String FILEDNAME_ENABLE_UMENG = "ENABLE_UMENG";
    public static final String FILEDNAME_INMOBI_ACCOUNT_ID = "INMOBI_ACCOUNT_ID";
    public static final String FILEDNAME_INMOBI_PLACEMENT_ID = "INMOBI_PLACEMENT_ID";

    public static final String FILEDNAME_W1 = "W1";
    public static final String FILEDNAME_W2 = "W2";
    public static final String FILEDNAME_W3 = "W3";

    public static final String FILEDNAME_UMENG_MESSAGE_SECRET = "UMENG_MESSAGE_SECRET";
    public static final String FILEDNAME_UMENG_APPKEY = "UMENG_APPKEY";
    public static final String FILEDNAME_UMENG_CHANNEL = "UMENG_CHANNEL";
    public static final String FILEDNAME_SHARE_PLATFORMS_SET = "SHARE_PLATFORMS_SET";
    public static final String FILEDNAME_UM_QQ_APPID = "UM_QQ_APPID";
    public static final String FILEDNAME_UM_QQ_APPKEY = "UM_QQ_APPKEY";
    public static final String FILEDNAME_UM_WX_APPID = "UM_WX_APPID";
    public static final String FILEDNAME_UM_WX_APPSECRTE = "UM_WX_APPSECRTE";

    /**
     * Names for size, pause, screen and game fields; pass each to the getter matching the field's
     * declared type, since a wrong type fails the cast and returns that getter's default.
     */
    public static final String FILEDNAME_BASE_WIDTH = "BASE_WIDTH";
    public static final String FILEDNAME_BASE_HEIGHT = "BASE_HEIGHT";
    public static final String FILEDNAME_GAMEVIEW_WIDTH = "GAMEVIEW_WIDTH";
    public static final String FILEDNAME_GAMEVIEW_HEIGHT = "GAMEVIEW_HEIGHT";
    public static final String FILEDNAME_LUNCHGLAG = "LUNCHGLAG";
    public static final String FILEDNAME_GAME_IS_ON_PAUSE = "GAME_IS_ON_PAUSE";
    public static final String FILEDNAME_FULL_SCREEN = "FULL_SCREEN";
    public static final String FILEDNAME_SCREEN_PROTRAIT = "SCREEN_PROTRAIT";
    public static final String FILEDNAME_GAMENAME = "GAMENAME";

    public static final String FILEDNAME_LENOVOAD_OPEN_ID = "LENOVOAD_OPEN_ID";

    public static final String FILEDNAME_TD_APP_ID = "TD_APP_ID";
    public static final String FILEDNAME_TD_CHANNEL_ID = "TD_CHANNEL_ID";

    public static final String FILEDNAME_TRACKING_ID = "TRACKING_ID";

    public static final String FILEDNAME_GDT_APPID = "GDT_APPID";
    public static final String FILEDNAME_GDT_BANNERPOSID = "GDT_BANNERPOSID";


    /**
     * 获取FrameworkConst(boolean)静态字段(static)(public)
     */
    public static boolean getStaticPropertyB_S(String filedName) {
        // false is the failure default; a null field value also ends here, because unboxing null
        // in the Boolean cast throws NullPointerException.
        boolean result = false;
        try {
            Object object = ReflectUtil.getStaticProperty(CLASSNAME,
                    filedName);
            result = (Boolean) object;

        } catch (Exception e) {
            // Failure is only logged, never rethrown, so a wrong field name shows up as this
            // console line plus the stack trace below it.
            System.err.println("[Const] "+filedName+" reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取FrameworkConst(long)静态字段(static)(public)
     */
    public static long getStaticPropertyL_S(String filedName) {
        // The cast is to Long, so a value boxed as Integer fails it and the method returns 0.
        long result = 0L;
        try {
            Object object = ReflectUtil.getStaticProperty(CLASSNAME,
                    filedName);
            result = (Long) object;
        } catch (Exception e) {
            System.err.println("[Const] "+filedName+" reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取FrameworkConst(int)静态字段(static)(public)
     */
    public static long getStaticPropertyI_S(String filedName) {
        // The int result widens to the declared long return type; for example 320 returns 320L,
        // and any failure returns 0.
        int result = 0;
        try {
            Object object = ReflectUtil.getStaticProperty(CLASSNAME,
                    filedName);
            result = (Integer) object;
        } catch (Exception e) {
            System.err.println("[Const] "+filedName+" reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取FrameworkConst(String)静态字段(static)(public)
     */
    public static String getStaticPropertyS_S(String filedName) {
        // null is the failure default here, so callers must null-check before use; it is also
        // returned when the field itself holds null, since casting null to String succeeds.
        String result = null;
        try {
            Object object = ReflectUtil.getStaticProperty(CLASSNAME,
                    filedName);
            result = (String) object;
        } catch (Exception e) {
            System.err.println("[Const] "+filedName+" reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取FrameworkConst(String[])静态字段(static)(public)
     */
    public static String[] getStaticPropertySs_S(String filedName) {
        // null on failure, as for the String getter; an empty array is returned as an empty array,
        // not mapped to null.
        String[] result = null;
        try {
            Object object = ReflectUtil.getStaticProperty(CLASSNAME,
                    filedName);
            result = (String[]) object;
        } catch (Exception e) {
            System.err.println("[Const] "+filedName+" reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取FrameworkConst(String[][])静态字段(static)(public)
     */
    public static String[][] getStaticPropertySss_S(String filedName) {
        // A String[][] cast fails for a String[] value, so the field must be two-dimensional to be
        // read here; each failure prints the field name and a stack trace and returns null.
        String[][] result = null;
        try {
            Object object = ReflectUtil.getStaticProperty(CLASSNAME,
                    filedName);
            result = (String[][]) object;
        } catch (Exception e) {
            System.err.println("[Const] "+filedName+" reflect fail!");
            e.printStackTrace();
        }
        return result;
    }
}
