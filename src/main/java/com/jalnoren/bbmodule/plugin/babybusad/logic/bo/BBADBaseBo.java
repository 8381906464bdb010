package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

/**
 * 各广告位数据构建类的基类
 */
public class BBADBaseBo {

    private static final String UM_KEY_FIELD = "\"umKey\":\"";

    /** The umKey of a result built by the Bo classes: the text between "umKey":" and the next quote. */
    protected static String umKeyOf(String result) {
        int start = result.indexOf(UM_KEY_FIELD) + UM_KEY_FIELD.length();
        return result.substring(start, result.indexOf("\"", start));
    }

    /** The result with the text of its umKey replaced by umKey; the rest stays as it is. */
    protected static String withUmKey(String result, String umKey) {
        int start = result.indexOf(UM_KEY_FIELD) + UM_KEY_FIELD.length();
        return result.substring(0, start) + umKey + result.substring(result.indexOf("\"", start));
    }
}
